/*
 * Shares a Wi-Fi access point, the KAPItem passed in the "kapitem" extra, through KAPManager and
 * shows the outcome, with a way to cancel the share through CancelShareTask. onCreate shows the
 * shared state at once when KAPManager already holds the item's srvId. Otherwise it calls
 * prepareShare, which takes the password from the item or from ApDatabaseHelper and asks for it in
 * a dialog only when neither has one. A typed password is checked by DialogPasswordVerifyTask;
 * when it passes, startAutoShare calls KAPManager.share on a background thread and then switches
 * the views to success or error. The reshare button's text, "返回首页" or "重新分享", is also the state
 * that onClick reads to decide whether a click shares again or closes the screen. The static
 * nested listeners keep a reference to the activity and write its package-private fields directly.
 */
package com.drarivik.kwifi.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.fragment.WifiVerifyTask;
import com.drarivik.kwifi.logic.ContactsSync;
import com.drarivik.kwifi.logic.KAPItem;
import com.drarivik.kwifi.logic.KAPManager;
import com.drarivik.kwifi.logic.apscan.ApDatabaseHelper;
import com.drarivik.kwifi.utils.ErrorMessageUtils;
import com.drarivik.kwifi.utils.LayoutUtils;
import com.drarivik.kwifi.utils.PrefsUtil;
import com.drarivik.kwifi.utils.ToastUtil;
import com.drarivik.kwifi.utils.ui.ButtonEnableWatcher;
import com.drarivik.kwifi.widget.CheckedImageLayout;
import com.drarivik.kwifi.widget.DefaultDialog;
import com.drarivik.kwifi.widget.DialogBuilder;
import com.drarivik.kwifi.widget.DialogBuilder2;

import mianfei.wifi.zhushou.best.R;

public class KShareContactActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The item to share. prepareShare or a verified dialog password fills its pwd, and
	 * startAutoShare shares the item as it then stands.
	 */
	KAPItem apItem;
	TextView cancelShareView, stateText, titleView;
	LinearLayout loadingLayout;
	Button reshareButton;
	private Handler handler = new Handler();
	private Intent intent;
	/**
	 * When true, the next share() waits 2000 ms before calling KAPManager. share() clears it only
	 * after that call returns, so later reshares run without the wait.
	 */
	boolean autoShare = false;

	private TextView loadingText;
	CheckedTextView autoShareCheck;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_contact);
		intent = getIntent();
        reshareButton = (Button) findViewById(R.id.button_reshare);
        titleView = (TextView) findViewById(R.id.textview_title);
        loadingLayout = (LinearLayout) findViewById(R.id.title_loding);
        cancelShareView = (TextView) findViewById(R.id.textview_cancel_share);
        stateText = (TextView) findViewById(R.id.textshare_state_text);
        loadingText = (TextView) loadingLayout
				.findViewById(R.id.textview_loading);
        loadingText.setText(getResources().getString(R.string.string_prepare_share_contact));
        autoShareCheck = (CheckedTextView)findViewById(R.id.next_auto_share_check);
        // Reflects the "auto_share_contacts" preference. onClick writes the new value back on
        // every toggle, so the next visit reads it here.
        autoShareCheck.setChecked(PrefsUtil.getBoolean2("auto_share_contacts"));
        autoShareCheck.setOnClickListener(this);
        cancelShareView.setOnClickListener(this);
		reshareButton.setOnClickListener(this);
		// The extra must be present, because getParcelableExtra returns null otherwise and
		// apItem.srvId below throws.
		apItem = (KAPItem) intent.getParcelableExtra("kapitem");
		autoShare = intent.getBooleanExtra("AUTOSHARE", false);
		initBackButton("分享WiFi给朋友");
		// An item whose srvId KAPManager already holds is shown as shared without sending another
		// share request.
		if (KAPManager.getInstance().containsSrvId(apItem.srvId)){
			// Shared, so a cancel from here reaches the server (cancelShare skips status 0).
			apItem.status = 2;
			cancelShareView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			String oldText = getResources()
					.getString(R.string.string_share_contact);
			// The format placeholder is filled with ContactsSync.size(), the same count the
			// success branch of startAutoShare uses.
			oldText = String.format(oldText, ContactsSync.size());
			titleView.setText(oldText);
			titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_ok, 0, 0, 0);
			reshareButton.setVisibility(View.VISIBLE);
			// With this text, the next click on reshareButton finishes the activity instead of
			// sharing again.
			reshareButton.setText("返回首页");
			stateText.setText(getResources().getString(R.string.string_share_suc_top_text));
		} else {
			 final boolean autoShareSetting = PrefsUtil.getBoolean2("auto_share_contacts");
			// The auto share setting shares at once, without the AUTOSHARE wait.
			if (autoShareSetting)
				autoShare = false;
			prepareShare(true);
		}
	}

	/**
	 * Sets the views to the loading state on the caller's thread, so it must be called from the UI
	 * thread. It then runs share() in doInBackground and applies the result in onPostExecute. Both
	 * prepareShare and DialogPasswordVerifyTask.onVerifyResult call it, after apItem.pwd has been
	 * set.
	 */
	final void startAutoShare(){
		loadingLayout.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);
		reshareButton.setVisibility(View.GONE);
		stateText.setText(getResources().getString(R.string.string_share_top_text));
		loadingText.setText(getResources().getString(
				R.string.string_auto_share_contact));
				new AsyncTask<Boolean, Void, Integer>() {
					@Override
					protected Integer doInBackground(Boolean... params) {
						return share();
					}

					@Override
					protected void onPostExecute(Integer result) {
						loadingLayout.setVisibility(View.GONE);
						titleView.setVisibility(View.VISIBLE);
						// 0 is the only success code. Every other value, including the 1 that
						// share() returns on an exception, takes the error branch.
						if (result == 0) { // 分享成功
							cancelShareView.setVisibility(View.VISIBLE);
							loadingLayout.setVisibility(View.GONE);
							titleView.setVisibility(View.VISIBLE);
							String oldText = getResources().getString(R.string.string_success_share_contact);
							
							oldText = String.format(oldText, ContactsSync.size());
							titleView.setText(oldText);
							titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_ok, 0, 0, 0);
							reshareButton.setVisibility(View.VISIBLE);
							reshareButton.setText("返回首页");
							stateText.setText(getResources().getString(R.string.string_share_suc_top_text));
						} else {
							String errorText;
							// Code 10 puts a fixed contacts-read message in the title and also
							// shows a toast with the ErrorMessageUtils text. Other codes show only
							// the ErrorMessageUtils text in the title.
							if(result == 10)
								errorText = "获取联系人失败，请重试";
							else
								errorText = ErrorMessageUtils.getErrorMessage(result);
							titleView.setText(errorText);
							reshareButton.setVisibility(View.VISIBLE);
							// "重新分享" makes the next click on this button run prepareShare(false)
							// again, and makes the cancel link only finish the screen.
							reshareButton.setText("重新分享");
							titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_waring, 0, 0, 0);
							if(result == 10)
								ToastUtil.showToast(getActivity(), ErrorMessageUtils.getErrorMessage(result));
						}
						super.onPostExecute(result);
					}

					// Returns KAPManager's result code. Any exception, including one from the 2000
					// ms sleep, is caught and turned into 1. In that case autoShare keeps its
					// value, so a retry waits again.
					private Integer share() {
						try {
							if(autoShare)
								Thread.sleep(2000);
							int res = KAPManager.getInstance().share(apItem);
							autoShare = false;
							return res;
						} catch (Exception e) {
							e.printStackTrace();
						}
						return 1;
					}
				}.execute(new Boolean[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_cancel_share:
			// Once a failure is shown, cancel closes the screen. Otherwise any pending password
			// verification is cancelled before CancelShareTask starts.
			if (reshareButton.getVisibility() == View.VISIBLE && reshareButton.getText().toString().equals("重新分享")) {
				finish();
			} else {
				// shareTask is the last password verification started from the dialog. It is
				// cancelled only while still pending or running, so it cannot start a share after
				// the cancel request.
				if (shareTask != null && shareTask.getStatus() != AsyncTask.Status.FINISHED)
		    		shareTask.cancel(true);
				// CancelShareTask receives this activity; the view change that follows its success
				// is onCancelShareSuccess.
				new CancelShareTask(this).execute(new String[0]);
			}
			break;
		case R.id.next_auto_share_check:
			autoShareCheck.toggle();
			// Saved at once. The next time this screen opens, onCreate reads the key and drops the
			// AUTOSHARE delay.
			PrefsUtil.saveBoolean("auto_share_contacts", autoShareCheck.isChecked());
			break;
		case R.id.button_reshare:
			// This text is set after a successful share, after a cancel, and when the screen opens
			// on an item that is already shared; in each of these states the button closes the
			// screen.
			if(reshareButton.getText().toString().equals("返回首页")) {
				finish();
				return;
			}
			// A reshare hides the auto-share check for the rest of this screen and passes false,
			// so any password dialog appears after 1 ms instead of 1000 ms.
			autoShareCheck.setVisibility(View.GONE);
			cancelShareView.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			reshareButton.setVisibility(View.GONE);
			stateText.setText(getResources().getString(R.string.string_share_top_text));
			loadingText.setText(getResources().getString(
					R.string.string_prepare_share_contact));
			prepareShare(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the "share cancelled" state after CancelShareTask succeeds, as PasswordCancelListener
	 * does.
	 */
	final void onCancelShareSuccess() {
		autoShareCheck.setVisibility(View.GONE);
		titleView.setText(R.string.string_cancle_share_suc);
		cancelShareView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		titleView.setVisibility(View.VISIBLE);
		reshareButton.setVisibility(View.VISIBLE);
		reshareButton.setText("返回首页");
		titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_ok, 0, 0, 0);
		stateText.setText(getResources().getString(R.string.string_share_top_text));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Uses the item's password, or else one saved for the same ssid and security type. The dialog
	 * is shown only when both are empty. With firstEntry true the dialog is delayed 1000
	 * ms, and on a reshare 1 ms. Both go through handler, so the dialog appears after the current
	 * callback returns.
	 */
	private void prepareShare(boolean firstEntry){
		boolean needsPassword = false;
		if (TextUtils.isEmpty(apItem.pwd)){
			String savedPassword = ApDatabaseHelper.getPassword(apItem.ssid, apItem.encType);
			if(TextUtils.isEmpty(savedPassword))
				needsPassword = true;
			else{
				// The saved password is written into apItem, so the share and any later reshare
				// use it without looking it up again.
				apItem.pwd = savedPassword;
			}
		}
		if (needsPassword){
			handler.postDelayed(new Runnable() {
                public void run() {
                    // retry is false, so the title is just the ssid and the field starts empty
                    // with a hint.
                    createPasswordDialog(apItem, false).show();
                }
            }, firstEntry ? 1000 : 1);
		} else {
			startAutoShare();
		}
	}
    
    /**
     * The last password typed into the dialog. PasswordConnectListener sets it before
     * verification, and a retry dialog fills the field with it so a wrong entry can be corrected.
     */
    String password;
    /*设置密码对话框*/
    DefaultDialog createPasswordDialog(KAPItem item, boolean retry) {
    	EditText passwordInput;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.layout_verifypwd_input, null);
        passwordInput = (EditText) contentView.findViewById(R.id.et_pwd);
        final Button cancel = (Button) contentView.findViewById(R.id.btn_cancel);
        final Button connect = (Button) contentView.findViewById(R.id.btn_connect);
        final CheckedImageLayout checkedTextView = (CheckedImageLayout) contentView.findViewById(R.id.ctv_checktext);
        // A retry puts the ssid into the string_input_pwd_err format. A first attempt uses the
        // bare ssid as the title.
        String message = retry ? String.format(getString(R.string.string_input_pwd_err), item.ssid) : item.ssid;
        
        // applyPasswordMode then applies the saved "hidepwd" choice.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        checkedTextView.setChecked(PrefsUtil.getBoolean2("hidepwd"));
        LayoutUtils.applyPasswordMode(passwordInput, checkedTextView.isChecked());
        // The dialog is not cancelable, so the back key is handled by DialogBackKeyListener,
        // which resets the screen the same way the cancel button does.
        final DefaultDialog dialog = new DialogBuilder(getActivity()).setTitle(message)
                .setTitleColor(getActivity().getResources().getColor(R.color.orange_f57505))
                .setCancelable(false)
                .setContent(new DialogBuilder2(contentView)).create();
        // Opens the soft keyboard together with the dialog.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        cancel.setOnClickListener(new PasswordCancelListener(this, dialog));
        connect.setOnClickListener(new PasswordConnectListener(this, passwordInput, item, dialog));
        checkedTextView.setOnClickListener(new HidePasswordListener(this, checkedTextView, passwordInput));
        // The connect button is tied to the field through ButtonEnableWatcher, with 4 for items
        // whose getKind() is 1 and 7 for all others.
        passwordInput.addTextChangedListener(new ButtonEnableWatcher(connect, apItem.getKind() == 1 ? 4 : 7));
        dialog.setOnKeyListener(new DialogBackKeyListener(this, dialog));
        // A second watcher on the same field changes only the text size; the watcher above
        // controls the connect button.
        passwordInput.addTextChangedListener(new PasswordTextSizeWatcher(this, passwordInput));
        // The field is prefilled only on a retry with a non-empty password. The cursor goes to the
        // end of the text, for example position 8 for an 8-character password.
        if (retry && !TextUtils.isEmpty(password)){
        	passwordInput.setText(password);
        	passwordInput.setSelection(password.length());
        } else {
        	passwordInput.setHint("请输入密码");
        }
        return dialog;
    }

	/**
	 * Set by PasswordConnectListener. It is cancelled by the cancel link while unfinished and in
	 * onDestroy whenever it is non-null.
	 */
	WifiVerifyTask shareTask;
	@Override
	protected void onDestroy() {
		// Cancels the verification that could otherwise call startAutoShare or open a retry dialog
		// on this finished screen.
		if (shareTask != null)
			shareTask.cancel(true);
		// The delayed password dialog of prepareShare must not show on a finished screen.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Cancel button of the password dialog. It closes the dialog and shows the cancelled state with
	 * "返回首页", so the next click on reshareButton finishes the activity. Keep it in step with
	 * DialogBackKeyListener.
	 */
	static final class PasswordCancelListener implements
			View.OnClickListener {
		final KShareContactActivity activity;

		final DefaultDialog dialog;

		PasswordCancelListener(KShareContactActivity activity,
				DefaultDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		public final void onClick(View view) {
			dialog.dismiss();
			activity.autoShareCheck.setVisibility(View.GONE);
			activity.titleView.setText(R.string.string_cancle_share_suc);
	    	activity.cancelShareView.setVisibility(View.GONE);
	    	activity.loadingLayout.setVisibility(View.GONE);
	    	activity.titleView.setVisibility(View.VISIBLE);
	    	activity.reshareButton.setVisibility(View.VISIBLE);
	    	activity.reshareButton.setText("返回首页");
	    	activity.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_ok, 0, 0, 0);
	    	activity.stateText.setText(activity.getResources().getString(R.string.string_share_top_text));
		}
	}

	/**
	 * Stores the typed text in activity.password for a possible retry, starts
	 * DialogPasswordVerifyTask with it, and records the task in shareTask so it can be cancelled.
	 * The dialog is closed right away; the verification result decides whether sharing starts or a
	 * new dialog opens.
	 */
	static final class PasswordConnectListener implements
			View.OnClickListener {
		final KShareContactActivity activity;

		final EditText passwordInput;

		final KAPItem apItem;

		final DefaultDialog dialog;

		PasswordConnectListener(KShareContactActivity activity,
				EditText passwordInput, KAPItem apItem, DefaultDialog dialog) {
			this.activity = activity;
			this.passwordInput = passwordInput;
			this.apItem = apItem;
			this.dialog = dialog;
		}

		public final void onClick(View view) {
			String typedPassword = passwordInput.getText().toString();
			activity.password = typedPassword;
			WifiVerifyTask task = new DialogPasswordVerifyTask(activity,
					activity.getActivity(), apItem.bssid,
					apItem.ssid, apItem.encType, typedPassword, apItem);
			activity.shareTask = task;
			// The password goes to the task both through its constructor, for onVerifyResult, and
			// as the execute argument.
			task.execute(new String[] { typedPassword });
			dialog.dismiss();
		}
	}

	/**
	 * Switches password visibility in the dialog and saves the choice under "hidepwd", the same
	 * key that KShareGuideActivity reads.
	 */
	static final class HidePasswordListener implements
			View.OnClickListener {
		final KShareContactActivity activity;

		final CheckedImageLayout checkedTextView;

		final EditText passwordInput;

		HidePasswordListener(KShareContactActivity activity,
				CheckedImageLayout checkedTextView, EditText passwordInput) {
			this.activity = activity;
			this.checkedTextView = checkedTextView;
			this.passwordInput = passwordInput;
		}

		public final void onClick(View view) {
			checkedTextView.toggle();
			LayoutUtils.applyPasswordMode(passwordInput, checkedTextView
					.isChecked());
			PrefsUtil.saveBoolean("hidepwd", checkedTextView
					.isChecked());
		}
	}

	static final class DialogBackKeyListener implements
			DialogInterface.OnKeyListener {
		final KShareContactActivity activity;

		final DefaultDialog dialog;

		DialogBackKeyListener(KShareContactActivity activity,
				DefaultDialog dialog) {
			this.activity = activity;
			this.dialog = dialog;
		}

		/**
		 * Acts only on ACTION_UP of the back key and returns true to consume it. Every other event
		 * returns false, so the dialog handles it normally. Performs the same reset as the cancel
		 * button in PasswordCancelListener.
		 */
		public final boolean onKey(DialogInterface dialogInterface,
				int keyCode, KeyEvent event) {
			boolean handled = true;
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_BACK) {
				dialog.dismiss();
				activity.autoShareCheck.setVisibility(View.GONE);
	    		activity.titleView.setText(R.string.string_cancle_share_suc);
	        	activity.cancelShareView.setVisibility(View.GONE);
	        	activity.loadingLayout.setVisibility(View.GONE);
	        	activity.titleView.setVisibility(View.VISIBLE);
	        	activity.reshareButton.setVisibility(View.VISIBLE);
	        	activity.reshareButton.setText("返回首页");
	        	activity.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.share_ok, 0, 0, 0);
	        	activity.stateText.setText(activity.getResources().getString(R.string.string_share_top_text));
			} else
				handled = false;
			return handled;
		}
	}

	/**
	 * Uses size 22 while the field holds text and 18 when it is empty, so the hint is drawn
	 * smaller than typed text.
	 */
	static final class PasswordTextSizeWatcher implements TextWatcher {
		final KShareContactActivity activity;

		final EditText passwordInput;

		PasswordTextSizeWatcher(KShareContactActivity activity,
				EditText passwordInput) {
			this.activity = activity;
			this.passwordInput = passwordInput;
		}

		public final void afterTextChanged(Editable editable) {
			// A null Editable is treated like empty text.
			if (editable != null && !TextUtils.isEmpty(editable.toString())) {
				passwordInput.setTextSize(22F);
			} else {
				passwordInput.setTextSize(18F);
			}
		}

		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		public final void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * A WifiVerifyTask that carries the activity, the password being checked and the item, so the
	 * verification result can be applied to this screen.
	 */
	static final class DialogPasswordVerifyTask extends WifiVerifyTask {
		DialogPasswordVerifyTask(KShareContactActivity activity, Activity context,
				String bssid, String ssid, int securityType, String password, KAPItem apItem) {
			super(context, bssid, ssid, securityType);
			this.activity = activity;
			this.password = password;
			this.apItem = apItem;
		}

		protected final void onVerifyResult(Boolean verified) {
			// On success the password is stored in the activity's apItem and in ApDatabaseHelper
			// under ssid and encType, the same key prepareShare reads, and then sharing starts. On
			// failure a retry dialog opens with activity.password prefilled.
			if (verified.booleanValue()) {
				activity.apItem.pwd = password;
				ApDatabaseHelper.updatePassword(apItem.ssid, apItem.encType, password);
				activity.startAutoShare();
			} else {
				activity.createPasswordDialog(apItem, true).show();
			}
			// The superclass handler runs only after this screen's own handling.
			super.onVerifyResult(verified);
		}

		final KShareContactActivity activity;

		final String password;

		final KAPItem apItem;
	}
}
