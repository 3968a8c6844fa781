/*
 * ViewPager that passes touch handling to the base class only while swipeEnabled is true. When the
 * flag is false, it neither intercepts nor consumes touches, so swiping cannot change pages. The
 * flag starts true.
 */
package com.drarivik.kwifi.fragment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TabContentView extends ViewPager {
  private boolean swipeEnabled = true;

  public TabContentView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (this.swipeEnabled)
      return super.onInterceptTouchEvent(event);
    return false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (this.swipeEnabled)
      return super.onTouchEvent(event);
    return false;
  }
}
