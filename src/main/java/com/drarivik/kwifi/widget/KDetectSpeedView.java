/*
 * Draws a speed gauge from bitmaps and a gradient arc, scaled to the screen width, whose needle
 * and arc follow progress in degrees from 0 to 270. A speed in KB becomes a target angle through
 * speedToAngle. resetAnimation, startSpeedAnimation and playFinishAnimation each start a worker
 * thread that receives this view, and the shared state lives in package-visible fields such as
 * progress, drawState and fadeStep. onDraw picks its picture by drawState: 0 fades in the dial, 2
 * sweeps a glow to the final angle, and any other value shows the live arc, needle and KB/s text.
 * As angles cross band edges the view reports to its WifiStateListener, which onDraw needs before
 * the first frame.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.drarivik.kwifi.utils.DensityUtils;
import com.drarivik.kwifi.utils.PhoneInfoUtils;

import mianfei.wifi.zhushou.best.R;

/**
 * 一个仪表盘显示速度的View
 */
public class KDetectSpeedView extends View {
    private float fraction = 0;

    /**
     * Built once after the first layout, centred on arcRect; until then arcPaint draws with its
     * plain colour.
     */
    Shader sweepShader = null;
    private Point center;
    /**
     * Unscaled size of ringBg, set in updateBounds; getScaledWidth and getScaledHeight multiply it
     * by scale.
     */
    private Rect bounds = new Rect();
    /**
     * Milliseconds between frames; reset to 30 whenever an animation starts.
     */
    int frameDelay = 30;
    /**
     * Selects the onDraw branch: 0 intro, 1 live, 2 result sweep, and any other value, including
     * the 4 set after the result, draws live again.
     */
    int drawState;
    private Bitmap ringBg; // 外圈的线
    private Bitmap grayArc; // 灰色底
    private Bitmap orangeArc;

    // 光点，画在大圈上面
    private Bitmap pointer;
    private Bitmap glow;

    /**
     * While true, startSpeedAnimation returns at once and starts no new thread.
     */
    boolean animating;

    private Paint arcPaint;

    private Paint highlightPaint;

    private Paint strokePaint;
    private Paint ringPaint; // 画大圈的paint
    /**
     * Holds the target angle from speedToAngle, in degrees.
     */
    float targetSpeed;
    /**
     * When true, the text shows speedValue directly instead of a figure derived from progress.
     */
    boolean instantMode;
    /**
     * Glow rotation in degrees during the result sweep, stepped by playResultAnimation.
     */
    int angleOffset;
    /**
     * Subtracted from the arc's sweep in drawSweep; resetAnimation puts it back to 0.
     */
    int sweepOffset;
    /**
     * Intro step: alpha is 25 per step and the pointer turns one degree per step.
     */
    int fadeStep = 0;
    private float textMargin;
    private Context context;
    /**
     * When true, drawSpeedText caps the shown figure at speedValue.
     */
    boolean clampToTarget = true;
    int speedValue;

    private PaintFlagsDrawFilter drawFilter;
    private Matrix rotationMatrix;

    /**
     * Current needle angle in degrees, 0 at the start of the arc; getAngle clamps negatives to 0.
     */
    int progress;

    WifiStateListener stateListener;

    /** 表示停止了接收信号，不再扫描。 */
    boolean stopped;

    /**
     * 进度前进两度
     */
    static int advanceProgress(KDetectSpeedView view) {
        // Returns the value after adding 2.
        return view.progress += 2;
    }

    /**
     * 按最终速度点亮图标，并让高光转到当前角度，结束后通知显示结果
     */
    static void playResultAnimation(KDetectSpeedView view) {
        // Sleeps in 20 ms steps on the calling thread, so it must run off the UI thread; that is
        // why it redraws with postInvalidate.
        view.drawState = 2;
        view.angleOffset = 0;
        int angle = (int) view.targetSpeed;
        // Bands by target angle: 200 and up lights level 3, 140 to 199 level 2, 70 to 139 level 1,
        // and 2 to 69 level 0; below 2 no icon is lit. E.g. 100 KB maps to about 133 degrees,
        // which is level 1.
        if (angle >= 200) {
            view.stateListener.onSpeedChanged(3);
        } else if (angle >= 140) {
            view.stateListener.onSpeedChanged(2);
        } else if (angle >= 70) {
            view.stateListener.onSpeedChanged(1);
        } else if (angle >= 2) {
            view.stateListener.onSpeedChanged(0);
        }
        // Steps the glow 5 degrees every 20 ms until angleOffset passes the needle angle; at 100
        // degrees it stops after 21 steps, at 105, then sets drawState 4 and reports signal 2.
        while (true) {
            sleepQuietly(20);
            if (view.angleOffset > view.getAngle()) {
                view.postInvalidate();
                view.drawState = 4;
                view.stateListener.onSignalChanged(2);
                return;
            }
            view.angleOffset += 5;
            view.postInvalidate();
        }
    }

    public KDetectSpeedView(Context context) {
        super(context);
        initDrawing();
        loadResources();
    }

    public KDetectSpeedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDrawing();
        loadResources();
    }

    public KDetectSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        initDrawing();
        loadResources();
    }

    /**
     * bounds is empty until updateBounds runs on the first global layout, so before that this
     * returns 0.
     */
    public final int getScaledWidth() {
        return (int) (bounds.width() * scale);
    }

    public final int getScaledHeight() {
        return (int) (bounds.height() * scale);
    }

    /** 将所有要使用的图片资源先加载好 */
    private void loadResources() {
        pointer = BitmapFactory.decodeResource(getResources(), R.drawable.nsm_point);
        orangeArc = BitmapFactory.decodeResource(getResources(), R.drawable.nsm_orange_arc);
        ringBg = BitmapFactory.decodeResource(getResources(), R.drawable.nsm_ring_bg);
        grayArc = BitmapFactory.decodeResource(getResources(), R.drawable.nsm_gray_arc);
        glow = BitmapFactory.decodeResource(getResources(), R.drawable.nsm_linght);

        strokePaint = new Paint();
        strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.parseColor("#ffe566"));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        ringPaint = new Paint();
        ringPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setColor(Color.parseColor("#ffe566"));
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        center = new Point();
        // Turns antialiasing and bitmap filtering on for every draw on the canvas it is set on.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Runs once: after the first layout it sizes bounds and arcRect, builds the gradient
        // around arcRect's centre, then unregisters itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public final void onGlobalLayout() {
                updateBounds();
                sweepShader = new SweepGradient(arcRect.centerX(), arcRect.centerY(),
                        new int[] {
                                Color.parseColor("#ffd100"), Color.parseColor("#ff5a00"),
                                Color.parseColor("#ffd100")
                        }, null);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /** 绘制圆弧所用的矩形区域 */
    RectF arcRect;

    final void updateBounds() {
        bounds.left = 0;
        bounds.right = ringBg.getWidth();
        bounds.top = 0;
        bounds.bottom = ringBg.getHeight();

        // Inset is 35% of the ring's radius, plus 10 px on screens 320 wide or less; e.g. a 400 px
        // ring gives 70, so arcRect spans 70 to 330.
        int padding = (int) (bounds.width() / 2 * 0.35);
        if (PhoneInfoUtils.getScreenWidth() <= 320) {
            padding += 10;
        }
        arcRect = new RectF(bounds);
        arcRect.left += padding;
        arcRect.right -= padding;
        arcRect.top += padding;
        arcRect.bottom -= padding;
    }

    /**
     * 播放数字变化动画。
     * 
     * @param toSpeedInKB
     *            KB为单位的速度值
     */
    public final void startSpeedAnimation(int toSpeedInKB) {
        if (!animating) {
            animating = true;
            // The target is stored as an angle, while speedValue keeps the KB figure the text is
            // capped at.
            targetSpeed = speedToAngle(toSpeedInKB);
            speedValue = toSpeedInKB;
            frameDelay = 30;
            // Clamping applies only when moving up; if progress is already past the target, the
            // text may show figures above speedValue while the needle comes down.
            clampToTarget = progress <= targetSpeed;
            SpeedSettleThread settle = new SpeedSettleThread(this);
            settle.updateTarget(targetSpeed);
            settle.start();
        }
    }

    /**
     * 显示测速完成时的状态
     * 
     * @param speedInKB
     *            KB为单位的速度值
     */
    public final void playFinishAnimation(int speedInKB) {
        // instantMode makes the text show speedInKB at once, whatever progress is.
        instantMode = true;
        speedValue = speedInKB;
        new SpeedCountThread(this, speedValue).start();
    }

    public final void markStopped() {
        stopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int saveCount = canvas.save();
        // Everything is drawn in the bitmaps' unscaled space, and scale shrinks it to the size
        // getScaledWidth reports.
        canvas.scale(scale, scale);
        canvas.setDrawFilter(drawFilter);
        switch (drawState) {
            case 0:
                // Alpha grows by 25 per fadeStep, e.g. step 10 gives 250, and the same value fades
                // all four icons through the listener.
                final int currentAlpha = 25 * fadeStep;
                strokePaint.setAlpha(currentAlpha);
                stateListener.onConnectionChanged(false, 0, currentAlpha);
                stateListener.onConnectionChanged(false, 1, currentAlpha);
                stateListener.onConnectionChanged(false, 2, currentAlpha);
                stateListener.onConnectionChanged(false, 3, currentAlpha);
                rotationMatrix.reset();
                // The pointer starts at -137 degrees and turns one degree per fadeStep about its
                // own centre.
                rotationMatrix.postRotate(fadeStep - 137f, pointer.getWidth() / 2,
                        pointer.getHeight() / 2);
                rotationMatrix.postTranslate(bounds.centerX() - pointer.getWidth() / 2,
                        bounds.centerY() - pointer.getHeight() / 2);
                // 依次画灰色圆弧、外圈、橙色圆弧和指针
                canvas.drawBitmap(grayArc, 0, 0, ringPaint);
                canvas.drawBitmap(ringBg, 0, 0, ringPaint);
                canvas.drawBitmap(orangeArc, 0, 0, strokePaint);
                canvas.drawBitmap(pointer, rotationMatrix, ringPaint);
                break;

            case 1:
                drawSweep(canvas);
                drawPointer(canvas);
                drawSpeedText(canvas);
                break;

            case 2:
                // The arc is drawn to the full current angle while the glow rotates from the arc's
                // start toward it.
                arcPaint.setShader(sweepShader);
                canvas.drawBitmap(grayArc, 0, 0, ringPaint);
                // Canvas angles run clockwise from the positive x axis, so 132 degrees starts the
                // arc at the lower left and a sweep of up to 270 ends at the lower right.
                canvas.drawArc(arcRect, 132f, getAngle(), false, arcPaint);
                rotationMatrix.reset();
                rotationMatrix.postRotate(angleOffset - 137f, glow.getWidth() / 2,
                        glow.getHeight() / 2);
                rotationMatrix.postTranslate(bounds.centerX() - glow.getWidth() / 2,
                        bounds.centerY() - glow.getHeight() / 2);
                canvas.drawBitmap(glow, rotationMatrix, ringPaint);
                canvas.drawBitmap(ringBg, 0, 0, ringPaint);
                drawPointer(canvas);
                drawSpeedText(canvas);
                break;

            default:
                drawSweep(canvas);
                drawPointer(canvas);
                drawSpeedText(canvas);
                break;
        }

        // Undoes the scale and draw filter so the next frame starts from a clean canvas state.
        canvas.restoreToCount(saveCount);
    }

    /**
     * 根据角度改变图标状态
     */
    final void updateStateForSpeed(int angle) {
        // Each band edge matches a two-degree window, so a needle moving two degrees per
        // advanceProgress step hits each edge once, whether progress is even or odd.
        switch (angle) {
            case 2:
            case 3:
                stateListener.onStateChanged(0);
                break;

            case 70:
            case 71:
                stateListener.onStateChanged(1);
                break;

            case 140:
            case 141:
                stateListener.onStateChanged(2);
                break;

            case 200:
            case 201:
                stateListener.onStateChanged(3);
                break;
        }
    }

    /**
     * 根据角度改变图标的透明度
     */
    final void updateIconAlpha(int angle) {
        // Only the first matching band calls back, at full alpha, for the icon one level above the
        // band; e.g. 100 degrees brightens level 2, and angles over 200 send nothing.
        if (angle <= 70) {
            stateListener.onConnectionChanged(angle <= 70, 1, 255);
        } else if (angle <= 140) {
            stateListener.onConnectionChanged(angle <= 140, 2,
                    255);
        } else if (angle <= 200) {
            stateListener.onConnectionChanged(angle <= 200,
                    3, 255);
        }
    }

    /**
     * 画转动的指针
     */
    private void drawPointer(Canvas canvas) {
        // Rotation is progress minus 137 degrees, e.g. 100 gives -37, about the bitmap's centre,
        // which is then moved onto the ring's centre.
        int angle = getAngle();
        rotationMatrix.reset();
        if (angle < 0) {
            angle = -137;
        } else {
            angle -= 137;
        }
        rotationMatrix.postRotate(angle, pointer.getWidth() / 2,
                pointer.getHeight() / 2);
        rotationMatrix.postTranslate(bounds.centerX() - pointer.getWidth() / 2,
                bounds.centerY() - pointer.getHeight() / 2);
        canvas.setDrawFilter(drawFilter);
        /** 透明度 */
        strokePaint.setAlpha(255);
        canvas.drawBitmap(pointer, rotationMatrix, strokePaint);
    }

    /**
     * 画圆弧进度
     */
    private void drawSweep(Canvas canvas) {
        int sweepAngle = getAngle();
        arcPaint.setShader(sweepShader);
        canvas.drawBitmap(grayArc, 0, 0, ringPaint);
        // The sweep is the needle angle less sweepOffset, from the same 132-degree start as the
        // result arc.
        canvas.drawArc(arcRect, 132f, sweepAngle - sweepOffset, false, arcPaint);
        canvas.drawBitmap(ringBg, 0, 0, ringPaint);
    }

    /**
     * 绘制显示的速度过程中的速度
     */
    private void drawSpeedText(Canvas canvas) {
        // Up to 200 degrees the shown KB figure is 150/200 per degree, so 100 gives 75. From 200
        // to 270 it adds 14.566667 per degree on top of 150, so 230 gives 587.
        int degrees = progress;
        float speed = 0;
        // 由角度换算要显示的速度
        if (degrees <= 200) {
            speed = degrees / 200f * 150f;
        } else if (degrees <= 270) {
            int degreesOver200 = degrees - 200;
            speed = degreesOver200 * 14.566667f + 150f;
        }
        if (speed <= 0) {
            speed = 0;
        }
        if (instantMode) {
            speed = speedValue;
        }
        // E.g. progress 230 gives 587, but with speedValue 300 and clampToTarget set the text
        // shows 300.
        if (speed > speedValue && clampToTarget) {
            speed = speedValue;
        }
        int showSpeed = (int) (instantMode ? speedValue : speed);
        String speedText = showSpeed + "";
        strokePaint.setTextSize(DensityUtils.dp2px(getContext(), 40));
        strokePaint.setColor(Color.parseColor("#7a7a7b"));
        strokePaint.setAlpha(255);
        float speedWidth = strokePaint.measureText(speedText);
        // The baseline sits textMargin dp below the ring's unscaled bottom, and the canvas scale
        // then applies to it as well.
        int baselineY = bounds.bottom
                + DensityUtils.dp2px(getContext(), textMargin);
        // The number is centred on center.x using a width measured without the trailing space, and
        // the unit is drawn right after it at 25 dp.
        canvas.drawText(showSpeed + " ", center.x - speedWidth / 2, baselineY, strokePaint);
        strokePaint.setTextSize(DensityUtils.dp2px(getContext(), 25));
        canvas.drawText("K/s", speedWidth + (center.x - speedWidth / 2), baselineY, strokePaint);
    }

    /**
     * 把KB为单位的速度换算成仪表盘的角度
     */
    static float speedToAngle(int speedInKB) {
        float angle = 0;
        // Zero or negative gives 1 degree; up to 150 KB it is 4/3 degree per KB, so 150 gives
        // about 200. Above that it is 200 plus 0.06864989 per KB, capped at 270; e.g. 500 KB gives
        // about 234.3, and 1020 KB or more gives 270.
        if (speedInKB <= 0) {
            angle = 1;
        } else if (speedInKB <= 150) {
            angle = 1.333333333f * speedInKB;
        } else if (speedInKB >= 1024 * 1024 || (angle = 200 + 0.06864989f * speedInKB) >= 270) {
            angle = 270;
        }
        return angle;
    }

    /**
     * 返回重新整理后的Degree角度
     */
    final int getAngle() {
        // Also writes the clamp back, so a negative progress becomes 0 for every later reader.
        if (progress <= 0) {
            progress = 0;
        }
        return progress;
    }

    /**
     * Interruption is printed and swallowed, which leaves the interrupt flag cleared, so the
     * caller's loop keeps going.
     */
    static void sleepQuietly(long delayMills) {
        try {
            Thread.sleep(delayMills);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void initDrawing() {

        // Both arc paints use a 50 px stroke with an inner blur of radius 8.
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(50);
        arcPaint.setColor(0xFF81CCD6);

        BlurMaskFilter filter = new BlurMaskFilter(8f, BlurMaskFilter.Blur.INNER);
        arcPaint.setMaskFilter(filter);

        highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(50);
        highlightPaint.setColor(Color.parseColor("#fffd3f")); // 黄色
        highlightPaint.setMaskFilter(filter);
        rotationMatrix = new Matrix();

        // Only exact widths match; any width not listed gets a 50 dp text margin.
        switch (PhoneInfoUtils.getScreenWidth()) {
            case 320:
                textMargin = 15; // dp 文字底部离参考圈的大小
                break;
            case 480:
                textMargin = 30; // dp
                break;
            case 540:
                textMargin = 40; // dp
                break;
            case 640:
                textMargin = 30; // dp
                break;
            case 720:
                textMargin = 50; // dp
                break;
            case 1080:
                textMargin = 70; // dp
                break;
            default:
                textMargin = 50; // dp
                break;
        }

        // 按屏幕宽度设置缩放比例
        switch (PhoneInfoUtils.getScreenWidth()) {
            case 320:
                scale = 0.8f;
                break;

            case 480:
                scale = 0.8f;
                break;

            case 540:
                scale = 0.8f;
                break;

            case 640:
                scale = 0.8f;
                break;

            case 720:
                scale = 1f;
                break;

            case 1080:
                if (PhoneInfoUtils.getScreenHeight() >= 1800) {
                    scale = 1f;
                } else {
                    scale = 0.9f;
                }
                break;

            default:
                scale = 1f;
                break;
        }
    }

    /**
     * Factor applied to the canvas in onDraw and to the sizes getScaledWidth and getScaledHeight
     * report.
     */
    private float scale;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // center is in view pixels, and drawSpeedText uses its x to centre the figure.
        center.x = w / 2;
        center.y = h / 2;
    }

    /**
     * Has to be set before the first onDraw, which calls the listener without a null check in the
     * intro state.
     */
    public final void setStateListener(WifiStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 重置状态并重新开始扫描动画
     */
    public final void resetAnimation() {
        // Resets stopped, instantMode, sweepOffset, progress and frameDelay, then starts a fresh
        // SweepThread; fields such as drawState, fadeStep and animating keep their values.
        stopped = false;
        instantMode = false;
        sweepOffset = 0;
        progress = 0;
        frameDelay = 30;
        new SweepThread(this).start();
    }
}
