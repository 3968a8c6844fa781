/*
 * Shows the row for the current network: it inflates its own child layout, hands the connected
 * item to a ConnectedItemHolder, and drives a ConnectView progress bar beneath it. A one-shot
 * layout listener records the item's original bottom padding and height. adjustLayout grows the
 * item from those values while the bar is showing or the item is hidden, and restores them
 * otherwise. showResult picks the state from the bound data, and the wrapped finish listener
 * restores the layout once the bar's closing animation ends.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drarivik.kwifi.viewdata.WifiItemState;

import mianfei.wifi.zhushou.best.R;

public class ConnectLayout extends LinearLayout {

	int originalPaddingBottom;
	int originalHeight;
	ConnectedItemHolder controller;
	View connectedItem;
	private ConnectView progressView;

	public ConnectLayout(Context context) {
		super(context);
		init();
	}
	
	public ConnectLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ConnectLayout(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		setOrientation(VERTICAL);
		inflate(getContext(), R.layout.layout_connect, this);
		setId(R.id.connect);
		controller = new ConnectedItemHolder(this);
		controller.getExtraHolder().resetBackground();
		progressView = (ConnectView)findViewById(R.id.progress_connect);
		connectedItem = findViewById(R.id.item_connected);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				originalPaddingBottom = connectedItem.getPaddingBottom();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) connectedItem.getLayoutParams();
				originalHeight = params.height;
				// Removing the listener stops later layout passes, including those caused by
				// adjustLayout itself, from overwriting the originals with grown values.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}
	
	public final void setInternetState(int internetState){
		controller.getExtraHolder().updateInternetState(internetState);
	}
	
	public final void setSpeedLevel(int level){
		controller.getExtraHolder().updateSpeedLevel(level);
	}
	
	public final void finishProgress(){
		progressView.finish();
	}
	
	public final void showResult(WifiItemState data, boolean autoLogin){
		if (data != null) {
			controller.bind(data, autoLogin);
			if (!controller.isShown()) {
				controller.show();
			}
			if (data.wifi.isConnecting()) {
				if (progressView.getVisibility() != VISIBLE) {
					showProgress();
				}
			} else {
				adjustLayout(0);
			}
		} else {
			progressView.setVisibility(GONE);
			controller.hide();
			// With no data the item grows by a quarter of the bar height, because adjustLayout
			// halves the value it receives again.
			adjustLayout(progressView.getBarHeight()/2);
		}
	}
	
	public final void setFinishListener(final ActionCallback callback){
		progressView.setFinishListener(new ActionCallback() {

			@Override
			public void onAction() {
				// ConnectView has already set itself GONE when this runs. The item is restored and
				// the divider line hidden by showProgress is shown again before the caller's
				// callback runs.
				adjustLayout(0);
				findViewById(R.id.line).setVisibility(VISIBLE);
				callback.onAction();
			}
		});
	}
	
	final void adjustLayout(int value){
		if (originalHeight != 0) {
			// A nonzero value adds half of itself to both bottom padding and height. For example,
			// a bar height of 40 gives a value of 20, so padding and height each grow by 10 px. A
			// value of zero restores the originals.
			connectedItem.setPadding(connectedItem.getPaddingLeft(), connectedItem.getPaddingTop(), connectedItem.getPaddingRight(), value == 0?originalPaddingBottom:(originalPaddingBottom + value/2));
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) connectedItem.getLayoutParams();
			params.height = value == 0?originalHeight:(originalHeight + value/2);
			connectedItem.setLayoutParams(params);
		}
	}
	
	public final void showProgress(){
		if (progressView.getVisibility() != VISIBLE) {
			adjustLayout(progressView.getBarHeight()/2);
			findViewById(R.id.line).setVisibility(INVISIBLE);
			progressView.setVisibility(VISIBLE);
			progressView.start();
		}
	}
	
	public final void hideProgress(){
		progressView.reset();
		// INVISIBLE keeps the bar's space. Because the bar is no longer VISIBLE, the next
		// showProgress call starts it again.
		progressView.setVisibility(INVISIBLE);
	}
	
	public final void resetProgress(){
		controller.getExtraHolder().setVisibility(VISIBLE);
	}
	
	public final ExtraHolder getExtraHolder(){
		return controller.getExtraHolder();
	}
}
