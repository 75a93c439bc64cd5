/*
 * Gives a button a pressed look by dropping its elevation to zero while a finger is down and
 * putting the resting elevation back on release or cancel.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class exButton extends Button {
    private boolean _isElevation = false;
    private float _elevation;

    public exButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The resting elevation is read once, at the first touch, so later presses restore
                // that value rather than the zero set on press.
                if(_isElevation == false) {
                    _isElevation = true;
                    _elevation = v.getElevation();
                }

                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setElevation(0);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        v.setElevation(_elevation);
                        break;
                }
                // Returning false leaves the event to the button, so its clicks still fire.
                return false;
            }
        });
    }
}
