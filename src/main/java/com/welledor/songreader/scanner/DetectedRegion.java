/*
 * Two shapes share this class. The row form sets total and top, with bottom equal to top, and
 * leaves left and right at 0 until their setters run; the span form leaves total at 0.
 */
package com.welledor.songreader.scanner;

/**
 * A band of rows found by SpaceFinder: a single row with its summed gray value, or a span of rows
 * from top to bottom with its left and right ends.
 */
public class DetectedRegion {
    private long total;
    private int left;
    private int top;
    private int right;
    private int bottom;

    public DetectedRegion(long total, int top) {
        this.total = total;
        this.top = top;
        this.bottom = top;
    }

    public DetectedRegion(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public long getTotal() {
        return total;
    }

    public int getTop() {
        return top;
    }

    public int getBottom() {
        return bottom;
    }

    public int getHeight() {
        // Height is bottom minus top, which counts one end only: rows 10 to 14 give 4, and a
        // single row gives 0.
        return bottom - top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
