/*
 * Draws a dashed, semi-transparent white arc along the top of the view. The bounding oval reaches
 * twice the view's height, less the padding, so only its upper half falls inside the view. The arc
 * starts at the left end (-180 degrees) and sweeps 150 degrees clockwise, stopping 30 degrees
 * short of the right end.
 */
package com.fendazo.weather.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class TimeEllipse extends View {
    private RectF oval;
    private Paint paint;
    private Paint dashPaint;

    public TimeEllipse(Context context) {
        super(context);
        initView();
    }

    public TimeEllipse(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimeEllipse(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0x99000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7f);

        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setColor(0x99ffffff);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(5f);
        dashPaint.setPathEffect(new DashPathEffect(new float[] { 10f, 10f }, 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The oval is rebuilt on each size change, and onDraw draws nothing until this has run
        // once.
        oval = new RectF(getPaddingLeft(), getPaddingTop(),
                w - getPaddingRight(), h*2 - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paint != null && oval != null) {
            canvas.drawArc(oval, -180, 150, false, dashPaint);
        }
    }
}
