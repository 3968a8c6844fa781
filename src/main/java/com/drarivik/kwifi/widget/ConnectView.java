/*
 * Draws an animated connection progress bar: a grey track, a stretched bar bitmap up to the
 * current progress, a head bitmap just ahead of it and, past one third of the width, a sweeping
 * highlight. The animation drives itself: each onDraw advances progress by speed and invalidates
 * again while running, and a Handler adds early redraws and the delayed hide. start resets and
 * runs the bar, which creeps and stalls near the end. finish then raises the speed so the bar
 * reaches the full width, waits 500 ms, hides itself and calls the finish listener.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.drarivik.kwifi.utils.PhoneInfoUtils;

import mianfei.wifi.zhushou.best.R;

/**
 * 连接进度自定义View
 */
public class ConnectView extends ImageView {

	/**
	 * 进度条主体的高度
	 */
	int barHeight;
	/**
	 * 进度条头部相对当前进度的偏移
	 */
	private static final int OFFSET = 20;
	/**
	 * 进度条默认移动速率
	 */
	private float speed = 5F;
	/**
	 * 处理起始阶段的重绘以及完成后的隐藏
	 */
	Handler handler;

	private Paint paint;
	private Bitmap lightBitmap;// 两端的动画闪烁
	private Bitmap headBitmap;// 进度条头部图像
	private Bitmap backgroundBitmap;// 进度条本身

	private Rect headRect = new Rect();
	private Rect backgroundRect = new Rect();
	private Rect headDrawRect = new Rect();
	private Rect backgroundDrawRect = new Rect();

	/**
	 * 当前进度
	 */
	int progress = 0;
	/**
	 * 两端闪烁动画的移动大小
	 */
	private int lightOffset = 0;
	/**
	 * 当前view的宽度
	 */
	int viewWidth = 0;
	private boolean finishRequested = false;// 是否已经请求完成
	/**
	 * 进度条是否正在运行中
	 */
	private boolean running = false;

	ActionCallback finishListener;// 进度条完成之后的操作

	public ConnectView(Context context) {
		super(context);
		init();
	}
	
	public ConnectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ConnectView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){

		paint = new Paint();
		paint.setColor(Color.parseColor("#ffe9a6"));
		paint.setAntiAlias(true);

		lightBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.progressbarlight);
		headBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.progressbarhead);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.progress_bg);

		barHeight = headBitmap.getHeight();

		headRect.left = 0;
		headRect.top = 0;
		headRect.right = headBitmap.getWidth();
		headRect.bottom = headBitmap.getHeight();

		backgroundRect.left = 0;
		backgroundRect.top = 0;
		backgroundRect.right = backgroundBitmap.getWidth();
		backgroundRect.bottom = backgroundBitmap.getHeight();

		backgroundDrawRect.left = 0;
		backgroundDrawRect.bottom = backgroundBitmap.getHeight();
		backgroundDrawRect.top = 0;

		headDrawRect.left = 0;
		headDrawRect.top = 0;
		headDrawRect.right = 0;
		headDrawRect.bottom = headBitmap.getHeight();

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						viewWidth = getMeasuredWidth();
					}
				});

		// A Handler built without a Looper binds to the thread that creates the view. Message 0
		// hides the view and runs the listener; message 1 keeps redrawing with no delay until
		// progress reaches OFFSET.
		handler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 0: {
						setVisibility(View.GONE);
						finishListener.onAction();
					}
					break;
					case 1: {
						if (progress < OFFSET) {
							postInvalidate();
							handler.sendEmptyMessageDelayed(1, 0);
						}
					}
					break;
				}
			}
		};
	}

	/**
	 * 开始移动进度
	 */
	public final void start() {
		reset();
		running = true;
		finishRequested = false;
		postInvalidate();
		handler.sendEmptyMessageDelayed(1, 1);
	}

	/**
	 * 闪到结尾动画
	 */
	public final void finish() {
		// Integer division sets a step that covers the remaining width in about five frames. For
		// example, a width of 1080 and a progress of 900 give a speed of 36.
		speed = (viewWidth - progress) / 5;
		finishRequested = true;
	}

	/**
	 * 进度条变量重新初始化重置
	 */
	public final void reset() {
		speed = 5F;
		progress = 0;
		// The screen width serves until the global layout listener replaces it with the measured
		// width.
		viewWidth = PhoneInfoUtils.getScreenWidth();
		finishRequested = false;
		running = false;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		paint.setColor(Color.parseColor("#f7f7f7"));
		canvas.drawRect(0, barHeight / 2, viewWidth,
				barHeight, paint);
		paint.setColor(Color.parseColor("#d9d9d9"));
		canvas.drawLine(OFFSET, barHeight / 2, viewWidth,
				barHeight / 2, paint);

		backgroundDrawRect.right = progress;

		headDrawRect.right = progress + OFFSET;
		headDrawRect.left = headDrawRect.right - headBitmap.getWidth();

		canvas.drawBitmap(backgroundBitmap, backgroundRect, backgroundDrawRect,
				null);
		canvas.drawBitmap(headBitmap, headRect, headDrawRect, null);

		// /画两边闪烁
		if (progress >= viewWidth / 3) {
			// The highlight starts off to the left and moves 10 px per frame until its right edge
			// reaches the progress, then wraps back.
			if (lightOffset + lightBitmap.getWidth() >= progress) {
				lightOffset = -lightBitmap.getWidth();
			} else {
				lightOffset += 10;

			}
			canvas.drawBitmap(lightBitmap, lightOffset, 0, null);
		}

		// /处理移动
		if (running && viewWidth != 0) {
			if (!finishRequested) {
				// Before finish, speed stays at 5 up to 80% of the width, then has a one-in-five
				// chance each frame of a 1 px step, and stops past 96%. For a width of 1000,
				// stalling begins above 800 and the halt comes above 960.
				if (progress > (int)(viewWidth * 0.96F)) {
					speed = 0F;
				} else if (progress > (int)(viewWidth * 0.8F)){
					speed = Math.random() > 0.2F ? 0F : 1F;
				}
			}
			// Compound assignment truncates the float sum back into the int progress.
			progress += speed;
			if (finishRequested && progress < viewWidth) {
				invalidate();
			} else {
				invalidate();
				// Once the bar reaches the width after finish, running is cleared, so the delayed
				// hide is scheduled only once.
				if (finishListener != null && finishRequested) {
					running = false;
					handler.sendMessageDelayed(handler.obtainMessage(0), 500); // 停留500毫秒再消失
				}
			}
		}

		super.onDraw(canvas);
	}

	public final void setFinishListener(final ActionCallback finishListener) {
		this.finishListener = finishListener;
	}

	public final int getBarHeight() {
		return barHeight;
	}
}
