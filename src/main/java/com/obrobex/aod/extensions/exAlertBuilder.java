package com.obrobex.aod.extensions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrobex.aod.R;
import com.obrobex.aod.exApplication;

/**
 * Shows one custom dialog at a time. The dialog, its buttons and its listeners are static, so they
 * always refer to the dialog created most recently, and are cleared when it closes.
 */
public class exAlertBuilder {
    public interface iOnYes {
        void onYes();
    }

    public interface iOnNo {
        void onNo();
    }

    /**
     * Call this before setYes/setNo, which act on the buttons inflated here. The title is hidden
     * when null or empty, and the icon is applied only when it is positive and a title is shown.
     * Listeners from an earlier dialog are cleared here.
     */
    public static void create(Context context, int icon, String title, String message, boolean cancelable) {
        ViewGroup rootView = (ViewGroup)LayoutInflater.from(context).inflate(R.layout.ex_alert_builder, null);
        TextView txtTitle = (TextView)rootView.getChildAt(0);
        if(TextUtils.isEmpty(title)) txtTitle.setVisibility(View.GONE);
        else {
            txtTitle.setText(title);
            if(icon > 0)
                txtTitle.setCompoundDrawablesWithIntrinsicBounds(exApplication.App_Context.getResources().getDrawable(icon, null), null, null, null);
        }

        TextView txtMessage = (TextView)rootView.getChildAt(1);
        txtMessage.setText(message);

        _btnNo = rootView.findViewById(R.id.btn_no);
        _btnYes = rootView.findViewById(R.id.btn_yes);
        _yesListener = null;
        _noListener = null;
        _btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismisses before calling its listener, while Yes calls its listener first and
                // then dismisses.
                _alert.dismiss();
                if(_noListener != null) _noListener.onNo();
            }
        });

        _btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(_yesListener != null) _yesListener.onYes();
                _alert.dismiss();
            }
        });

        _alert = new AlertDialog.Builder(context).setView(rootView).setCancelable(cancelable)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Lets go of the closed dialog, so its activity can be freed, unless a newer one
                // has taken its place.
                if(dialog != _alert) return;
                _alert = null;
                _btnNo = null;
                _btnYes = null;
                _yesListener = null;
                _noListener = null;
            }
        }).show();
    }

    private static iOnYes _yesListener;
    private static iOnNo _noListener;
    private static AlertDialog _alert;
    private static TextView _btnNo;
    private static TextView _btnYes;

    /**
     * Shows the No button and keeps this dialog's No listener, which create leaves empty, so No
     * just closes the dialog.
     */
    public static void setNo(String name) {
        _btnNo.setText(name);
        _btnNo.setVisibility(View.VISIBLE);
    }

    public static void setYes(String name, iOnYes listener) {
        _btnYes.setText(name);
        _btnYes.setVisibility(View.VISIBLE);
        _yesListener = listener;
    }

    public static void setNo(String name, iOnNo listener) {
        _btnNo.setText(name);
        _btnNo.setVisibility(View.VISIBLE);
        _noListener = listener;
    }
}
