/*
 * Hosts a collapsible detail panel for the connected network whose position is a single value,
 * currentOffset, clamped between minOffset (collapsed) and maxOffset (fully open). Drags, flings,
 * taps and applyState calls all end in setContentOffset, which slides the content, fades its
 * layers, moves the two floating icons and shows or hides the whole view. A Scroller animates the
 * moves and is stepped from computeScroll. Geometry is measured once after the first layout, so
 * offset calls made before then work with zero bounds. Speed-test results come from the speed
 * layout's callback through the handler, and internet-check results come through
 * updateCheckResult, with a 15 second fallback while a check stays pending.
 */
package com.drarivik.kwifi.widget;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.drarivik.kwifi.logic.KWifiApplication;
import com.drarivik.kwifi.logic.internet.KCheckBase;
import com.drarivik.kwifi.logic.internet.InternetServiceClient;
import com.drarivik.kwifi.logic.internet.NetworkSpeedMonitor;
import com.drarivik.kwifi.provider.KwifiMainContract;
import com.drarivik.kwifi.utils.LayoutUtils;
import com.drarivik.kwifi.utils.UsageReporter;
import com.drarivik.kwifi.utils.WifiHelper;
import com.drarivik.kwifi.viewdata.KWiFiItem;
import com.drarivik.kwifi.viewdata.WifiItemState;

import mianfei.wifi.zhushou.best.R;

public class ConnectDetailLayout extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, ProgressCallback {

  /**
   * Private message codes for the handler below; they only need to differ from each other.
   */
  private static final int MSG_UPDATE_CHECK_RESULT = 120;
  private static final int MSG_CHECK_INTERNET = 119;
  private static final int MSG_SHOW_SPEED_RESULT = 109;
  private static final int MSG_UPDATE_NO_RESULT = 122;
 
  /**
   * Built without a looper argument, so it handles messages on the thread that created the view,
   * and all view changes from speed results happen there.
   */
  Handler handler = new Handler() {

    @Override
    public final void handleMessage(final Message msg) {

      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_SHOW_SPEED_RESULT:
          // arg1 is the measured speed and arg2 the level, both taken from the speed layout's
          // finish callback.
          detailLayout.showSpeedResult(msg.arg1, msg.arg2);
          detailController.getExtraHolder().updateSpeedLevel(msg.arg2);
          // Levels 1 to 4 each choose a different icon for the small check icon; any other level
          // keeps the current icon.
          switch (msg.arg2) {
          case 1:
              ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.chat_icon);
              break;
          case 2:
              ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.internet_icon);             
              break;
          case 3:
              ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.game_icon);             
              break;
          case 4:
              ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.video_icon);
              break;
          }
          checkFloatLayout.findViewById(R.id.progress).setVisibility(View.INVISIBLE);
          
          if (listener != null) {
            listener.onValueChanged(6, msg.arg2);
          }
          // One second later MSG_CHECK_INTERNET switches from the speed view back to the detail
          // view.
          sendEmptyMessageDelayed(MSG_CHECK_INTERNET, 1000);
          break;
        case MSG_CHECK_INTERNET:
          showDetailLayout();
          break;
        case MSG_UPDATE_CHECK_RESULT:
          if (viewData != null) {
            // Posted 500 ms after STATE_ANIMATE_UPDATE_RESULT starts opening the panel, so the
            // result fills in while the panel is already moving.
            detailLayout.showResult(viewData.wifi, InternetServiceClient.getInstance().getStatusCode());
          }
          break;
        case MSG_UPDATE_NO_RESULT:
          if (viewData != null) {
            // Arrives 15 seconds after a status-1 result unless a later status removed it, and
            // replaces the pending state with status 3.
            updateCheckResult(viewData, 3);
          }
          break;
        default:
          break;
      }
    }

  };

  /**
   * Only takes effect before the first layout: the layout listener then opens the panel straight
   * to maxOffset and overwrites state with 1.
   */
  public final void setStateExpanded() {
    this.state = 2;
  }

  WifiItemState viewData;
  int checkFloatLeft;
  int checkFloatOpenTop;
  int checkFloatTop;
  int iconMarginLeft;
  int checkWidth;
  DetailLayout detailLayout;
  private View connectedItem;
  ConnectedItemHolder detailController;
  private int iconMaxSize;
  private int iconMinSize;
  int contentWidth;
  int floatWidth;
  /**
   * Set after the first layout to this view's height minus the connected item's height.
   */
  int maxOffset;
  /**
   * Normally the list item height, but the update states set it to 0 until the panel next reaches
   * maxOffset.
   */
  int minOffset;
  private ImageView floatSignalIcon;
  private int floatTopMargin;
  private int contentPaddingTop;
  View floatLayout;
  View checkFloatLayout;
  private AlphaLinearLayout extraLayout;
  private KDetectSpeedLayout checkSpeedLayout;
  /**
   * Sent once with listener code 1 when the panel hides, then reset to 0; markPending sets it.
   */
  private int pendingCode;
  int floatIconSize;
  /**
   * Panel position in pixels; setContentOffset keeps it between minOffset and maxOffset.
   */
  int currentOffset = 0;
  /**
   * 0 before the first layout, 2 if setStateExpanded asked for an open start, and 1 once layout
   * has run.
   */
  int state = 0;
  /**
   * True while an update state animates. It freezes the alpha fades in setContentOffset and is
   * cleared when the panel reaches maxOffset or minOffset.
   */
  boolean animating = false;
  SpeedChangeListener listener;
  /**
   * -1 means no drag is in progress; otherwise it holds the raw Y of the previous touch event.
   */
  private float lastTouchY = -1;
  private int touchSlop;
  private int maxFlingVelocity;
  PointF downPoint = new PointF();
  private VelocityTracker velocityTracker;
  private Scroller scroller;
  /**
   * Distance above minOffset, used to size and place the float layout.
   */
  private int scrollProgress;
  int scrollRange;
  /**
   * One sixth of scrollRange: the last stretch before full open, in which the content fades in.
   */
  int fadeThreshold;
  int contentTop;
  OnClickListener clickListener;

  public ConnectDetailLayout(Context context) {

    super(context);

    initViews();
  }

  public ConnectDetailLayout(Context context, AttributeSet attrs) {

    super(context, attrs);

    initViews();
  }

  public ConnectDetailLayout(Context context, AttributeSet attrs, int defStyle) {

    super(context, attrs, defStyle);

    initViews();
  }

  private void initViews() {

    // Inflating first makes the child views exist for the findViewById calls that follow.
    inflate(getContext(), R.layout.layout_connect_detail, this);
    // Eases out each animated move; setSpeed supplies the distance and duration to startScroll.
    scroller = new Scroller(getContext(), new DecelerateInterpolator(2.0F));
    ViewConfiguration configuration = ViewConfiguration.get(getContext());
    touchSlop = configuration.getScaledTouchSlop();
    maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();

    detailController = new ConnectedItemHolder(this);
    // These images are hidden in the holder's extra row, but the holder still receives updates
    // through updateSpeed, updateSignal and updateInternetState.
    detailController.getExtraHolder().hideViewById(R.id.image_speed);
    detailController.getExtraHolder().hideViewById(R.id.image_signal);
    detailController.getExtraHolder().hideViewById(R.id.internet_check);

    checkSpeedLayout = (KDetectSpeedLayout) findViewById(R.id.layout_check_speed);
    detailLayout = (DetailLayout) findViewById(R.id.layout_content);
    connectedItem = findViewById(R.id.item_connected);
    connectedItem.findViewById(R.id.button_more).setOnClickListener(this);
    extraLayout = (AlphaLinearLayout) findViewById(R.id.layout_extra);
    LayoutUtils.setupLayer(extraLayout);
        LayoutUtils.setupLayer(detailLayout);
    floatLayout = findViewById(R.id.layout_float);
    checkFloatLayout = findViewById(R.id.layout_check_float);
    LayoutUtils.setupLayer(checkFloatLayout);
    floatSignalIcon = (ImageView) floatLayout.findViewById(R.id.image_float_signal);        
    detailLayout.setDetailLayout(this);
    connectedItem.setOnClickListener(this);
    iconMaxSize = getResources().getDimensionPixelSize(R.dimen.icon_max_size);
    iconMinSize = getResources().getDimensionPixelSize(R.dimen.icon_min_size);
    floatTopMargin = getResources().getDimensionPixelSize(R.dimen.float_small_margin_top);
    // Top padding minus the float margin; setContentOffset adds floatTopMargin back when it places
    // the float layout.
    contentPaddingTop =
        getResources().getDimensionPixelSize(R.dimen.connect_detail_padding_top) - floatTopMargin;
    // Drags on the detail layout's arrow come to onTouch here.
    detailLayout.setArrowOnTouchListener(this);
    checkSpeedLayout.setFinishListener(new SignalChangeListener() {

      @Override
      public final void onSignalChanged(int speed, int level) {

        // Level 0 counts as no result and returns to the detail view at once; any other level is
        // stored, shown and reported.
        if (level != 0) {
          
          if (viewData != null) {
             KWiFiItem item = viewData.wifi;
             String ssid = item.getSsid();
             // The row is matched on SSID and encryption type, the pair in the where clause, and
             // receives max_speed plus an update_dt in milliseconds.
             String[] selectionArgs = new String[2];
             selectionArgs[0] = ssid;
             selectionArgs[1] = "" + item.getEncType();
             ContentValues values = new ContentValues();
             values.put("max_speed", speed);
             values.put("update_dt", System.currentTimeMillis());
             KWifiApplication
                     .getInstance()
                     .getContentResolver()
                     .update(KwifiMainContract.kwifiMainUri, values,
                             "ssid=? and enc_type = ?", selectionArgs);
            }
          // Views change only in the handler message; arg1 carries speed and arg2 carries level.
          handler.obtainMessage(MSG_SHOW_SPEED_RESULT, speed, level).sendToTarget();
          // grade is 1 for a positive speed and 2 for zero or below.
          int grade = 1;
          if(speed <= 0){
              grade = 2;
          }
          
          // Integer division by 1024, e.g. 3000 gives 2. Like the row update, it needs viewData.
          if (viewData != null) {
            UsageReporter.reportSpeedTest(speed / 1024, viewData.wifi.getEncType(), grade, viewData.wifi.getSsid(), viewData.wifi.getBssid(),
                WifiHelper.getItemType(viewData.wifi));
          }
        } else {
          showDetailLayout();
        }
      }
    });

    // Runs after the first layout, once sizes are known, and then removes itself.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

      @Override
      public final void onGlobalLayout() {

        View connectedView = findViewById(R.id.item_connected);
        // For example, a height of 1200 and an item height of 200 give maxOffset 1000; with a 150
        // px item dimension, minOffset is 150, scrollRange 850 and fadeThreshold 141.
        maxOffset = getHeight() - connectedView.getHeight();
        minOffset = getResources().getDimensionPixelSize(R.dimen.wifi_list_item_height);
        scrollRange = maxOffset - minOffset;
        contentWidth = detailLayout.getWidth();
        // The float layout starts at two thirds of the content width and widens to the full width
        // as the panel opens.
        floatWidth = contentWidth * 2 / 3;
        fadeThreshold = scrollRange / 6;
        currentOffset = minOffset;
        contentTop = detailLayout.adjustHeight(maxOffset);
        checkWidth = detailLayout.findViewById(R.id.layout_check).getMeasuredWidth();
        iconMarginLeft = getResources().getDimensionPixelSize(R.dimen.icon_margin_left);
        // Centres the check icon vertically in the detail layout's available height when the panel
        // is fully open.
        checkFloatOpenTop = (int) ((detailLayout.getAvailableHeight() - checkWidth) / 2f);
        checkFloatTop = getResources().getDimensionPixelSize(R.dimen.float_small_margin_top2);
        // Centres the small icon in the width the float layout leaves free: content 900, float 600
        // and icon 60 give (900-600-60)/2 = 120.
        checkFloatLeft =
            (contentWidth - floatWidth - getResources().getDimensionPixelSize(
                R.dimen.icon_min_size2)) / 2;
        floatIconSize = getResources().getDimensionPixelSize(R.dimen.icon_min_size2);
        LayoutUtils.setBounds(checkFloatLayout, checkFloatLeft, checkFloatTop,
            floatIconSize, floatIconSize);
        LayoutUtils.setSize(floatLayout, floatWidth, LayoutParams.MATCH_PARENT);
        // An earlier setStateExpanded call opens the panel at once. Otherwise the content is
        // shifted up by scrollRange, which equals setContentOffset's padding when currentOffset is
        // minOffset.
        if (state == 2) {
          setContentOffset(maxOffset);
        } else {
          detailLayout.setPadding(0, -scrollRange, 0, 0);
        }
        state = 1;
        // Removing the listener keeps later layouts from resetting currentOffset to minOffset.
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
      }
    });
  }

  @Override
  public void onClick(View v) {

    // Both clicks collapse the panel and are ignored while the speed test view is showing; only
    // the more button also notifies clickListener.
    switch (v.getId()) {
      case R.id.button_more:
        if (!isSpeedLayoutShown()) {
          applyState(STATE_ANIMATE_FOR_USER);
          if (clickListener != null) {
            clickListener.onClick(v);
          }
        }
        break;
      case R.id.item_connected:
        if (checkSpeedLayout.getVisibility() != View.VISIBLE) {
          applyState(STATE_ANIMATE_FOR_USER);
        }
        break;
    }
  }

  /**
   * The argument is one of the STATE_ constants, and any other value does nothing; the method
   * always returns true.
   */
  public final boolean applyState(int animate) {

    switch (animate) {
      case STATE_INITIALIZED:
        setContentOffset(minOffset);
        break;
      case STATE_ANIMATE_FOR_USER:
        // Restores the usual floor in case an update state set it to 0.
        minOffset = getResources().getDimensionPixelSize(R.dimen.wifi_list_item_height);
        collapsePanel();
        break;
      case STATE_ANIMATE_SHOW_INFO:
        // Starting from the floor makes expandPanel's 10 px step land exactly on minOffset+10, so
        // the view becomes visible at once.
        minOffset = currentOffset = getResources().getDimensionPixelSize(R.dimen.wifi_list_item_height);
        expandPanel();
        break;
      case STATE_ANIMATE_UPDATE_RESULT:
          // Freezes the fades, hides both float icons and shows the content fully opaque while the
          // panel opens from offset 0.
          animating = true;
        floatLayout.setVisibility(INVISIBLE);
        checkFloatLayout.setVisibility(INVISIBLE);
        detailLayout.setContentAlpha(255);
        extraLayout.setLayerAlpha(0);
        extraLayout.invalidate();
        currentOffset = 0;
        minOffset = 0;
        handler.sendEmptyMessageDelayed(MSG_UPDATE_CHECK_RESULT, 500);
        expandPanel();
        break;
      case STATE_ANIMATE_UPDATE_NO_RESULT:
          animating = true;
          floatLayout.setVisibility(INVISIBLE);
          checkFloatLayout.setVisibility(INVISIBLE);
          detailLayout.setContentAlpha(255);
          extraLayout.setLayerAlpha(0);
          extraLayout.invalidate();
          // With minOffset at 0 the panel collapses all the way to offset 0, and the fades stay
          // frozen until it gets there.
          minOffset = 0;
          collapsePanel();
          break;
    }
    return true;
  }

  public final void expandFully() {

    setContentOffset(maxOffset);
  }

  private void expandPanel() {

    // The 10 px step crosses the minOffset+10 visibility threshold before the scroller runs on to
    // maxOffset.
    setProgress(10);
    setSpeed(1);
  }

  private void collapsePanel() {

    // Steps back 10 px, then animates to minOffset.
    setProgress(-10);
    setSpeed(-1);
  }

   final void setContentOffset(int offset) {

    int previousOffset = currentOffset;
    // Clamps the request: with bounds 150 to 1000, a request of 1200 becomes 1000. If the result
    // equals the old offset, nothing below runs.
    if (offset > maxOffset) {
      currentOffset = maxOffset;
    } else if (offset < minOffset) {
      currentOffset = minOffset;
    } else {
      currentOffset = offset;
    }
    if (currentOffset != previousOffset) {

      scrollProgress = currentOffset - minOffset;
      int scrollY = maxOffset - currentOffset;
      // Negative top padding hides the content above the current offset: 0 at maxOffset and
      // -scrollRange at minOffset.
      detailLayout.setPadding(0, -maxOffset + currentOffset, 0, 0);

      // While an update state animates, the alphas set by applyState stay fixed.
      if (!animating) {
    	  if (extraLayout.getVisibility() != VISIBLE) {
    	      extraLayout.setVisibility(VISIBLE);
    	  }
          // The extra layer is clear within fadeThreshold of full open and rises linearly to 80 at
          // minOffset. With scrollRange 850 and a threshold of 141, a distance of 495 gives
          // 80*354/709 = 39.
          int targetValue =
              (maxOffset - currentOffset > fadeThreshold) ? 80 * (maxOffset - currentOffset - fadeThreshold)
                  / (scrollRange - fadeThreshold) : 0;
          if (extraLayout.getLayerAlpha() != targetValue) {
            extraLayout.setLayerAlpha(targetValue);
            extraLayout.invalidate();
          }
          // Content alpha runs the other way: 255 at maxOffset, down to 0 at fadeThreshold away. A
          // distance of 70 gives 255 - 17850/141 = 255 - 126 = 129.
          if (maxOffset - currentOffset <= fadeThreshold) {
              targetValue = 255 - 255 * (maxOffset - currentOffset) / fadeThreshold;
          } else {
              targetValue = 0;
          }
          if (detailLayout.getContentAlpha() != targetValue) {
              detailLayout.setContentAlpha(targetValue);
          }
      }
      scrollY = maxOffset - currentOffset;
      // The float layout stops growing once scrollProgress reaches scrollRange minus
      // fadeThreshold; past that, the Math.min caps hold width and icon size at their maxima.
      float availableScrollRange = scrollRange - fadeThreshold;

      RelativeLayout.LayoutParams params =
          (RelativeLayout.LayoutParams) floatLayout.getLayoutParams();
      int layoutWidth =
          Math.min((int) ((contentWidth - floatWidth) * scrollProgress / availableScrollRange)
              + floatWidth, contentWidth);
      int iconSize =
          Math.min((int) ((iconMaxSize - iconMinSize) * scrollProgress / availableScrollRange)
              + iconMinSize, iconMaxSize);
      params.width = layoutWidth;
      params.height = iconSize;

      // Inside the fade zone the float layout follows the content pixel for pixel; before it, the
      // margin grows with scrollProgress. Both formulas agree at scrollY == fadeThreshold, so the
      // margin never jumps.
      if (scrollY <= fadeThreshold) {
        params.topMargin = contentTop - scrollY + contentPaddingTop + floatTopMargin;
      } else {
        params.topMargin =
            (int) ((contentTop - fadeThreshold + contentPaddingTop) * scrollProgress / availableScrollRange)
                + floatTopMargin;
      }

      floatLayout.setLayoutParams(params);

      // Linear over the whole range: small icon at checkFloatLeft/checkFloatTop when collapsed,
      // checkWidth at iconMarginLeft/checkFloatOpenTop when open.
      int totalChange = maxOffset - minOffset;
      // change/totalChange runs from 0 at minOffset to 1 at maxOffset, and each of the size, left
      // and top values is interpolated between its two ends.
      int change = currentOffset - minOffset;
      int checkIconHeight = (int) ((checkWidth - floatIconSize) * change * 1.0F / totalChange + floatIconSize);
      int leftMargin =
          (int) ((iconMarginLeft - checkFloatLeft) * change * 1.0F / totalChange + checkFloatLeft);
      int topMargin =
          (int) (change * (checkFloatOpenTop - checkFloatTop) * 1.0F / totalChange + checkFloatTop);
      LayoutUtils.setBounds(checkFloatLayout, leftMargin, topMargin, checkIconHeight, checkIconHeight);

      // 10 px above the floor is where the panel counts as shown, and listener code 2 reports that
      // it became visible.
      if (currentOffset >= minOffset + 10) {
        if (getVisibility() != View.VISIBLE) {
        	setVisibility(View.VISIBLE);
            if (listener != null) {
              listener.onValueChanged(2, 0);
            }
            // When an animated update has set minOffset to 0, the content shows status 1 as the
            // panel first appears.
            if (animating && minOffset == 0) {
              detailLayout.showResult(null, 1);
            }
        }

        // Reaching maxOffset ends any animated update and brings both float icons back, the check
        // icon with its show animation. It then restores the usual minOffset and reports listener
        // code 5.
        if (currentOffset == maxOffset) {
            if (animating) {
                animating = false;
                if (floatLayout.getVisibility() != VISIBLE) {
                    floatLayout.setVisibility(VISIBLE);
                }
                if (checkFloatLayout.getVisibility() != VISIBLE) {
                    checkFloatLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.showicon));
                    checkFloatLayout.setVisibility(VISIBLE);
                }
                
            }
            minOffset = getResources().getDimensionPixelSize(R.dimen.wifi_list_item_height);
          if (listener != null) {
            listener.onValueChanged(5, 0);
          }
        }
      } else {
        // Dropping below minOffset+10 hides the panel and reports code 1 with pendingCode, which
        // is then cleared so it is sent only once.
        if (getVisibility() == View.VISIBLE) {
          if (listener != null) {
            listener.onValueChanged(1, pendingCode);
          }
          pendingCode = 0;
          setVisibility(View.INVISIBLE);
        }
        // An animated update that has run down to the floor ends here, and the extra layer goes
        // back to fully opaque.
        if (animating && currentOffset == minOffset) {
            animating = false;
            if (floatLayout.getVisibility() != VISIBLE) {
                floatLayout.setVisibility(VISIBLE);
            }
            if (checkFloatLayout.getVisibility() != VISIBLE) {
                checkFloatLayout.setVisibility(VISIBLE);
            }
            extraLayout.setLayerAlpha(255);
        }
      }
    }
  }

  @Override
  public final void setProgress(float deltaProgress) {

    // Math.round turns the float drag delta into whole pixels, so 3.6 moves the panel 4 px.
    setContentOffset(currentOffset + Math.round(deltaProgress));

  }

  @Override
  public final void setSpeed(int speed) {

    // A positive speed opens, a negative one closes and zero goes to the nearer end: with
    // scrollRange 850, an offset 500 above minOffset opens.
    int destPosition = 0;
    if (speed > 0) {
      destPosition = maxOffset;
    } else if (speed >= 0) {
      if (currentOffset - minOffset > scrollRange / 2) {
        destPosition = maxOffset;
      } else {
        destPosition = minOffset;
      }
    } else {
      destPosition = minOffset;
    }
    int change = destPosition - currentOffset;
    // Duration in ms equals the distance for short moves and half the distance for moves of at
    // least maxOffset/2. With maxOffset 1000, 300 px takes 300 ms and 800 px takes 400 ms.
    int duration = Math.abs(change) / 2;
    if (Math.abs(change) < maxOffset / 2) {
      duration = Math.abs(change);
    }
    // A running animation is stopped first so the new one starts from currentOffset.
    if (!scroller.isFinished()) {
      scroller.abortAnimation();
    }
    scroller.startScroll(0, currentOffset, 0, change, duration);
    invalidate();
  }

  @Override
  public final boolean isOpened() {

    // Reflects the visibility that setContentOffset switches at minOffset+10.
    return getVisibility() == View.VISIBLE;
  }

  public final boolean isContentVisible() {

    return detailLayout.isChecking();
  }

  public final boolean isFullyExpanded() {

    return currentOffset == maxOffset;
  }

  @Override
  public void computeScroll() {

    // Each frame applies the scroller's current Y as the offset and asks for another frame until
    // the scroll ends.
    if (scroller.computeScrollOffset()) {
      setContentOffset(scroller.getCurrY());
      postInvalidate();
    }
    super.computeScroll();
  }

  public final void setViewData(WifiItemState viewData) {

    this.viewData = viewData;
    // A null value is stored but leaves the bound views unchanged.
    if (viewData != null) {
      detailController.bind(viewData, false);
      setSignalLevel(viewData.wifi.getSignalLevel());
      setSpeedState(NetworkSpeedMonitor.getCurrentSpeed());
    }
  }

  public final void updateCheckResult(WifiItemState viewData, int status) {

    this.viewData = viewData;
    detailController.getExtraHolder().updateInternetState(status);
    // Status 1 schedules the 15 s fallback to status 3. Any other status cancels it and reports
    // the result if the client holds a check result.
    if (status == 1) {
      handler.sendEmptyMessageDelayed(MSG_UPDATE_NO_RESULT, 15000);
    } else {
        handler.removeMessages(MSG_UPDATE_NO_RESULT);
        InternetServiceClient client = InternetServiceClient.getInstance();
        KCheckBase result = client.getCheckResult();
        if(result != null){            
            UsageReporter.reportUiTest(this.viewData, client.getSecurityInfo(), status, result.getTimestamp());            
        }
    }
    // this.viewData must be non-null here, because its wifi field is read.
    detailLayout.showResult(this.viewData.wifi, status);
    // Status 1 keeps the progress indicator showing; 2 to 8 hide it and pick an icon, with 4 and
    // 8, and 5 and 6, sharing one. Other values leave the icon as it was.
    switch (status) {
        case 1:
            checkFloatLayout.findViewById(R.id.progress).setVisibility(VISIBLE);
            ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.check_security_icon);
            break;
        case 2:
            checkFloatLayout.findViewById(R.id.progress).setVisibility(INVISIBLE);
            ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_safe_icon);
            break;
        case 3:
            checkFloatLayout.findViewById(R.id.progress).setVisibility(INVISIBLE);
            ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_unaccess_internet_icon);
            break;
        case 4:
        case 8:
            checkFloatLayout.findViewById(R.id.progress).setVisibility(INVISIBLE);
            ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_redirect_icon);
            break;
        case 5:
        case 6:
            checkFloatLayout.findViewById(R.id.progress).setVisibility(INVISIBLE);
            ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_warning_icon);
            break;
        case 7:
            checkFloatLayout.findViewById(R.id.progress).setVisibility(INVISIBLE);
            ((ImageView)checkFloatLayout.findViewById(R.id.image_icon)).setImageResource(R.drawable.result_danger_icon);
            break;
    }    
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {

    // Consume all touches so they do not reach the views underneath
    return true;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    final float y;
    // -1 means no gesture is active, so the first event of any kind seeds the reference point.
    if (lastTouchY == -1) {
      lastTouchY = event.getRawY();
    }
    if (this.velocityTracker == null)
      this.velocityTracker = VelocityTracker.obtain();
    this.velocityTracker.addMovement(event);
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        downPoint.set(event.getRawX(), event.getRawY());
        if (!this.scroller.isFinished()) {
          this.scroller.abortAnimation();
        }
        // Stops the parent from taking over while the arrow is dragged; up or cancel releases
        // this.
        getParent().requestDisallowInterceptTouchEvent(true);
        lastTouchY = event.getRawY();
        break;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        getParent().requestDisallowInterceptTouchEvent(false);
        lastTouchY = -1;
        // Movement within touchSlop on both axes counts as a tap and collapses the panel.
        if (Math.abs(downPoint.x - event.getRawX()) < touchSlop
            && Math.abs(downPoint.y - event.getRawY()) < touchSlop) {
          applyState(STATE_ANIMATE_FOR_USER);
        } else {
          // Velocity is in pixels per 250 ms, capped at the platform fling maximum. setSpeed uses
          // only its sign, so 0.7 truncates to 0 and the panel snaps to the nearer end.
          velocityTracker.computeCurrentVelocity(250, maxFlingVelocity);
          int yVelocity = (int) velocityTracker.getYVelocity();
          setSpeed(yVelocity);
        }
        if (this.velocityTracker != null) {
          this.velocityTracker.recycle();
          this.velocityTracker = null;
        }
        break;
      case MotionEvent.ACTION_MOVE:
        // Moving down gives a positive delta and opens the panel; moving up closes it.
        y = event.getRawY() - lastTouchY;
        lastTouchY = event.getRawY();
        setProgress(y);
        break;
    }
    return true;
  }

  public final void markPending() {
    pendingCode = 999;
  }

  /**
   * Arguments for applyState; only STATE_INITIALIZED moves the panel to minOffset without
   * animation.
   */
  public static final int STATE_ANIMATE_FOR_USER = 1;
  public static final int STATE_ANIMATE_UPDATE_RESULT = 3;
  public static final int STATE_INITIALIZED = 7;
  public static final int STATE_ANIMATE_SHOW_INFO = 2;
  public static final int STATE_ANIMATE_UPDATE_NO_RESULT = 4;

  public final void setListener(SpeedChangeListener listener) {
    this.listener = listener;
  }

  public final void setContentEnabled(boolean expanded) {

    detailLayout.setExpanded(expanded);
  }

  public final void setSpeedState(int speed) {

    detailController.getExtraHolder().updateSpeed(speed);
    detailLayout.showRealTimeSpeed(speed);
  }

  public final void setSignalLevel(int level) {

    detailController.getExtraHolder().updateSignal(level);
    int resourceId = WifiHelper.getSignalIconRes(level);
    detailLayout.showRealTimeSignal(level, resourceId);
    // The same icon resource goes to the detail layout and to the float layout's signal icon.
    floatSignalIcon.setImageResource(resourceId);
  }

  public final void resetDetailLayout() {

    showDetailLayout();
  }

  final void showDetailLayout() {

    // The speed test view fades out and its detection stops, while the content and check icon fade
    // in on one shared animation. The float layout and the transparent background return only when
    // that fade ends.
    checkSpeedLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_out));
    checkSpeedLayout.setVisibility(INVISIBLE);
    Animation fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        setBackgroundColor(Color.TRANSPARENT);
        floatLayout.setVisibility(View.VISIBLE);
      }
    });
    checkFloatLayout.setAnimation(fadeInAnimation);
    detailLayout.setAnimation(fadeInAnimation);
    detailLayout.setVisibility(View.VISIBLE);
    checkFloatLayout.setVisibility(VISIBLE);
    checkSpeedLayout.stopDetect();
  }

  final void showSpeedLayout() {

    // Works the other way round: the panel background appears and the float layout hides when the
    // fade starts, and detection begins at once.
    checkSpeedLayout.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_in));
    checkSpeedLayout.setVisibility(View.VISIBLE);
    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

      @Override
      public void onAnimationStart(Animation animation) {
        setBackgroundResource(R.drawable.connect_detail_bg);
        floatLayout.setVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {

      }
    });
    checkFloatLayout.setAnimation(fadeOutAnimation);

    detailLayout.setAnimation(fadeOutAnimation);
    detailLayout.setVisibility(INVISIBLE);
    checkFloatLayout.setVisibility(INVISIBLE);
    checkSpeedLayout.startDetect();
    
  }

  public final boolean isSpeedLayoutShown() {
    return checkSpeedLayout.getVisibility() == VISIBLE;
  }

  public final void setDetailClickListener(OnClickListener listener) {
    // The same listener gets more-button clicks from onClick and detail clicks from the detail
    // layout.
    clickListener = listener;
    detailLayout.setOnDetailClickListener(listener);
  }

  public final int getState() {
    return state;
  }
}
