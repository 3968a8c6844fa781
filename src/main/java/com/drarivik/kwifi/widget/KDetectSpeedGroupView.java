/*
 * Hosts the speed dial and four icons arranged around it, and passes the dial's callbacks on to
 * those icons. startSampling resets the dial and starts a Timer that fires at once and then every
 * 2000 ms. Each tick feeds the current speed divided by 1024 into the dial, read from the injected
 * SpeedTester when one was set and from the static NetworkSpeedMonitor otherwise. updateSpeed
 * stops the timer, stores the average speed and asks the dial for its finish animation. When the
 * dial later reports signal 2, that stored speed and its level go to the finish listener. Callback
 * level numbers 0 to 3 select the first to fourth icon added in the constructor.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.kwifi.logic.internet.NetworkSpeedMonitor;
import com.drarivik.kwifi.logic.internet.SpeedTester;
import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.WifiHelper;

import java.util.Timer;
import java.util.TimerTask;

import mianfei.wifi.zhushou.best.R;

/**
 * 检测网络速度时的动效
 */
public class KDetectSpeedGroupView extends ViewGroup implements WifiStateListener {
    /**
     * Dial child; it is added before the icons, so it is child index 0, which onLayout relies on
     * to place it first.
     */
    KDetectSpeedView speedView;
    /**
     * Dial's box as computed in onLayout case 0; every icon case reads it, so the dial has to be
     * laid out before the icons in the same pass.
     */
    private Rect speedRect;
    /**
     * Scratch rectangle reused for each icon's box during one onLayout pass.
     */
    private Rect iconRect;
    /**
     * The four icons are children 1 to 4 in this order and answer to callback levels 0 to 3.
     */
    private KIconImageView wechatIcon;
    private KIconImageView webpageIcon;
    private KIconImageView gameIcon;
    private KIconImageView movieIcon;

    private Context context;
    private Timer timer;
    /**
     * Taken from wechatIcon's width; each icon box in onLayout is twice this on each side.
     */
    private int iconSize;
    /**
     * When null, every reading falls back to the static NetworkSpeedMonitor calls.
     */
    SpeedTester monitor = null;
    /**
     * Receives the final speed and level; while it is null the result is dropped.
     */
    private SignalChangeListener finishListener;
    /**
     * Average speed in the monitor's raw unit, stored by updateSpeed and handed to finishListener;
     * the dial gets it divided by 1024.
     */
    private int speed;

    public KDetectSpeedGroupView(Context context) {
        this(context, null);
    }

    public KDetectSpeedGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KDetectSpeedGroupView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false); // 让ViewGroup也执行onDraw
        this.context = context;
        wechatIcon = new KIconImageView(this.context, R.drawable.nsm_webchat_gray,
                R.drawable.nsm_webchat_orange);
        webpageIcon = new KIconImageView(this.context, R.drawable.nsm_webpage_gray,
                R.drawable.nsm_webpage_orange);
        gameIcon = new KIconImageView(this.context, R.drawable.nsm_game_gray,
                R.drawable.nsm_game_orange);
        movieIcon = new KIconImageView(this.context, R.drawable.nsm_movie_gray,
                R.drawable.nsm_movie_orange);
        iconSize = wechatIcon.getIconWidth();

        speedView = new KDetectSpeedView(this.context);
        // The dial calls back into this view's WifiStateListener methods, which drive the icons.
        speedView.setStateListener(this);
        // Added before the icons and with no explicit size, so it takes index 0.
        addView(speedView);

        // Each icon is added with the first icon's width and height as layout params, so all four
        // share that size.
        addView(wechatIcon, wechatIcon.getIconWidth(), wechatIcon.getIconHeight());
        addView(webpageIcon, wechatIcon.getIconWidth(), wechatIcon.getIconHeight());
        addView(gameIcon, wechatIcon.getIconWidth(), wechatIcon.getIconHeight());
        addView(movieIcon, wechatIcon.getIconWidth(), wechatIcon.getIconHeight());

        speedRect = new Rect();
        iconRect = new Rect();
        timer = new Timer();
    }

    /**
     * Once set, the tester stays in use for startSampling ticks, updateSpeed and onSignalChanged
     * readings.
     */
    public final void setMonitor(SpeedTester monitor) {
        this.monitor = monitor;
    }
    
    
    /**
     * 设置信号变化监听函数
     */
    public final void setFinishListener(SignalChangeListener listener) {
        this.finishListener = listener;
    }

    /**
     * 开始监测速度
     */
    public final void startSampling() {
        // A cancelled java.util.Timer can't take new tasks, so any old one is dropped and a fresh
        // one is made below.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Resets the dial before the first tick so the sampling animation starts from zero
        // progress.
        speedView.resetAnimation();
        timer = new Timer();
        // No initial delay and a 2000 ms period; the task runs on the Timer's own thread, not the
        // UI thread.
        timer.schedule(new TimerTask() {

                @Override
                public final void run() {
                    if (monitor != null) {
                        // Dividing by 1024 gives the KB figure startSpeedAnimation expects, e.g.
                        // 204800 becomes 200.
                        speedView.startSpeedAnimation(monitor.getCurrentSpeed() / 1024);
                    } else {
                        speedView.startSpeedAnimation(NetworkSpeedMonitor.getCurrentSpeed() / 1024);
                    }                    
                }
            }, 0, 2000);
    }

    /**
     * 结束监测速度
     */
    public final void updateSpeed() {
        // Stops periodic sampling; the field keeps the cancelled timer, which startSampling later
        // replaces.
        if (timer != null) {
            timer.cancel();
        }
        if (monitor != null) {
            // speed stays in the raw unit so onSignalChanged can hand it to
            // WifiHelper.getSpeedLevel unchanged.
            speed = monitor.getAverageSpeed();
        } else {
        	speed = NetworkSpeedMonitor.getAverageSpeed();
        }
        // The result reaches finishListener only when the dial later reports signal 2 to
        // onSignalChanged.
        speedView.playFinishAnimation(speed / 1024);
    }

    public final void stopSampling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Unlike updateSpeed, this stores no speed and plays no finish animation, so no result is
        // reported.
        speedView.markStopped();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Runs only because setWillNotDraw(false) was set in the constructor; it adds no drawing
        // of its own.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed by index, so the addView order in the constructor decides which box
        // each child gets; dp2px keeps the spacing in step with screen density.
        int width = r - l;
        for (int index = 0; index < getChildCount(); index++) {
            View child = getChildAt(index);
            switch (index) {
                case 0:
                    // Dial is centred horizontally, 20 dp from the top, using its scaled size;
                    // e.g. width 1080 and scaled width 600 give left 240.
                    speedRect.left = width / 2 - speedView.getScaledWidth() / 2;
                    speedRect.top = DensityUtils.dp2px(context, 20);
                    speedRect.right = speedRect.left + speedView.getScaledWidth();
                    speedRect.bottom = speedRect.top + speedView.getScaledHeight();
                    // The child gets 60 dp more height than speedRect so the speed text drawn
                    // below the ring fits, while speedRect keeps the dial's size for the icon
                    // boxes.
                    child.layout(speedRect.left, speedRect.top, speedRect.right, speedRect.bottom
                            + DensityUtils.dp2px(context, 60));
                    break;

                case 1:// 微信
                    // Lower-left icon: a box twice iconSize ending at the dial's left and bottom
                    // edges, then moved 10 dp right and 50 dp up; e.g. left 240, bottom 620 and
                    // iconSize 50 give 140..240 by 520..620 before the offset.
                    iconRect.left = speedRect.left - iconSize * 2;
                    iconRect.top = speedRect.bottom - iconSize * 2;
                    iconRect.right = speedRect.left;
                    iconRect.bottom = speedRect.bottom;
                    iconRect.offset(DensityUtils.dp2px(context, 10),
                            -DensityUtils.dp2px(context, 50));
                    child.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
                    break;

                case 2:
                    // Upper-left icon: box aligned to the dial's left and top edges, moved 40 dp
                    // right and 40 dp up.
                    iconRect.left = speedRect.left - iconSize * 2;
                    iconRect.top = speedRect.top;
                    iconRect.right = speedRect.left;
                    iconRect.bottom = speedRect.top + iconSize * 2;
                    iconRect.offset(DensityUtils.dp2px(context, 40),
                            -DensityUtils.dp2px(context, 40));
                    child.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
                    break;
                case 3:
                    // Upper-right icon: box starting at the dial's right edge and top, moved 50 dp
                    // left and 40 dp up.
                    iconRect.left = speedRect.right;
                    iconRect.top = speedRect.top;
                    iconRect.right = speedRect.right + iconSize * 2;
                    iconRect.bottom = speedRect.top + iconSize * 2;
                    iconRect.offset(-DensityUtils.dp2px(context, 50),
                            -DensityUtils.dp2px(context, 40));
                    child.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
                    break;

                case 4:
                    // Lower-right icon: box starting at the dial's right edge and ending at its
                    // bottom, moved 10 dp left and 50 dp up.
                    iconRect.left = speedRect.right;
                    iconRect.top = speedRect.bottom - iconSize * 2;
                    iconRect.right = speedRect.right + iconSize * 2;
                    iconRect.bottom = speedRect.bottom;
                    iconRect.offset(-DensityUtils.dp2px(context, 10),
                            -DensityUtils.dp2px(context, 50));
                    child.layout(iconRect.left, iconRect.top, iconRect.right, iconRect.bottom);
                    break;

            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets this view's own size from the specs; each child is then measured with the
        // parent's specs unchanged, while onLayout places children by explicit boxes rather than
        // by these measurements.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * 改变透明度， 代表是否通畅
     */
    @Override
    public final void onConnectionChanged(boolean isConnected, int level, int alphaValue) {
        // Levels outside 0 to 3 are ignored; the dial sends 25 times its fade step as alpha during
        // the intro and 255 afterwards.
        switch (level) {
            case 0:
                wechatIcon.setAlphaState(isConnected, alphaValue);
                break;

            case 1:
                webpageIcon.setAlphaState(isConnected, alphaValue);
                break;

            case 2:
                gameIcon.setAlphaState(isConnected, alphaValue);
                break;

            case 3:
                movieIcon.setAlphaState(isConnected, alphaValue);
                break;
        }
    }

    /**
     * 播放向上滑动动画
     */
    @Override
    public final void onStateChanged(int level) {
        // The dial calls this from updateStateForSpeed as the needle crosses 2, 70, 140 and 200
        // degrees; the icon gets false here and true in onSpeedChanged.
        switch (level) {
            case 0:
                wechatIcon.runAnimation(false);
                break;

            case 1:
                webpageIcon.runAnimation(false);
                break;

            case 2:
                gameIcon.runAnimation(false);
                break;

            case 3:
                movieIcon.runAnimation(false);
                break;
        }

    }

    /**
     * 播放向下滑动动画
     */
    @Override
    public final void onSpeedChanged(int level) {
        // The dial calls this once from playResultAnimation, for the single icon matching the
        // final angle band.
        switch (level) {
            case 0:
                wechatIcon.runAnimation(true);
                break;

            case 1:
                webpageIcon.runAnimation(true);
                break;

            case 2:
                gameIcon.runAnimation(true);
                break;

            case 3:
                movieIcon.runAnimation(true);
                break;
        }

    }

    @Override
    public final void onSignalChanged(int signal) {
        // Only signals 0 and 2 are handled; any other value does nothing.
        switch (signal) {

            // 扫描时的跳动数字动画
            case 0:
            	// Signal 0 takes one fresh reading, the same as a sampling tick.
            	if (monitor != null) {
            		speedView.startSpeedAnimation(monitor.getCurrentSpeed() / 1024);
            	} else {
            		speedView.startSpeedAnimation(NetworkSpeedMonitor.getCurrentSpeed()/ 1024);
            	}
                break;

            // 完成动画结束后回调（显示结果）
            case 2:
                // speed is the value stored by the last updateSpeed; if updateSpeed never ran it
                // is still 0.
                if (finishListener != null) {
                    finishListener.onSignalChanged(speed, WifiHelper.getSpeedLevel(speed));
                }
                break;

        }

    }

}
