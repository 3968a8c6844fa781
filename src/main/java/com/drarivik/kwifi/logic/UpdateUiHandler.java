/*
 * Drives the update UI on the handler's thread. checkInBackground can show a blocking loading
 * dialog, then starts CheckUpdateThread, which posts message 201 with a result code. Handling that
 * message records the check day and shows either a confirm dialog or a result message. Confirming
 * leads through UpdateConfirmClickListener to showProgressDialog, which builds the progress views
 * and starts StartDownloadThread; messages 202, 203 and 204 then update, report on, or close that
 * dialog. The dialogs and progress views are fields shared between these steps, and updateManager
 * is shared with the threads and listeners.
 */
package com.drarivik.kwifi.logic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.util.log.Logger;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.DialogBuilder2;
import com.drarivik.kwifi.widget.KUpliveProgressBar;
import com.drarivik.kwifi.widget.LoadingDialog;

import java.util.Calendar;

import mianfei.wifi.zhushou.best.R;

public final class UpdateUiHandler extends Handler 
{
    private Context context;
    /**
     * Set by each checkInBackground call and read when the 201 result arrives; true suppresses all
     * loading-dialog output.
     */
    private boolean isBackgroundCheck;
    
    /**
     * Package-visible so the threads and listeners reach the same manager through this handler.
     */
    KUpdateManager updateManager = KUpdateManager.getInstance();
    
    private Dialog progressDialog;
    private LoadingDialog checkDialog;
    private TextView progressText; 
    private KUpliveProgressBar progressBar;
    
    /**
     * The no-argument Handler superclass constructor binds to the creating thread's Looper. So
     * this must be built on a thread that has one, and handleMessage runs there.
     */
    public UpdateUiHandler(Context context)
    {
        this.context = context;
        progressDialog = null;
        checkDialog = null;
    }
    
    @Override
    public final void handleMessage(Message msg)
    {
        int msgType = msg.what;
        switch (msgType)
        {
            // download progress in percent
            case 202:
                // Requires showProgressDialog to have run first, since progressText, progressBar
                // and progressDialog are assigned there. arg1 is shown unchanged, so 42 displays
                // 42%.
                progressText.setText(msg.arg1 + "%");
                progressBar.setProgress(msg.arg1);
                // Only a value of exactly 100 closes the dialog.
                if (100 == msg.arg1)
                {
                    progressDialog.dismiss();
                }
                break;
            // downloaded file failed verification
            case 203:
                new AlertDialog.Builder(context).setTitle("软件更新").setMessage("升级文件校验失败").create().show();
                break;
            case 204:
                // Dismisses only if the dialog is still showing, so it does nothing after the 100%
                // dismissal or a user cancel.
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                break;
            // update check finished, arg1 holds the result code
            case 201:
            {
                int result = msg.arg1;
                Logger.debug("KUpdateUIWrapper", "check result:" + result);
                Calendar cal = Calendar.getInstance();
                // Encodes the day as year*1000 + day of year, so the 45th day gives year*1000 +
                // 45. The day of year stays below 1000, so later days always compare greater.
                int now = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);
                // Only completed checks, 0 and 1, record the day; failures 3 and 4 leave the
                // previous value.
                if (0 ==  result|| 1 ==  result)
                {
                    PrefsUtil.saveInt("lastCheckTime", now);
                }
                // 0: a new update was found
                if (0 == result)
                {
                    // The loading dialog exists only for foreground checks, hence the null check.
                    if (!isBackgroundCheck && null != checkDialog)
                    {
                        checkDialog.dismiss();
                    }
                    UpdateInfo updateInfo = updateManager.getLatestUpdate();
                    StringBuilder describes = new StringBuilder();
                    // Each description line gets a "- " prefix, and lines are joined with \r\n
                    // with none after the last, so a and b become "- a\r\n- b".
                    for (int i = 0; null != updateInfo && i < updateInfo.describes.size(); i++)
                    {
                        describes.append("- " + updateInfo.describes.get(i));
                        if (i < updateInfo.describes.size() - 1)
                        {
                            describes.append("\r\n");
                        }
                    }
                    // With no update info nothing is shown, even though the loading dialog was
                    // already dismissed.
                    if (null != updateInfo) 
                    {
                        String describe = describes.toString();
                        View content = LayoutInflater.from(context).inflate(R.layout.layout_updateconfirm, null);
                        DialogBuilder2 builder = new DialogBuilder2(content);

                        Button confirm = (Button) content.findViewById(R.id.button_confirm);
                        Button cancel = (Button) content.findViewById(R.id.button_cancel);
                        TextView title = (TextView) content.findViewById(R.id.textview_title);
                        TextView info = (TextView) content.findViewById(R.id.textview_describe);
                        title.setText(updateInfo.title);
                        info.setText(describe);

                        Dialog dialog = new DialogBuilder(context).setTitle("升级").setTitleSize(18).setTitleColor(context.getResources().getColor(R.color.orange_f57505)).setContent(builder)
                                .create();
                        dialog.setCancelable(true);
                        // Cancel only dismisses; confirm dismisses and then installs or downloads
                        // depending on the manager's state.
                        cancel.setOnClickListener(new DialogDismissClickListener(this,dialog));
                        confirm.setOnClickListener(new UpdateConfirmClickListener(this,dialog));
                        dialog.show();

                    }
                }
                // 1: already the latest version
                else if (1 == result)
                {
                    if (!isBackgroundCheck)
                    {
                        checkDialog.setIcon(R.drawable.update_success);
                        checkDialog.showMessageOnly("当前已是最新版本");
                    }
                }
                else
                {
                    if (!isBackgroundCheck)
                    {
                        checkDialog.setIcon(R.drawable.update_fail);
                        // The message shown is chosen from the client's status code, not from the
                        // 3 or 4 in arg1.
                        int code = InternetServiceClient.getInstance().getStatusCode();
                        if(3 == code){
                        	checkDialog.showMessageOnly("请先连接上网");
                        }else{
                        	checkDialog.showMessageOnly("升级失败，请稍后再试");
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    public final void checkInBackground(boolean isAutoCheck)
    {
        Logger.debug("KUpdateUIWrapper", "check background:" + isAutoCheck);
        // Stored before the thread starts, so the 201 handler sees the mode of this check.
        isBackgroundCheck = isAutoCheck;
        if (!isBackgroundCheck)
        {
            checkDialog = new LoadingDialog(context);
            checkDialog.setContentHeight(DensityUtils.dp2px(context, 90.0F));
            checkDialog.setTitle("软件更新");
            checkDialog.setMessage("正在检测升级...");
            checkDialog.setLargeText();
            // Not cancelable, so the dialog stays until the 201 result replaces its message or
            // dismisses it.
            checkDialog.setCancelable(false);
            checkDialog.setCanceledOnTouchOutside(false);
            checkDialog.show();
        }
       new CheckUpdateThread(this, false).start();
    }
    
    final void showProgressDialog()
    {
        View content = LayoutInflater.from(context).inflate(R.layout.layout_update_progress, null);
        DialogBuilder2 builder = new DialogBuilder2(content);
        // Kept in fields because the 202 handler updates them from later messages.
        progressText = (TextView) content.findViewById(R.id.pregress_value);
        progressBar = (KUpliveProgressBar) content.findViewById(R.id.main_top_running_progress_bar);
        progressBar.setProgress(0.0F);
        progressText.setText("0%");
        progressDialog = new DialogBuilder(context).setTitle("升级").setTitleSize(18).setTitleColor(context.getResources().getColor(R.color.orange_f57505)).setContent(builder)
                .create();
        progressDialog.setCancelable(true);
        // Cancelling calls reset on the update manager through ProgressCancelListener.
        progressDialog.setOnCancelListener(new ProgressCancelListener(this));
        progressDialog.show();
        // Started only after the dialog and views exist, so later progress messages find them
        // assigned.
        new StartDownloadThread(this).start();
    }
}
