/*
 * Draws a two-frame icon in one of three modes chosen by flags. While rotating it draws one frame
 * through the shared matrix. While fading it draws the second frame once at a fixed offset and
 * again through the matrix with the paint. Otherwise it draws the first frame under a second layer
 * whose alpha comes from the paint. runAnimation sets a flag and starts a worker thread that is
 * given this view, and only the three-argument constructor creates the paint, matrix, bitmaps and
 * viewCenter that onDraw and the getters use.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.util.log.Logger;

/**
 * 图标动画层
 */
public class KIconImageView extends View{
	IconShakeThread rotateThread;
	IconPulseThread fadeThread;
	/**
	 * onDraw reads these flags to pick its drawing mode, and it checks rotating first.
	 */
	boolean rotating,fading;
	
	Matrix matrix;
	Paint paint;
	boolean useFirstFrame;
	private Bitmap frames[];
	Point frameCenter;
	
	public KIconImageView(Context context,int drawableNormal,int drawableClick) {
		super(context);

		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#ffe566"));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		viewCenter = new Point();
		matrix = new Matrix();
		
		frames = new Bitmap[2];
		frameCenter = new Point();
		frames[0] = BitmapFactory.decodeResource(getResources(), drawableNormal);
		frames[1] = BitmapFactory.decodeResource(getResources(), drawableClick);

		frameCenter.x = frames[0].getWidth()/2;
		frameCenter.y = frames[0].getHeight()/2;
	}

	public KIconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(rotating){
			Bitmap frame = frames[1];
			if(useFirstFrame)
				frame = frames[0];
			canvas.drawBitmap(frame,matrix,paint);
		}else if (fading){// 正在淡入淡出
			Bitmap base = frames[1];
			// Fixed draws use half of viewCenter, which is a quarter of the view size, so a 200 by
			// 120 view puts the bitmap's corner at (50, 30).
			canvas.drawBitmap(base, viewCenter.x / 2, viewCenter.y / 2, null);
			canvas.drawBitmap(base, matrix, paint);
		}else{// 常规状态
			Bitmap base = frames[0];
			canvas.drawBitmap(base, viewCenter.x / 2, viewCenter.y / 2, null);
			
			Bitmap overlay = frames[1];
			if(useFirstFrame)
				overlay = frames[0];
			canvas.drawBitmap(overlay,viewCenter.x/2,viewCenter.y/2,paint);
		}
	}
	
	final void runAnimation(boolean isFade){
		if(isFade){//fade
			fading = true;
			fadeThread = new IconPulseThread(this);
			fadeThread.start();
		}else{// rotate
			// A rotate request that arrives while a fade is running is ignored.
			if(fading){
				
			}else {
				// Resetting the matrix makes the rotation start from the untransformed frame.
				matrix.reset();
				rotating = true;
				rotateThread = new IconShakeThread(this);
				rotateThread.start();
			}
			
		}
	}
	/**
	 * The interruption is printed and swallowed, and Thread.sleep clears the interrupted status
	 * when it throws, so callers cannot see it.
	 */
	final static void sleepQuietly(long time){
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public final void setAlphaState(boolean isNormal,int alpha){
		paint.setAlpha(alpha);
		useFirstFrame = isNormal;
		// A redraw is requested only when no animation is running, and postInvalidate may be
		// called from a non-UI thread.
		if(fading||rotating){
			Logger.error("KIconImageView", "______draw fail");
		}else{
			postInvalidate();
		}
	}

	public final int getIconWidth(){
		return frames[0].getWidth();
	}
	public final int getIconHeight(){
		return frames[0].getHeight();
	}
//	========================LAYOUT=======================
	Point viewCenter;
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewCenter.x = w/2;
		viewCenter.y = h/2;
	}
}
