/*
 * Draws a ring whose size follows the view and, while loading, a quarter arc on top of it, with
 * the whole view spun by a one-second linear animator that repeats without end. setLoading keeps
 * the flag that onDraw reads and starts or stops the animator; turning loading off cancels the
 * spin and puts the rotation back to 0 so the ring is upright.
 */
package com.easy.vpn.fastest.activity.base;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.easy.vpn.fastest.R;

/**
 * The round connect button: a ring with an arc that turns while loading.
 */
public class DoughnutProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Animates the view's own rotation property, so the whole view turns; onDraw always draws the
     * arc at the same angle and the spin moves it.
     */
    private final ObjectAnimator spin = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f);
    private boolean loading;

    public DoughnutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        spin.setDuration(1000);
        spin.setRepeatCount(ValueAnimator.INFINITE);
        spin.setInterpolator(new LinearInterpolator());
        setClickable(true);
    }

    public void startLoading() {
        setLoading(true);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (loading) {
            // Without this check a repeated call would restart the animator and make the spin jump
            // back to 0 degrees.
            if (!spin.isStarted()) {
                spin.start();
            }
        } else {
            spin.cancel();
            setRotation(0f);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 1/12 of the shorter side and the oval is inset by one full stroke; for
        // example a 120px square gives a 10px stroke on an oval from 10 to 110.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(getContext().getColor(R.color.doughnut_ring));
        canvas.drawOval(oval, paint);
        if (loading) {
            paint.setColor(getContext().getColor(R.color.doughnut_arc));
            // The arc starts at -90 degrees, the top of the ring, and sweeps a quarter turn
            // clockwise.
            canvas.drawArc(oval, -90f, 90f, false, paint);
        }
    }
}
