// Stand-in for MPAndroidChart's Highlight, used because that library is not served here.
package com.github.mikephil.charting.highlight;

/** The selected value's x. */
public class Highlight {
    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    public float getX() { return x; }
}
