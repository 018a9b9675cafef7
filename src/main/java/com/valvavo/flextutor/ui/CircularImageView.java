/*
 * Clips the image view's drawing to a centred circle whose radius is half the smaller side. A
 * 200×100 view, for example, shows a circle of radius 50 centred at (100, 50).
 */
package com.valvavo.flextutor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView drawn clipped to the largest circle that fits it.
 */
public class CircularImageView extends AppCompatImageView {
    private final Path circle = new Path();

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path field is reused on every draw, so it is reset first; without this, each draw
        // would add another circle, and after a resize the clip would cover old and new circles.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}
