/*
 * ProgressBar forced to indeterminate in its XML constructor, so it animates without any progress
 * value, whatever the layout sets.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Root of ex_loader: an indeterminate ProgressBar, which runs while attached and stops when
 * detached. It draws centred in whatever width it gets.
 */
public class exLoader extends ProgressBar {

    public exLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
