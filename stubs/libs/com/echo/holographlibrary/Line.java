// Stand-in for HoloGraphLibrary: a line of points with a colour, drawn by LineGraph.
package com.echo.holographlibrary;

import java.util.ArrayList;
import java.util.List;

public class Line {

    private final List<LinePoint> points = new ArrayList<LinePoint>();
    private int color;
    private boolean usingDips;

    public void addPoint(LinePoint point) {
        points.add(point);
    }

    public List<LinePoint> getPoints() {
        return points;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setUsingDips(boolean usingDips) {
        this.usingDips = usingDips;
    }

    public boolean isUsingDips() {
        return usingDips;
    }
}
