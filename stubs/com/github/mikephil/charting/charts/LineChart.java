// Stand-in for MPAndroidChart's LineChart, used because that library is not served here.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A small line chart: each data set is drawn as a polyline scaled between the entries' min and
 * max x and y, and a tap selects the entry whose point is nearest the touched x.
 */
public class LineChart extends View {
    private LineData data;
    private OnChartValueSelectedListener listener;
    private final Legend legend = new Legend();
    private Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawBorders;
    private float touchX = Float.NaN, touchY = Float.NaN;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        text.setColor(Color.DKGRAY);
        text.setTextSize(10 * dp());
        setClickable(true);
    }

    public void setData(LineData data) { this.data = data; }
    public LineData getData() { return data; }
    public LineData getLineData() { return data; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { this.listener = l; }
    public Legend getLegend() { return legend; }
    public void setDescription(Description d) { this.description = d; }
    public Description getDescription() { return description; }
    public void setDrawBorders(boolean enabled) { this.drawBorders = enabled; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    private float dp() {
        return getResources().getDisplayMetrics().density;
    }

    /** The area the data is drawn in, inside room left for axis labels. */
    public RectF getContentRect() {
        float d = dp(), left = (axisLeft.isEnabled() ? 36 : 12) * d, right = (axisRight.isEnabled() ? 36 : 12) * d;
        float top = 12 * d, bottom = (xAxis.isEnabled() ? 24 : 12) * d;
        return new RectF(left, top, Math.max(left + 1, getWidth() - right), Math.max(top + 1, getHeight() - bottom));
    }

    /** {minX, maxX, minY, maxY} of all entries (y widened by 10% each side), or null without entries. */
    private float[] bounds() {
        if (data == null || data.getEntryCount() == 0) return null;
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSet s : data.getDataSets()) {
            for (Entry e : s.getValues()) {
                b[0] = Math.min(b[0], e.getX()); b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY()); b[3] = Math.max(b[3], e.getY());
            }
        }
        if (b[1] == b[0]) { b[0] -= 1; b[1] += 1; }
        float space = b[3] == b[2] ? 1 : (b[3] - b[2]) * 0.1f;
        b[2] -= space; b[3] += space;
        return b;
    }

    private static float[] toPixel(float x, float y, float[] b, RectF r) {
        return new float[]{r.left + (x - b[0]) / (b[1] - b[0]) * r.width(),
                r.bottom - (y - b[2]) / (b[3] - b[2]) * r.height()};
    }

    /** Where the value (x, y) is drawn, as {px, py} in view coordinates; null when there is no data. */
    public float[] getPixelForValues(float x, float y) {
        float[] b = bounds();
        return b == null ? null : toPixel(x, y, b, getContentRect());
    }

    /** {dataSetIndex, entryIndex} of the entry nearest px on screen (ties: nearest py), or null. */
    private int[] nearest(float px, float py) {
        float[] b = bounds();
        if (b == null) return null;
        RectF r = getContentRect();
        int[] best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            List<Entry> values = data.getDataSetByIndex(i).getValues();
            for (int k = 0; k < values.size(); k++) {
                float[] p = toPixel(values.get(k).getX(), values.get(k).getY(), b, r);
                float dx = Math.abs(p[0] - px), dy = Math.abs(p[1] - py);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx; bestDy = dy; best = new int[]{i, k};
                }
            }
        }
        return best;
    }

    /** The entry a tap at (px, py) selects, or null when the chart has no entries. */
    public Entry getEntryForTouch(float px, float py) {
        int[] n = nearest(px, py);
        return n == null ? null : data.getDataSetByIndex(n[0]).getEntryForIndex(n[1]);
    }

    /** The highlight a tap at (px, py) selects, or null when the chart has no entries. */
    public Highlight getHighlightByTouchPoint(float px, float py) {
        Entry e = getEntryForTouch(px, py);
        return e == null ? null : new Highlight(e.getX(), e.getY(), nearest(px, py)[0]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
            performClick();
        }
        return true;
    }

    /** Selects the entry nearest the last touch, or the view's centre when there was none. */
    @Override
    public boolean performClick() {
        super.performClick();
        float px = Float.isNaN(touchX) ? getWidth() / 2f : touchX;
        float py = Float.isNaN(touchY) ? getHeight() / 2f : touchY;
        touchX = touchY = Float.NaN;
        int[] n = nearest(px, py);
        if (listener != null) {
            if (n == null) {
                listener.onNothingSelected();
            } else {
                Entry e = data.getDataSetByIndex(n[0]).getEntryForIndex(n[1]);
                listener.onValueSelected(e, new Highlight(e.getX(), e.getY(), n[0]));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = dp();
        float[] b = bounds();
        if (b == null) {
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, text);
            return;
        }
        RectF r = getContentRect();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(d);
        paint.setColor(Color.BLACK);
        if (drawBorders) canvas.drawRect(r, paint);
        int n = xAxis.getLabelCount();
        for (int i = 0; i < n && xAxis.isEnabled(); i++) {
            text.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(xAxis.getFormattedLabel(b[0] + (b[1] - b[0]) * i / (n - 1)),
                    r.left + r.width() * i / (n - 1), r.bottom + 14 * d, text);
        }
        YAxis[] yAxes = {axisLeft, axisRight};
        for (YAxis axis : yAxes) {
            int m = axis.getLabelCount();
            text.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            for (int i = 0; i < m && axis.isEnabled(); i++) {
                canvas.drawText(axis.getFormattedLabel(b[2] + (b[3] - b[2]) * i / (m - 1)),
                        axis == axisLeft ? r.left - 4 * d : r.right + 4 * d, r.bottom - r.height() * i / (m - 1), text);
            }
        }
        for (LineDataSet set : data.getDataSets()) {
            if (set.getEntryCount() > 0) drawSet(canvas, set, b, r, d);
        }
        if (description != null && description.isEnabled() && !description.getText().isEmpty()) {
            text.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - 4 * d, getHeight() - 4 * d, text);
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set, float[] b, RectF r, float d) {
        List<Entry> pts = new ArrayList<>(set.getValues());
        pts.sort(Comparator.comparingDouble(Entry::getX));
        Path line = new Path();
        List<float[]> px = new ArrayList<>();
        for (Entry e : pts) {
            float[] p = toPixel(e.getX(), e.getY(), b, r);
            if (px.isEmpty()) line.moveTo(p[0], p[1]); else line.lineTo(p[0], p[1]);
            px.add(p);
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(px.get(px.size() - 1)[0], r.bottom);
            fill.lineTo(px.get(0)[0], r.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth() * d);
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        text.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < px.size(); i++) {
            float[] p = px.get(i);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(p[0], p[1], set.getCircleRadius() * d, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(p[0], p[1], set.getCircleRadius() * d / 2, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                float size = text.getTextSize();
                text.setTextSize(set.getValueTextSize() * d);
                canvas.drawText(String.valueOf(pts.get(i).getY()), p[0], p[1] - (set.getCircleRadius() + 4) * d, text);
                text.setTextSize(size);
            }
        }
    }
}
