/*
 * Lazily builds two animations once per process and returns the same instances on every call, so
 * all views using one share its timing state.
 */
package com.obrobex.aod.Managers;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.obrobex.aod.R;

public class AnimMgr {

    private static RotateAnimation _rotateAnim = null;
    public static RotateAnimation getRotateAnim() {
        if (_rotateAnim == null) {
            // One full turn about the view's center every 1200 ms at constant speed, repeating
            // forever.
            _rotateAnim = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            _rotateAnim.setDuration(1200L);
            _rotateAnim.setInterpolator(new LinearInterpolator());
            _rotateAnim.setRepeatCount(Animation.INFINITE);
        }
        return _rotateAnim;
    }

    private static Animation _fadein = null;
    public static Animation getFadein(Context context) {
        if (_fadein == null) {
            // The context matters only on the first call.
            _fadein = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        }
        return _fadein;
    }
}
