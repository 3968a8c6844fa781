/*
 * Expandable list with a PullHeader as its first, non-selectable header. On touch-down the pulling
 * flag decides whether the gesture drives the external pull callback. Moves then either feed that
 * callback or drag the header. Release either hands a fling speed to the callback, or starts a
 * refresh and lets a Scroller settle the header, with computeScroll copying each scroll step into
 * the header height. setPullListener must run before touches arrive, because the release branch
 * calls the callback and interception reads the touch view.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.Scroller;

import mianfei.wifi.zhushou.best.R;

public class PullListView extends ExpandableListView{

	/**
	 * -1 means no position is recorded, so the first event after a release records its own y.
	 */
	private float lastY = -1;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int maxFlingVelocity;
	private int touchSlop;
	private PullHeader pullHeader;
	private RefreshCallback refreshListener;
	private boolean pullEnabled = true;
	private ProgressCallback pullListener;
	private View touchView;
	boolean pulling=false;
	
	public PullListView(Context context) {
		super(context);
		initView();
	}

	public PullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PullListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		scroller = new Scroller(getContext());
		pullHeader = new PullHeader(getContext());
		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		
		addHeaderView(pullHeader, null, false);
	}
	
	public final PullHeader getPullHeader(){
		return pullHeader;
	}
	

	public final void refreshComplete() {
		if (pullHeader.isRefreshing()) {
			pullHeader.setState(0);
			// The header is reset and scrolled back only if a refresh was running, while
			// hideHeader does both unconditionally.
			scrollHeaderBack();
		}
	}
	
	public final void hideHeader(){
		pullHeader.setState(0);
		scrollHeaderBack();
	}
	
	public final boolean isHeaderRefreshing(){
		return pullHeader.isRefreshing();
	}

	/**
	 * Grows the header by move pixels and, unless it is refreshing, sets state 1 above
	 * contentHeight and state 0 at or below it.
	 */
	private void moveHeader(float move) {
		pullHeader.addVisibleHeight((int) move);
		if (pullEnabled && !pullHeader.isRefreshing()) {
			if (pullHeader.getVisibleHeight() > pullHeader.contentHeight) {
				pullHeader.setState(1);
			} else {
				pullHeader.setState(0);
			}
		}
		// Keeps the list at its first item so the resized header stays at the top.
		setSelection(0);
	}

	private void scrollHeaderBack() {
		int delta;
		int currentHeight = pullHeader.getVisibleHeight();
		// The target is contentHeight while refreshing above it, and 0 otherwise. A refreshing
		// header at 300 with contentHeight 120 scrolls by -180 to 120, and an idle one at 80
		// scrolls to 0.
		if (currentHeight == 0 || (pullHeader.isRefreshing() && currentHeight <= pullHeader.contentHeight))
			return;
		if (pullHeader.isRefreshing() && (currentHeight > pullHeader.contentHeight))
			delta = pullHeader.contentHeight;
		else
			delta = 0;
		scroller.startScroll(0, currentHeight, 0, delta - currentHeight);
		invalidate();
	}
	
	public final void setRefreshing(boolean fromCloud){
		if(!pullHeader.isRefreshing()){
			pullHeader.setState(fromCloud?3:2);
			// Adds contentHeight to the current height; because the refreshing state is set first,
			// moveHeader does not change the state.
			moveHeader(pullHeader.contentHeight);
			if (refreshListener != null) {
				refreshListener.onAction();
			}
		}
	}
	
  public final void setPullListener(ProgressCallback listener,View view){
    pullListener = listener;
    touchView = view;
    touchView.setOnTouchListener(new OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction()==MotionEvent.ACTION_DOWN){
				pulling = true;
			}
			return false;
		}});
  }
  public final void cancelPull() {
	  pulling = false;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // On touch-down, when pulling is not already set, the touch counts as a pull only if its raw y
    // lies within layout_extra's vertical span and touchView is visible.
    if (pullEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
      float y = ev.getRawY();
      View view = findViewById(R.id.layout_extra);
      if (!pulling && view != null) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        if ((y < location[1]) || (y > (location[1] + view.getHeight()))
            || (touchView.getVisibility() != View.VISIBLE))
          pulling = false;
        else
          pulling = true;
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullEnabled) {
			if (lastY == -1) {
				lastY = ev.getRawY();
			}

			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);

			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				if (!scroller.isFinished())
					scroller.abortAnimation();
				break;
			case MotionEvent.ACTION_MOVE:
				final float curY = ev.getRawY();
				final float dY = curY - lastY;
				lastY = ev.getRawY();

        // While pulling at the top of the list, each move goes to the pull callback as a raw y
        // delta and the list does not scroll.
        if (pulling && !pullHeader.isRefreshing() && (getFirstVisiblePosition() == 0)) {
          pullListener.setProgress(dY);
          return true;
        }

				if (!pullHeader.isRefreshing() && (getFirstVisiblePosition() == 0) && ((pullHeader.getVisibleHeight() > 0) || (dY > 0)))
					moveHeader(dY / 1.8F);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
        pulling = false;
        if (pullListener.isOpened()) {
          // Velocity is in pixels per 500 ms, capped at the system maximum fling velocity, and
          // negative for upward motion.
          velocityTracker.computeCurrentVelocity(500, maxFlingVelocity);
          int velocity = (int) velocityTracker.getYVelocity();
          pullListener.setSpeed(velocity);
          if (null != velocityTracker) {
            velocityTracker.recycle();
            velocityTracker = null;
          }
          return true;
        } else {
          if (getFirstVisiblePosition() == 0) {
            // Releasing with the header taller than contentHeight starts a local refresh, and the
            // following scroll settles the header at contentHeight.
            if (!pullHeader.isRefreshing() && (pullHeader.getVisibleHeight() > pullHeader.contentHeight)) {
              pullHeader.setState(2);
              if (refreshListener != null)
                refreshListener.onAction();
            }
          }
          scrollHeaderBack();
        }
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			pullHeader.setVisibleHeight(scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public final void setRefreshListener(RefreshCallback listener) {
		refreshListener = listener;
	}
}
