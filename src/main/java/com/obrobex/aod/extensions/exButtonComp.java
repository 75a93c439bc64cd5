/*
 * Combines a button and a spinner image in one row, so a submit action can show progress where the
 * button was. Attributes supply the button text and its side icons, and clicks go to a single
 * listener. startRotation swaps the button for a spinning loader. One of the three stop methods
 * brings the button back, either at once or after an OK or error icon has been shown for two
 * seconds.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obrobex.aod.R;

import java.util.Objects;

public class exButtonComp extends LinearLayout {
    private Drawable                _leftDrawable;
    private Drawable                _rightDrawable;
    private Drawable                _loaderDrawable;
    private Drawable                _okDrawable;
    private Drawable                _errorDrawable;
    /**
     * Holds this view so the click handler's inner class can pass it to the listener.
     */
    private exButtonComp            _self;
    private ImageView               _image;
    private exButton                _btn;
    private RotateAnimation         _animation;
    private iOnButtonClick          _listener;
    /**
     * Set by startRotation and cleared by stopRotation or by the delayed restore in the OK and
     * error stops, so it reads true for the whole two seconds an outcome icon is shown.
     */
    private boolean                 _isRotating = false;

    public interface iOnButtonClick {
        void onButtonClick(exButtonComp src);
    }

    public exButtonComp(Context context, AttributeSet attrs) {
        super(context, attrs);
        _self = this;
        // The padding defaults to 10. Empty text becomes "Submit".
        TypedArray themedAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.exButtonComp, 0, 0);
        _leftDrawable = themedAttributes.getDrawable(R.styleable.exButtonComp_bc_leftDrawable);
        _rightDrawable = themedAttributes.getDrawable(R.styleable.exButtonComp_bc_rightDrawable);
        int drawablePadding = themedAttributes.getInteger(R.styleable.exButtonComp_bc_drawablePadding, 10);
        String text = themedAttributes.getString(R.styleable.exButtonComp_bc_text);
        if(TextUtils.isEmpty(text)) text = "Submit";
        themedAttributes.recycle();

        _loaderDrawable = getResources().getDrawable(R.drawable.ic_loader, null);
        _errorDrawable = getResources().getDrawable(R.drawable.ic_error, null);
        _okDrawable = getResources().getDrawable(R.drawable.ic_ok, null);

        // The layout must put the image first and the exButton second, because the two casts below
        // depend on that order.
        inflate(getContext(), R.layout.ex_button_comp, this);
        _image = (ImageView)this.getChildAt(0);
        _btn = (exButton)this.getChildAt(1);
        _btn.setText(text);
        _btn.setCompoundDrawablePadding(drawablePadding);
        _btn.setCompoundDrawablesWithIntrinsicBounds(_leftDrawable, null, _rightDrawable, null);
        _btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_listener != null) _listener.onButtonClick(_self);
            }
        });

        _image.setImageDrawable(_loaderDrawable);
        // Turns the image about its own centre from 0 to 359 degrees every 600 ms at a steady
        // speed, repeating until clearAnimation is called.
        _animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        _animation.setInterpolator(new LinearInterpolator());
        _animation.setDuration(600);
        _animation.setRepeatCount(Animation.INFINITE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * A resId of 0 removes every compound drawable, and any other id sets only the right one.
     * Either way, the left drawable from the attributes is dropped.
     */
    public void setRightDrawable(int resId) {
        if(resId == 0) _btn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        else {
            Drawable draw = _image.getContext().getDrawable(resId);
            _btn.setCompoundDrawablesWithIntrinsicBounds(null, null, draw, null);
        }
    }

    public boolean isRotating() {
        return _isRotating;
    }

    /**
     * The loader drawable is set again here because an OK or error stop leaves its own icon in the
     * image.
     */
    public void startRotation() {
        _isRotating = true;
        _image.setImageDrawable(_loaderDrawable);
        _btn.setVisibility(GONE);
        _image.setVisibility(VISIBLE);
        _image.startAnimation(_animation);
    }

    public void stopRotation() {
        _isRotating = false;
        _image.clearAnimation();
        _image.setVisibility(GONE);
        _btn.setVisibility(VISIBLE);
    }

    public void stopOKRotation() {
        _image.clearAnimation();
        _image.setImageDrawable(_okDrawable);
        // The button returns only after 2000 ms. Until then, isRotating stays true and the OK icon
        // stays visible.
        _image.postDelayed(new Runnable() {
            @Override
            public void run() {
                _image.setVisibility(GONE);
                _btn.setVisibility(VISIBLE);
                _isRotating = false;
            }
        }, 2000);
    }

    public void stopErrorRotation() {
        _image.clearAnimation();
        _image.setImageDrawable(_errorDrawable);
        _image.postDelayed(new Runnable() {
            @Override
            public void run() {
                _image.setVisibility(GONE);
                _btn.setVisibility(VISIBLE);
                _isRotating = false;
            }
        }, 2000);
    }

    public void setText(String txt) {
        // Empty text is ignored, so the label cannot be blanked through this method, and equal
        // text skips a needless update.
        if(TextUtils.isEmpty(txt) || Objects.equals(_btn.getText(), txt)) return;
        _btn.setText(txt);
    }

    /**
     * Replaces any earlier listener, and passing null turns clicks into no-ops.
     */
    public void addOnButtonClick(iOnButtonClick li) {
        _listener = li;
    }
}
