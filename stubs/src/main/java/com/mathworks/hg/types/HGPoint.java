/*
 * Stand-in for the host's graphics value type: a pair of doubles (a point, or an interval such as
 * an axis' limits with x the low and y the high end).
 */
package com.mathworks.hg.types;

public class HGPoint {
    private double fX;
    private double fY;

    public HGPoint() {
    }

    public HGPoint(double x, double y) {
        fX = x;
        fY = y;
    }

    public double getX() {
        return fX;
    }

    public double getY() {
        return fY;
    }

    public void setX(double x) {
        fX = x;
    }

    public void setY(double y) {
        fY = y;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof HGPoint && Double.compare(fX, ((HGPoint) other).fX) == 0
                && Double.compare(fY, ((HGPoint) other).fY) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(fX) * 31 + Double.hashCode(fY);
    }

    @Override
    public String toString() {
        return "[" + fX + " " + fY + "]";
    }
}
