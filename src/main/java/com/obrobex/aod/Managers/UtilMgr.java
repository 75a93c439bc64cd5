/*
 * Static helpers for parsing and formatting strings and dates, throttling repeated messages,
 * showing toasts, hiding the keyboard, playing the chosen notification sound and caching
 * typefaces. Two caches live in static fields: loaded fonts by name, and the last three messages
 * seen by isRepeatedMsg.
 */
package com.obrobex.aod.Managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.obrobex.aod.exApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UtilMgr {

    /**
     * Keyed by font name without folder or extension; entries are never removed.
     */
    private static Map<String, Typeface> _fonts = new HashMap<>();

    /**
     * True only for text that parses as a signed int, so values beyond the int range, such as
     * "3000000000", give false.
     */
    public static boolean isNumeric(String txt) {
        try {
            int i = Integer.parseInt(txt);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Uppercases just the first character with the default locale and leaves the rest as is; null
     * or empty input returns "".
     */
    public static String capitalizeString(String string) {
        if (TextUtils.isEmpty(string)) return "";
        if (string != null && string.length() > 0) {
            return string.substring(0, 1).toUpperCase() + string.substring(1);
        } else {
            return "";
        }
    }

    /**
     * Parses local date-time text with no zone and reformats it with a short month name. The
     * parser ignores text after the seconds. Unparsable text returns "", and only ParseException
     * is caught.
     */
    public static String getDate(String temp_date) {

        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            date = sdf.parse(temp_date);
            sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm:ss");
            return sdf.format(date);
            } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Same parsing as getDate, but keeps only the time of day.
     */
    public static String getTime(String temp_date) {

        Date date;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            date = sdf.parse(temp_date);
            sdf = new SimpleDateFormat("HH:mm:ss");
            return sdf.format(date);
        } catch (ParseException e) {
            return "";
        }
    }

    private static List<String> _msgs=new ArrayList<>();
    /**
     * Reports a message as repeated when it contains, or is contained in, any of the last three
     * messages kept; e.g. after "hello world", "hello" is repeated. Only messages that are not
     * repeated enter the history, and the oldest is dropped once there are more than three.
     */
    public static boolean isRepeatedMsg(String _temp_msg) {

        if (_msgs == null) {
            _msgs = new ArrayList<String>();
            return false;
        } else {
            int i = 0;
            while (i < _msgs.size()) {
                String individual = _msgs.get(i);

                if (individual.indexOf(_temp_msg) >= 0 || _temp_msg.indexOf(individual) >= 0) {

                    return true;
                }
                i++;
            }
        }
        _msgs.add(_temp_msg);
        while (_msgs.size() > 3) {
            _msgs.remove(0);
        }
        return false;
    }

    public static void showToast(String message) {
        Toast.makeText(exApplication.App_Context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The view's context must be an Activity. Passing false forces a keyboard toggle rather than
     * showing it only when hidden.
     */
    public static void hideSoftKeyboard(final View target, final boolean hidden) {
            InputMethodManager imm = (InputMethodManager)
                    ((Activity) target.getContext()).getSystemService(Context.INPUT_METHOD_SERVICE);
            if (hidden) {
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
            } else {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
    }

    /**
     * Reads the sound name saved under "pref_notification_sound" and plays it once when it maps to
     * a raw resource.
     */
    public static void playNotification(){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(exApplication.App_Context);

        String sound=sharedPref.getString("pref_notification_sound","");
        if (!TextUtils.isEmpty(sound)){
            int sound_id = ResourceMgr.getSoundID(sound);
            if (sound_id!=0){
              MediaPlayer _player=MediaPlayer.create(exApplication.App_Context, sound_id);
                // Each player is released once its sound has played.
                _player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                _player.start();
            }
        }
    }

    /**
     * Returns the cached face, or loads assets/fonts/<name>.ttf once and caches it.
     */
    public static Typeface getTypeface(String name) {
        for (Map.Entry<String, Typeface> entry : _fonts.entrySet()) {
            if (entry.getKey().equals(name)) {
                return entry.getValue();
            }
        }
        Typeface typeface = Typeface.createFromAsset(exApplication.App_Context.getAssets(), "fonts/" + name + ".ttf");
        _fonts.put(name, typeface);
        return typeface;
    }

    /**
     * Formats epoch milliseconds in the device's default time zone.
     */
    public static String setLocalTime(long _ex_date) {
        Date d = new Date(_ex_date);
        return new SimpleDateFormat("MMM dd, yyyy, HH:mm:ss").format(d);
    }
}
