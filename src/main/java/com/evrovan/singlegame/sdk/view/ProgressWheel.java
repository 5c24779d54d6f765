/*
 * Paints two stroked arcs on the same oval, which is inset by the padding and by half the stroke
 * width: first a full circle in the rim colour, then the progress arc on top. setProgress clamps
 * the value and incrementProgress wraps it; both invalidate so that onDraw draws the new sweep.
 */
package com.evrovan.singlegame.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circular progress ring: a grey rim with an orange arc over it whose sweep is the progress in
 * degrees (0..360), starting at the top.
 */
public class ProgressWheel extends View {
    private static final int RIM_COLOR = 0xFFDDDDDD;
    private static final int BAR_COLOR = 0xFFFF6A00;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress = 0;

    public ProgressWheel(Context context) {
        super(context);
        init();
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Both paints share a 3 dp stroke, so the bar covers the rim exactly.
        float width = 3 * getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(width);
        rimPaint.setColor(RIM_COLOR);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(width);
        barPaint.setColor(BAR_COLOR);
    }

    /** Sets the arc's sweep in degrees, 0..360. */
    public void setProgress(int degrees) {
        // Clamp example: -20 becomes 0 and 400 becomes 360.
        progress = Math.max(0, Math.min(360, degrees));
        invalidate();
    }

    /** Adds to the sweep; past a full circle it starts over. */
    public void incrementProgress(int degrees) {
        progress += degrees;
        // Only values above 360 wrap: 350 plus 20 gives 370, which becomes 10, while exactly 360
        // stays a full circle.
        if (progress > 360) {
            progress %= 360;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so the oval is inset by half the stroke width;
        // otherwise the outer half would be clipped at the view edges.
        float half = rimPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        // -90 degrees is twelve o'clock, and a positive sweep runs clockwise.
        canvas.drawArc(bounds, -90, progress, false, barPaint);
    }
}
