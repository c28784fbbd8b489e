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
 * max x and y, with x labels below, and a tap selects the entry whose point is nearest the
 * touched x. Legend, description, borders and y axes are accepted but not drawn.
 */
public class LineChart extends View {
    private LineData data;
    private OnChartValueSelectedListener listener;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Only the (Context, AttributeSet) constructor exists in this stub, so the chart can only be
     * inflated from a layout; MPAndroidChart's LineChart also has a (Context) constructor.
     */
    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setColor(Color.DKGRAY);
        text.setTextSize(10 * dp());
        text.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(LineData data) { this.data = data; }
    public LineData getLineData() { return data; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { this.listener = l; }
    public Legend getLegend() { return legend; }
    public void setDescription(Description d) {}
    public void setDrawBorders(boolean enabled) {}
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisRight() { return axisRight; }

    private float dp() {
        return getResources().getDisplayMetrics().density;
    }

    /** The area the data is drawn in, inside room left for the x labels. */
    private RectF getContentRect() {
        float d = dp(), left = 36 * d, right = 12 * d, top = 12 * d, bottom = 24 * d;
        return new RectF(left, top, Math.max(left + 1, getWidth() - right), Math.max(top + 1, getHeight() - bottom));
    }

    /** {minX, maxX, minY, maxY} of all entries (y widened by 10% each side), or null without entries. */
    private float[] bounds() {
        if (data == null) return null;
        float[] b = {Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSet s : data.getDataSets()) {
            for (Entry e : s.getValues()) {
                b[0] = Math.min(b[0], e.getX()); b[1] = Math.max(b[1], e.getX());
                b[2] = Math.min(b[2], e.getY()); b[3] = Math.max(b[3], e.getY());
            }
        }
        if (b[0] == Float.MAX_VALUE) return null;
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

    /** The entry nearest px on screen (ties: nearest py), or null when the chart has no entries. */
    private Entry nearest(float px, float py) {
        float[] b = bounds();
        if (b == null) return null;
        RectF r = getContentRect();
        Entry best = null;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (LineDataSet s : data.getDataSets()) {
            for (Entry e : s.getValues()) {
                float[] p = toPixel(e.getX(), e.getY(), b, r);
                float dx = Math.abs(p[0] - px), dy = Math.abs(p[1] - py);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    bestDx = dx; bestDy = dy; best = e;
                }
            }
        }
        return best;
    }

    /** A touch that lifts selects the entry nearest it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            Entry e = nearest(event.getX(), event.getY());
            if (e == null) {
                listener.onNothingSelected();
            } else {
                listener.onValueSelected(e, new Highlight(e.getX()));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float[] b = bounds();
        if (b == null) return;
        float d = dp();
        RectF r = getContentRect();
        int n = 4;
        for (int i = 0; i < n; i++) {
            canvas.drawText(xAxis.getFormattedLabel(b[0] + (b[1] - b[0]) * i / (n - 1)),
                    r.left + r.width() * i / (n - 1), r.bottom + 14 * d, text);
        }
        for (LineDataSet set : data.getDataSets()) {
            if (!set.getValues().isEmpty()) drawSet(canvas, set, b, r, d);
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
        if (set.isDrawCirclesEnabled()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            for (float[] p : px) canvas.drawCircle(p[0], p[1], set.getCircleRadius() * d, paint);
        }
    }
}
