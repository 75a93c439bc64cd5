/*
 * Caches drawables by resource id so each id is loaded from the app's resources once per process
 * and later callers get the same Drawable instance.
 */
package com.obrobex.aod.Managers;

import android.graphics.drawable.Drawable;

import com.obrobex.aod.exApplication;

import java.util.HashMap;
import java.util.Map;

public class DrawableMgr {

    private static HashMap<String, Drawable> _drawables = new HashMap<>();
    public static Drawable getDrawable(int id) {

        if (_drawables == null) {
            _drawables = new HashMap<>();
        }

        for (Map.Entry<String, Drawable> entry : _drawables.entrySet()) {
            // Keys are the id as a decimal string; the lookup scans every entry.
            if (entry.getKey().equals(String.valueOf(id))) {
                return entry.getValue();
            }
        }

        Drawable drawable = exApplication.App_Context.getResources().getDrawable(id, null);
        _drawables.put(String.valueOf(id), drawable);
        return drawable;
    }
}
