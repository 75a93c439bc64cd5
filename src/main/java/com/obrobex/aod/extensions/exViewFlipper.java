/*
 * Adds nothing to ViewFlipper: only the XML-inflation constructor is declared, passing straight
 * through.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The sign-up wizard's pages. It flips only when told to.
 */
public class exViewFlipper extends ViewFlipper {

    public exViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
