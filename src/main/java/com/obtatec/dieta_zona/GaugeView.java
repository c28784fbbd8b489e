/*
 * Draws a three-band 270-degree ring with a needle from the centre, sized from the smaller
 * half-dimension of the view. The needle angle is the only state: setRotateDegree stores it and
 * invalidates, so the next onDraw places the needle. Angles follow Canvas, measured clockwise from
 * the positive x axis with y pointing down.
 */
package com.obtatec.dieta_zona;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indicatore della Zona: un arco da -225 a 45 gradi con una lancetta. CoreActivity gira la lancetta
 * con setRotateDegree: -90 (in alto) e' il pasto bilanciato, verso sinistra troppe proteine, verso
 * destra troppi carboidrati.
 */
public class GaugeView extends View {

    /**
     * Until a value is set, the needle rests at the left-hand end of the arc.
     */
    private float rotateDegree = -225f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arco = new RectF();

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRotateDegree(float degree) {
        rotateDegree = degree;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // The tenth left as margin is wider than half of the 0.15r stroke, so the ring, whose
        // stroke straddles the arc, stays inside the view.
        float r = Math.min(cx, cy) * 0.9f;
        arco.set(cx - r, cy - r, cx + r, cy + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r * 0.15f);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        // The bands join end to end: -225 to -125, -125 to -55 and -55 to 45, so the middle band
        // spans 35 degrees on either side of -90.
        canvas.drawArc(arco, -225f, 100f, false, paint);
        paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
        canvas.drawArc(arco, -125f, 70f, false, paint);
        paint.setColor(Color.rgb(0xFB, 0x8C, 0x00));
        canvas.drawArc(arco, -55f, 100f, false, paint);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(r * 0.05f);
        // Because y grows downwards, -90 gives cos 0 and sin -1, so the needle, 0.8 of the radius
        // long, points straight up.
        double rad = Math.toRadians(rotateDegree);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(rad) * r * 0.8), cy + (float) (Math.sin(rad) * r * 0.8), paint);
    }
}
