/*
 * Draws each child through its own offscreen layer at one shared opacity, from 0 for transparent
 * to 255 for opaque. At 255 no layer is made and children draw directly.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class AlphaLinearLayout extends LinearLayout {
	int layerAlpha = 255;

	public AlphaLinearLayout(Context context) {
		super(context);
	}

	public AlphaLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AlphaLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The value is only stored and nothing is redrawn, so callers invalidate afterwards to see the
	 * change.
	 */
	public final void setLayerAlpha(int alpha) {
		this.layerAlpha = alpha;
	}
	
	public final int getLayerAlpha() {
	  return layerAlpha;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (layerAlpha == 255) {
			return super.drawChild(canvas, child, drawingTime);
		}else {
			// Each child gets its own saved layer, and restore composites that layer back at
			// layerAlpha.
			canvas.saveLayerAlpha(null, layerAlpha, Canvas.ALL_SAVE_FLAG);
			boolean result = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
			return result;
		}
	}
}
