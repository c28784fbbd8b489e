// Stand-in for MPAndroidChart's LineDataSet, used because that library is not served here.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries plus how to draw them. Only the LINEAR mode is drawn (as a polyline). */
public class LineDataSet {
    public enum Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private Mode mode = Mode.LINEAR;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = color;
    private int fillColor = color;
    private Drawable fillDrawable;
    private float lineWidth = 2.5f, circleRadius = 8f, cubicIntensity = 0.2f, valueTextSize = 17f;
    private float formLineWidth = 1f, formSize = 8f;
    private DashPathEffect formLineDashEffect;
    private boolean drawCircles = true, drawCircleHole = true, drawFilled, drawValues = true, drawIcons = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<>();
        this.label = label;
    }

    public List<Entry> getValues() { return entries; }
    public int getEntryCount() { return entries.size(); }
    public Entry getEntryForIndex(int i) { return entries.get(i); }
    public String getLabel() { return label; }

    public void setMode(Mode mode) { this.mode = mode; }
    public Mode getMode() { return mode; }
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
    public void setCubicIntensity(float intensity) { this.cubicIntensity = intensity; }
    public float getCubicIntensity() { return cubicIntensity; }
    public void setValueTextSize(float size) { this.valueTextSize = size; }
    public float getValueTextSize() { return valueTextSize; }
    public void setFormLineWidth(float width) { this.formLineWidth = width; }
    public float getFormLineWidth() { return formLineWidth; }
    public void setFormSize(float size) { this.formSize = size; }
    public float getFormSize() { return formSize; }
    public void setFormLineDashEffect(DashPathEffect effect) { this.formLineDashEffect = effect; }
    public DashPathEffect getFormLineDashEffect() { return formLineDashEffect; }
    public void setDrawCircles(boolean enabled) { this.drawCircles = enabled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public void setDrawCircleHole(boolean enabled) { this.drawCircleHole = enabled; }
    public boolean isDrawCircleHoleEnabled() { return drawCircleHole; }
    public void setDrawFilled(boolean enabled) { this.drawFilled = enabled; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public void setDrawValues(boolean enabled) { this.drawValues = enabled; }
    public boolean isDrawValuesEnabled() { return drawValues; }
    public void setDrawIcons(boolean enabled) { this.drawIcons = enabled; }
    public boolean isDrawIconsEnabled() { return drawIcons; }
}
