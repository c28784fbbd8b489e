// Stand-in for MPAndroidChart's LineDataSet, used because that library is not served here.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * A list of entries plus how to draw them: always as a polyline, with circles and a fill when
 * enabled. The setters that store nothing take settings this stand-in does not draw.
 */
public class LineDataSet {
    /**
     * Only LINEAR exists in this stub; MPAndroidChart's Mode also offers STEPPED, CUBIC_BEZIER and
     * HORIZONTAL_BEZIER.
     */
    public enum Mode { LINEAR }

    private final List<Entry> entries;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;
    private int fillColor = color;
    private Drawable fillDrawable;
    private float lineWidth = 2.5f, circleRadius = 8f;
    private boolean drawCircles = true, drawFilled;

    /**
     * The label is ignored here, unlike MPAndroidChart, which keeps it as the data set's label.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
    }

    public List<Entry> getValues() { return entries; }

    public void setMode(Mode mode) {}
    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setCircleColor(int color) { this.circleColor = color; }
    public int getCircleColor() { return circleColor; }
    public void setFillColor(int color) { this.fillColor = color; this.fillDrawable = null; }
    public int getFillColor() { return fillColor; }
    public void setFillDrawable(Drawable drawable) { this.fillDrawable = drawable; }
    public Drawable getFillDrawable() { return fillDrawable; }
    public void setLineWidth(float width) { this.lineWidth = width; }
    public float getLineWidth() { return lineWidth; }
    public void setCircleRadius(float radius) { this.circleRadius = radius; }
    public float getCircleRadius() { return circleRadius; }
    public void setCubicIntensity(float intensity) {}
    public void setValueTextSize(float size) {}
    public void setFormLineWidth(float width) {}
    public void setFormSize(float size) {}
    public void setFormLineDashEffect(DashPathEffect effect) {}
    public void setDrawCircles(boolean enabled) { this.drawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircleHole(boolean enabled) {}
    public void setDrawFilled(boolean enabled) { this.drawFilled = enabled; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawValues(boolean enabled) {}
    public void setDrawIcons(boolean enabled) {}
}
