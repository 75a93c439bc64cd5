/*
 * Clips an ImageView to the largest circle that fits its bounds. The path is recomputed whenever
 * the size changes and applied around each normal draw.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle. The clip is applied when drawing, so getDrawable() returns the
 * very drawable that was set.
 */
public class exCircleImage extends ImageView {
    private Path    _circle = new Path();

    public exCircleImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        _circle.reset();
        // Example: 100 by 60 gives centre (50, 30) and radius 30, so the wider side is trimmed.
        _circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Save and restore keep the clip from reaching anything drawn after this view.
        int save = canvas.save();
        canvas.clipPath(_circle);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
