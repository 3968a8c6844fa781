/*
 * Wraps the dial group in an inflated layout with a countdown label and a cancel button, and runs
 * a test that counts down from 9. startDetect resets the count, schedules a DetectSpeedTask every
 * second after a one-second delay, and resets NetworkSpeedMonitor. It then starts netMonitor in
 * the mode that monitor supports and starts the group's sampling last. On message 0, tickHandler
 * counts the label down; once the count is 1 or below it stops the tester and timer and asks the
 * group for the final speed. Cancelling stops everything and reports 0, 0 to the finish listener.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.kwifi.logic.internet.NetworkSpeedMonitor;
import com.drarivik.kwifi.logic.internet.SpeedTester;
import com.drarivik.kwifi.utils.TextUtil;

import java.util.Timer;

import mianfei.wifi.zhushou.best.R;

public class KDetectSpeedLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Looked up in the inflated layout, so that layout has to hold a KDetectSpeedGroupView with
     * this id for the cast below to succeed.
     */
    KDetectSpeedGroupView groupView;
    private TextView timerText;
    private TextView cancelButton;

    private Context context;
    /**
     * Seconds left; set to 9 on start and counted down only by tickHandler.
     */
    int remainingSeconds;
    Timer countdownTimer;
    Handler tickHandler;
    /**
     * Created once per layout and reused across every startDetect call.
     */
    SpeedTester netMonitor;
    /**
     * Also handed to groupView; in this class it only receives the cancel result.
     */
    private SignalChangeListener finishListener;

    public KDetectSpeedLayout(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public KDetectSpeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public KDetectSpeedLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        // Inflated with this as root, so the layout's views become children of this LinearLayout.
        View view = View.inflate(getContext(), R.layout.layout_detect_speed, this);
        groupView = (KDetectSpeedGroupView) view.findViewById(R.id.layout_detectspeed_view);
        timerText = (TextView) view.findViewById(R.id.textview_surplus_timer);
        cancelButton = (TextView) view.findViewById(R.id.button_cancel);
        cancelButton.setOnClickListener(this);
        showRemaining(9);

        remainingSeconds = 9;
        // 处理倒计时
        tickHandler = new Handler() {

            @Override
            public final void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // At 1 or below the test ends instead of showing 0; starting at 9, eight
                        // ticks show 8 down to 1 and the ninth ends the test.
                        if (remainingSeconds <= 1) {
                            netMonitor.stopTest();
                            if (countdownTimer != null) {
                                countdownTimer.cancel();
                            }
                            // The group reads the average speed and plays the finish animation,
                            // which ends in the result callback.
                            groupView.updateSpeed();
                        } else {
                            remainingSeconds--;
                            showRemaining(remainingSeconds);
                        }
                        break;
                }
            }

        };
        netMonitor = new SpeedTester(context);
    }

    private void showRemaining(int seconds) {
        String surplusTime = context.getString(R.string.string_surplus_timer, seconds);
        // Offsets 4 and 5 pick the coloured characters; the count shown is always 9 or less, so it
        // stays one digit long.
        timerText.setText(TextUtil.setColorSpan(surplusTime, getResources()
                .getColor(R.color.orange_f57505), 4, 5));
    }

    /**
     * 停止计时。
     */
    public final void stopDetect() {
        // Works whether or not a test is running; the group stops sampling, but nothing is
        // reported.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        netMonitor.stopTest();
        groupView.stopSampling();
    }

    /**
     * 启动计时。
     */
    public final void startDetect() {
        // Any earlier countdown is cancelled first, so repeated starts keep a single timer.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        remainingSeconds = 9;
        showRemaining(9);
        countdownTimer = new Timer();
        // First run after 1000 ms, then every 1000 ms.
        countdownTimer.schedule(new DetectSpeedTask(this), 1000, 1000);
        NetworkSpeedMonitor.getInstance().reset();
        // With a supported NetworkSpeedMonitor the group keeps reading its static speeds;
        // otherwise the tester is injected into the group, and stays injected for later runs.
        if (NetworkSpeedMonitor.isSupported()) {
            /** 启用底层网速监听器 */
            netMonitor.startTest(false);
        } else {
            /** 启用轮询网速监听器 */
            groupView.setMonitor(netMonitor);
            netMonitor.startTest(true);
        }

        groupView.startSampling();

    }

    /**
     * onClick calls this listener without a null check, so it has to be set before the cancel
     * button can be pressed.
     */
    public final void setFinishListener(SignalChangeListener finishListener) {
    	groupView.setFinishListener(finishListener);
    	this.finishListener = finishListener;
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                stopDetect();
                // A cancelled test is reported as speed 0 at level 0.
                finishListener.onSignalChanged(0, 0);
                break;

            default:
                break;

        }
    }

}
