// Stand-in for HoloGraphLibrary: one (x, y) point of a line.
package com.echo.holographlibrary;

public class LinePoint {

    private final double x;
    private final double y;

    public LinePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
