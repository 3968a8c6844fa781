/*
 * A TextView that shows a string resource formatted with one argument, then adjusts it to the
 * view's width. Each setter stores the resource id and the argument, raises one pending flag
 * (ellipsize, fit or wrap) and sets the HTML text. That setText call, and later width changes, run
 * fitText, which rebuilds text from the stored resource and argument rather than from the current
 * text. fitText shrinks the font toward a minimum, then shortens the argument with "..." if the
 * text still overflows, then lets wrapText add a line break. Each flag is cleared once handled, so
 * each adjustment runs once per setter call.
 */
package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.drarivik.kwifi.logic.KWifiApplication;

import mianfei.wifi.zhushou.best.R;

public class FontFitTextView extends TextView {

    /**
     * Lower bound for shrinking, in pixels like getTextSize; setNeedLoginText raises it to 16 sp
     * converted to pixels.
     */
    private float minTextSize = 5;
    private int textResId = 0;
    private String text = null;
    private Context context = null;
    /**
     * Pending flags read by fitText and wrapText; while the width is 0 (before layout) they stay
     * set until onSizeChanged supplies a width.
     */
    private boolean needsEllipsize = false;
    private boolean needsFit = false;
    private boolean needsWrap = false;
    
    public FontFitTextView(Context context) {
        
        super(context);
        this.context = context;
    }
    
    public FontFitTextView(Context context, AttributeSet attrs) {
        
        super(context, attrs);
        this.context = context;
    }

    public final boolean setNoInternetText(String text) {
        
        // An empty or null argument returns false and leaves the text and flags untouched.
        boolean ret = !TextUtils.isEmpty(text);
        if (ret) {

            textResId = R.string.no_internet;
            this.text = text;
            needsEllipsize = true;
            setText(Html.fromHtml(context.getString(textResId, this.text)));
        }
        return ret;
    }
    
    public final boolean setNeedLoginText(String text) {
        
        boolean ret = !TextUtils.isEmpty(text);
        if (ret) {
            float density = KWifiApplication.getInstance().getResources().getDisplayMetrics().scaledDensity;
            // Converts 16 sp to pixels with rounding; at scaledDensity 2.0 this gives 32.5,
            // truncated to 32.
            minTextSize = (int) (16 * density + 0.5f);
            textResId = R.string.internet_need_login2;
            this.text = text;
            needsFit = true;
            setText(Html.fromHtml(context.getString(textResId, this.text)));
        }
        return ret;
    }
    
    public final boolean setMessage(int resId, String text) {
        
        // Requires a positive resource id and a non-empty argument; otherwise nothing changes and
        // false is returned.
        boolean ret = resId > 0 && !TextUtils.isEmpty(text);
        if (ret) {
            
            textResId = resId;
            this.text = text;
            needsWrap = true;
            setText(Html.fromHtml(context.getString(resId, this.text)));
        }
        return ret;
    }
    
    /**
     * width is the whole view width; padding is subtracted before it is compared with measured
     * text widths.
     */
    private void fitText(int width) {
        
        if (width > 0) {
            
            int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
            if (needsFit) {
                
                needsFit = false;
                
                // shrink the text size until the text fits
                float originalSize = getTextSize();
                TextPaint paint = getPaint();
                // Measures the plain text of the HTML, with tags removed, because that is what is
                // drawn.
                String shownText = Html.fromHtml(context.getString(textResId, this.text)).toString();
                float paintTextSize = originalSize;
                paint.setTextSize(paintTextSize);
                super.setEllipsize(null);
                
                // Shrinks one pixel per pass. For example, starting at 40 with a minimum of 32, it
                // stops at the first size where the text fits; if it reaches 32 first, it stays
                // there and sets needsEllipsize so the next branch shortens the argument.
                while (paintTextSize > minTextSize && paint.measureText(shownText) >= availableWidth) {
                    
                    paintTextSize--;
                    if (paintTextSize <= minTextSize) {
                        
                        paintTextSize = minTextSize;
                        needsEllipsize = true;
                        break;
                    }
                    paint.setTextSize(paintTextSize);
                }
                
                // This is the view's own paint, so the final size stays in effect for drawing.
                getPaint().setTextSize(paintTextSize);
                
                // do ellipsize
            }
            if (needsEllipsize) {
                
                needsEllipsize = false;
                
                TextPaint paint = getPaint();
                String shownText = Html.fromHtml(context.getString(textResId, this.text)).toString();
                String ellipText = text;
                int index = 0;
                // Each pass drops one more trailing char of the original argument, adds "...", and
                // re-measures the whole formatted line. It stops once the line fits or the
                // shortened argument, "..." included, is 8 chars or fewer. For example, a 12-char
                // argument becomes 11 chars plus "..." (14), then 10 plus "...".
                while (ellipText.length() > 8 && paint.measureText(shownText) >= availableWidth) {
                    ellipText = text.substring(0, text.length() - ++index) + "...";
                    shownText = Html.fromHtml(context.getString(textResId, ellipText)).toString();
                }
                // This setText re-enters fitText through onTextChanged; the flags were cleared
                // first, so the nested call does no repeated work.
                setText(Html.fromHtml(context.getString(textResId, ellipText)));
            }
            
            // do concatenation
            wrapText(availableWidth);
        }
    }
    
    /**
     * width has already had padding removed by fitText.
     */
    private void wrapText(int width) {
			
        if (needsWrap) {
            
            needsWrap = false;
            
            TextPaint paint = getPaint();
            String str = Html.fromHtml(context.getString(textResId, this.text)).toString();
            String lineBreak = "";
            
            // When the full formatted line would overflow, a line break follows the argument and
            // the view switches to multi-line.
            if (paint.measureText(str) >= width) {
                
                // A line break goes after the argument, and the view switches to multi-line with
                // 1.2 line spacing.
                lineBreak = "<br>";
                
                setSingleLine(false);
                setLineSpacing(0f, 1.2f);
            }
            
            String ellipText = text;
            int index = 0;
            // Measures the argument alone and shortens it the same way as the ellipsis loop in
            // fitText; the line break is added after it, so it is never cut.
            while (ellipText.length() > 8 && paint.measureText(ellipText) >= width) {
                ellipText = text.substring(0, text.length() - ++index) + "...";
            }
            setText(Html.fromHtml(context.getString(textResId, ellipText + lineBreak)));
        }
    }

    /**
     * Every text change, including the setters' own setText calls, re-runs fitText, which acts
     * only on raised flags.
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start,
        final int before, final int after) {
        
        fitText(getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        
        // Only width affects fitting, so height-only changes are ignored.
        if (w != oldw) {
            fitText(w);
        }
    }
}
