// Stand-in for HoloGraphLibrary: a View that draws each Line as a polyline over a fixed Y range.
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class LineGraph extends View {

    private final List<Line> lines = new ArrayList<Line>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float minY = 0f;
    private float maxY = 0f;

    public LineGraph(Context context) {
        super(context);
    }

    public LineGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addLine(Line line) {
        lines.add(line);
        invalidate();
    }

    public void setRangeY(float min, float max) {
        minY = min;
        maxY = max;
        invalidate();
    }

    public List<Line> getLines() {
        return lines;
    }

    /**
     * Only each line's path is drawn, stroked at width 2 (2 dp when the line uses dips). The
     * library's graph also marks the points.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }

        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        for (Line line : lines) {
            for (LinePoint point : line.getPoints()) {
                minX = Math.min(minX, point.getX());
                maxX = Math.max(maxX, point.getX());
            }
        }
        double spanX = maxX - minX;
        double spanY = maxY - minY;

        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        paint.setStyle(Paint.Style.STROKE);
        for (Line line : lines) {
            List<LinePoint> points = line.getPoints();
            if (points.isEmpty()) {
                continue;
            }
            path.reset();
            for (int i = 0; i < points.size(); i++) {
                LinePoint point = points.get(i);
                float x = left + (spanX > 0 ? (float) ((point.getX() - minX) / spanX * width) : 0f);
                float y = top + height - (spanY > 0 ? (float) ((point.getY() - minY) / spanY * height) : 0f);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.isUsingDips() ? 2f * getResources().getDisplayMetrics().density : 2f);
            canvas.drawPath(path, paint);
        }
        canvas.restore();
    }
}
