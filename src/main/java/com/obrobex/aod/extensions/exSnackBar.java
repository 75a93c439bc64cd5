package com.obrobex.aod.extensions;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obrobex.aod.R;

/**
 * Shows a message in the black snackbar layout. It is a Toast window, so it stays on screen when
 * the calling screen is closed right away.
 */
public class exSnackBar {

    public static void CreateAlert(View parent, String message) {
        TextView text = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.snackbar_alert_black, null);
        text.setText(message);

        Toast toast = new Toast(parent.getContext());
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
