/*
 * Image view that can spin its picture in place, optionally swapping in a given drawable first and
 * putting the earlier one back when stopped. Setting any drawable stops the spin. A detach drops
 * the animation, which is rebuilt on the next start.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class exImageRotator extends ImageView {
    private RotateAnimation     _animation;
    private Drawable            _defaultDrawable;
    private boolean             _isRun = false;

    public exImageRotator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void rotate(int resId) {
        // A second call while spinning is ignored, so the drawable saved for stop is not
        // overwritten by the spinner.
        if(_isRun) return;
        _defaultDrawable = getDrawable();
        Drawable ldrawable = getContext().getDrawable(resId);
        if(ldrawable != null) {
            // The drawable is set before the spin starts, because setImageDrawable clears the
            // running flag and the animation.
            setImageDrawable(ldrawable);
            rotateInternal();
        }
    }

    public void rotate() {
        rotateInternal();
    }

    private void rotateInternal() {
        _isRun = true;
        if(_animation == null) {
            _animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            _animation.setInterpolator(new LinearInterpolator());
            _animation.setDuration(600);
            _animation.setRepeatCount(Animation.INFINITE);
            _animation.setFillAfter(true);
        }
        startAnimation(_animation);
    }

    public void stop() {
        _isRun = false;
        clearAnimation();
        if(_defaultDrawable != null) setImageDrawable(_defaultDrawable);
    }

    public boolean isRun() {
        return _isRun;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A spin cut off by a detach starts again on reattach.
        if(_isRun) rotateInternal();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(_animation != null) {
            this.clearAnimation();
            // Nulling the animation makes the next rotateInternal build a fresh one.
            _animation = null;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Any new picture cancels a spin, including the one that stop restores.
        _isRun = false;
        this.clearAnimation();
        super.setImageDrawable(drawable);
    }
}
