/*
 * Shows a long-duration Toast whose view is a TextView inflated from a layout, using the black
 * alert layout by default.
 */
package com.obrobex.aod.extensions;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrobex.aod.R;

/**
 * Shows a message in the given snackbar layout, black by default. It is a Toast window, so it stays
 * on screen when the calling screen is closed right away.
 */
public class exSnackBar {

    public static void CreateAlert(View parent, String message) {
        CreateAlert(parent, message, R.layout.snackbar_alert_black);
    }

    public static void CreateAlert(View parent, String message, int layout) {
        // The layout's root must be a TextView or the cast fails; with a null parent, the root's
        // layout_ attributes are not applied.
        TextView text = (TextView) LayoutInflater.from(parent.getContext()).inflate(layout, null);
        text.setText(message);

        Toast toast = new Toast(parent.getContext());
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
