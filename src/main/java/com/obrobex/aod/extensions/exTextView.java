/*
 * Adds nothing to TextView: the XML-inflation constructor only passes through.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for user-written text: messages, comments and profile values.
 */
public class exTextView extends TextView {

    public exTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
