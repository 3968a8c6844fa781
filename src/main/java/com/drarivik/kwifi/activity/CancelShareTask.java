/*
 * Runs the share cancellation for activity.apItem off the main thread, then swaps the loading view
 * for the title view and either reports success to the activity or shows the error text, a warning
 * icon and the reshare button.
 */
package com.drarivik.kwifi.activity;

import android.os.AsyncTask;
import android.view.View;

import com.drarivik.kwifi.logic.KAPManager;
import com.drarivik.kwifi.utils.ErrorMessageUtils;

import mianfei.wifi.zhushou.best.R;

final class CancelShareTask extends AsyncTask<String, Object, Integer> {

	final KShareContactActivity activity;

	CancelShareTask(KShareContactActivity activity) {
		this.activity = activity;
	}

	@Override
	protected final Integer doInBackground(String[] params) {
		// A null params array skips the call and yields 5, which onPostExecute treats as a failure
		// through the error-message branch.
		return params == null ? 5 : KAPManager
				.getInstance().cancelShare(activity.apItem);
	}

	@Override
	protected final void onPostExecute(Integer result) {
		activity.loadingLayout.setVisibility(View.GONE);
		activity.titleView.setVisibility(View.VISIBLE);

		if (result == 0) {
			activity.onCancelShareSuccess();
		} else {
			activity.titleView.setText(ErrorMessageUtils
					.getErrorMessage(result));
			activity.reshareButton.setVisibility(View.VISIBLE);
			activity.titleView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.share_waring, 0, 0, 0);
		}
	}

}
