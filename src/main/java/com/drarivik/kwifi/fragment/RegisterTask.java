package com.drarivik.kwifi.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.ServerErrorMessages;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.widget.LoadingDialog;

/**
 * 注册的任务类
 */
final class RegisterTask extends AsyncTask<Void, Void, Integer> {
    final RegisterFragment fragment;

    RegisterTask(RegisterFragment registerFragment) {
        fragment = registerFragment;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // Sends the phone captured when the code was requested, plus the password and code read at
        // click time.
        return fragment.logic.register(fragment.phone, fragment.password, fragment.authCode);
    }

    /**
     * Created in onPreExecute on the UI thread, so it already exists when onPostExecute runs.
     */
    private LoadingDialog dialog;

    @Override
    protected void onPostExecute(Integer result) {
        // Only 1 counts as success; every other value is shown through ServerErrorMessages.
        if (result.intValue() == 1) {
            dialog.showMessageOnly("注册成功");
            // 保存用户id
            PrefsUtil.saveString("user_id", fragment.phone);
            // 注册成功后关闭页面
            fragment.getActivity().setResult(Activity.RESULT_OK);
            // The success text stays up for a second; the dialog closes before the activity does.
            final Activity activity = fragment.getActivity();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    activity.finish();
                }
            }, 1000L);
        } else {
            dialog.dismiss();
            ToastUtil.showToast(fragment.getActivity(), ServerErrorMessages.getServerErrorMessage(result));
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        dialog = new LoadingDialog(fragment.getActivity());
        dialog.setMessage("正在注册...");
        dialog.show();
        super.onPreExecute();
    }
}
