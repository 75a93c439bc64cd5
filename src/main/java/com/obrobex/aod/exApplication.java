/*
 * Sets up process-wide state before any activity starts: the application context and a shared
 * Volley queue in static fields, a default notification sound, and a Picasso singleton with a disk
 * cache.
 */
package com.obrobex.aod;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obrobex.aod.Managers.ResourceMgr;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

public class exApplication extends Application {

    public static Context App_Context;
    public static String Username = "";
    public static String Server_Url_Root = "";
    /** The one request queue (and its dispatcher threads) that every screen adds its requests to. */
    public static RequestQueue Request_Queue;

    @Override
    public void onCreate() {
        super.onCreate();
        App_Context = getApplicationContext();
        Request_Queue = Volley.newRequestQueue(App_Context);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App_Context);

        // Only when the preference is missing or empty, so a chosen sound is kept; commit writes
        // synchronously.
        if (TextUtils.isEmpty(sharedPref.getString("pref_notification_sound", ""))) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("pref_notification_sound", ResourceMgr.getSounds().get(0));
            editor.commit();
        }

        // Picasso's setSingletonInstance must run before the first Picasso use; the OkHttp cache
        // in getCacheDir() is capped at Integer.MAX_VALUE bytes.
        Picasso.setSingletonInstance(new Picasso.Builder(this).downloader(new OkHttp3Downloader(getCacheDir(), Integer.MAX_VALUE)).build());
    }

}
