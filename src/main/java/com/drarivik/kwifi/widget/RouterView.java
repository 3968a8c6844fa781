/*
 * Animates a router icon at the view's centre with three stroked rings that grow from the icon's
 * edge toward half the smaller padded side and fade as they grow, with a phone bitmap to its right
 * and two heart bitmaps above. Geometry is computed once on the first global layout, and before
 * that all radii and the centre are 0. Each onDraw advances the rings by 3 pixels and calls
 * invalidate, so drawing repeats frame after frame.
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
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.drarivik.kwifi.utils.DensityUtils;

import mianfei.wifi.zhushou.best.R;

public class RouterView extends View {
	int maxRadius, iconRadius;
	int ring1Radius, ring2Radius, ring3Radius;
	private Paint paint;
	Point center;
	private Point secondaryCenter;
	Matrix heartMatrixLeft, heartMatrixRight;
	float alphaStep;
	Bitmap routerBitmap;
	private Bitmap phoneBitmap;
	private Bitmap heartBitmap;
	private RectF phoneRect = new RectF();

	public RouterView(Context context) {
		super(context);
		init();
	}

	public RouterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RouterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		routerBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.router);
		phoneBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.phone);
		heartBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.heart);

		paint = new Paint();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.parseColor("#ffe597"));
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(DensityUtils.dp2px(getContext(), 2.0f));

		center = new Point();
		secondaryCenter = new Point();
		heartMatrixLeft = new Matrix();
		heartMatrixRight = new Matrix();

		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						int paddingLeft = getPaddingLeft();
						int paddingTop = getPaddingTop();
						int paddingRight = getPaddingRight();
						int paddingBottom = getPaddingBottom();
						int maxWidth = getWidth() - paddingLeft - paddingRight;
						int maxHeight = getHeight() - paddingTop
								- paddingBottom;
						int max = Math.min(maxHeight, maxWidth);

						iconRadius = routerBitmap.getWidth() / 2;
						maxRadius = max / 2;
						ring1Radius = ring2Radius = ring3Radius = iconRadius;
						center.x = getWidth() / 2;
						center.y = getHeight() / 2;
						// Alpha falls linearly from 255 at the icon's edge to 35 at maxRadius.
						// With iconRadius 50 and maxRadius 160 the step is 2.0, and a ring at 105
						// gets 255 - 2 × 55 = 145.
						alphaStep = 220.0f / (maxRadius - iconRadius);

						// The left heart is scaled to 60 percent and tilted 15 degrees, and the
						// right one stays full size and tilts the other way.
						heartMatrixLeft.setScale(0.6f, 0.6f);
						heartMatrixLeft.postRotate(15);
						heartMatrixLeft.postTranslate(center.x - 5, center.y
								- iconRadius * 0.8f);

						heartMatrixRight.setRotate(-15);
						heartMatrixRight.postTranslate(
								center.x + iconRadius * 0.6f, center.y
										- iconRadius);

						// Removing the listener fixes the geometry at the first layout's size.
						getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				});
	}

	private int alphaFor(int radius) {
		return (int) (255 - alphaStep * (radius - iconRadius));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		paint.setAlpha(alphaFor(ring1Radius));
		canvas.drawCircle(center.x, center.y, ring1Radius, paint);
		ring1Radius += 3;

		// Ring 2 starts once ring 1 has covered a third of the span (86 with the numbers above)
		// and then keeps going because its radius stays above iconRadius; ring 3 follows ring 2
		// the same way.
		if ((ring1Radius >= (iconRadius + (maxRadius - iconRadius) / 3))
				|| ring2Radius > iconRadius) {
			paint.setAlpha(alphaFor(ring2Radius));
			canvas.drawCircle(center.x, center.y, ring2Radius, paint);
			ring2Radius += 3;
		}
		if ((ring2Radius >= (iconRadius + (maxRadius - iconRadius) / 3))
				|| ring3Radius > iconRadius) {
			paint.setAlpha(alphaFor(ring3Radius));
			canvas.drawCircle(center.x, center.y, ring3Radius, paint);
			ring3Radius += 3;
		}

		canvas.drawBitmap(routerBitmap, center.x - iconRadius,
				center.y - iconRadius, null);

		// The phone sits against the icon's right edge, centred vertically, at its own size.
		phoneRect.left = center.x + iconRadius;
		phoneRect.right = phoneRect.left + phoneBitmap.getWidth();
		phoneRect.top = center.y - phoneBitmap.getHeight() / 2;
		phoneRect.bottom = center.y + phoneBitmap.getHeight() / 2;
		canvas.drawBitmap(phoneBitmap, null, phoneRect, null);
		canvas.drawBitmap(heartBitmap, heartMatrixLeft, null);
		canvas.drawBitmap(heartBitmap, heartMatrixRight, null);

		// Rings past maxRadius restart just outside the icon at iconRadius + 1, so the
		// started-ring tests above stay true.
		if (ring1Radius > maxRadius)
			ring1Radius = iconRadius + 1;
		if (ring2Radius > maxRadius)
			ring2Radius = iconRadius + 1;
		if (ring3Radius > maxRadius)
			ring3Radius = iconRadius + 1;

		invalidate();
	}
}
