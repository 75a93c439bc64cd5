/*
 * Keeps an in-memory list of brief profiles, one per username, and uses it to fill users' icon
 * ImageViews. A user whose profile has an icon gets it through ImageLoader from "images/icons/";
 * otherwise a drawable picked by gender code is shown, and users not in the list go to ImageLoader
 * anyway. appendUsersIfNeeded checks the list rows on screen that lack an icon, sets those it can,
 * and fetches the rest in one server request, then caches the returned profiles and retries the
 * rows still without an icon.
 */
package com.obrobex.aod.Managers;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.R;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.interfaces.absUser;
import com.obrobex.aod.networks.ImageLoader;
import com.obrobex.aod.objects.oLiker;
import com.obrobex.aod.objects.oSimpProfile;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileMgr {

    /**
     * The first profile added for a username stays; later ones for it are dropped and nothing is
     * ever removed. All lookups scan linearly and compare usernames case-sensitively.
     */
    private static ArrayList<oSimpProfile> _profiles = new ArrayList<>();

    public static void setIcon(ImageView _img, String _username) {

        // Here "support" matches in any case and always gets the bundled support drawable;
        // _username must be non-null.
        if (Objects.equals(_username.toLowerCase(), "support")) {
            _img.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_support));
        } else {
            for (int i = 0; i < _profiles.size(); i ++) {
                oSimpProfile profile = _profiles.get(i);
                if (Objects.equals(_username, profile.mUsername)) {
                    if (profile.mIcon) {
                        ImageLoader.addTask(_img, "images/icons/", _username);
                    } else {
                        Drawable iconDraw = null;
                        int genderInt = -1;
                        // Codes "0", "1" and "2" pick male, female and transgender drawables; any
                        // other string, e.g. "3" or "", leaves -1 and falls to the generic image.
                        // A null mGender throws NullPointerException in the switch.
                        switch(profile.mGender) {
                            case "0":
                                genderInt = 0;
                                break;
                            case "1":
                                genderInt = 1;
                                break;
                            case "2":
                                genderInt = 2;
                                break;
                        }
                        switch (genderInt) {
                            case 0:
                                iconDraw = _img.getResources().getDrawable(R.drawable.ic_male, null);
                                break;
                            case 1:
                                iconDraw = _img.getResources().getDrawable(R.drawable.ic_female, null);
                                break;
                            case 2:
                                iconDraw = _img.getResources().getDrawable(R.drawable.ic_transgender, null);
                                break;
                            default:
                                iconDraw = _img.getResources().getDrawable(R.drawable.ic_image_black, null);
                                break;
                        }
                        _img.setImageDrawable(iconDraw);
                    }
                    // Stops at the first match, so only one entry decides.
                    return;
                }
            }
            // Reached only when no cached profile matches; the icon is requested even though
            // whether one exists is unknown.
            ImageLoader.addTask(_img, "images/icons/", _username);
        }
    }

    /**
     * Uses the caller's icon flag and gender code directly, without the cache or the "support"
     * case; the gender mapping is the same as above.
     */
    public static void setIcon(ImageView _img, String _username, boolean _iconExists, String _gender) {

        if (_iconExists) {
            ImageLoader.addTask(_img, "images/icons/", _username);
        } else {
            Drawable iconDraw = null;
            switch(_gender) {
                case "0":
                    iconDraw = _img.getResources().getDrawable(R.drawable.ic_male, null);
                    break;
                case "1":
                    iconDraw = _img.getResources().getDrawable(R.drawable.ic_female, null);
                    break;
                case "2":
                    iconDraw = _img.getResources().getDrawable(R.drawable.ic_transgender, null);
                    break;
                default:
                    iconDraw = _img.getResources().getDrawable(R.drawable.ic_image_black, null);
                    break;
            }
            _img.setImageDrawable(iconDraw);
        }
    }

    public static void addByLiker(oLiker _liker) {
        oSimpProfile newProfile = new oSimpProfile(_liker.mUsername, _liker.mIcon, _liker.mAge, _liker.mGender, _liker.mSexuality,
        _liker.mStatus, _liker.mCounty);
        // The loop keeps scanning after a match; found only decides whether to append.
        boolean found = false;
        for (int i = 0; i < _profiles.size(); i ++) {
            oSimpProfile profile = _profiles.get(i);
            if (Objects.equals(newProfile.mUsername, profile.mUsername)) {
                found = true;
            }
        }
        if (!found) {
            _profiles.add(newProfile);
        }
    }

    public static void addByParas(String _username, String _age, String _gender, String _sexuality, String _optional, String _county, boolean _iconSet) {
        // _iconSet goes second and _optional into the position the liker's mStatus takes in
        // addByLiker, matching the constructor's order.
        oSimpProfile newProfile = new oSimpProfile(_username, _iconSet, _age, _gender, _sexuality, _optional, _county);
        boolean found = false;
        for (int i = 0; i < _profiles.size(); i ++) {
            oSimpProfile profile = _profiles.get(i);
            if (Objects.equals(newProfile.mUsername, profile.mUsername)) {
                found = true;
            }
        }
        if (!found) {
            _profiles.add(newProfile);
        }
    }

    public static void appendUsersIfNeeded(exListView _listView) {
        ArrayList<String> usersMissed = new ArrayList<>();
        // Only the list's current child views are checked.
        for (int i = 0; i < _listView.getChildCount(); i ++) {
            View view = _listView.getChildAt(i);
            if (view instanceof absUser) {
                absUser userView = (absUser) view;
                // Rows that already have an icon or have no username are skipped.
                if (!userView.isIconSet() && !TextUtils.isEmpty(userView.getUsername())) {
                    if (Objects.equals(userView.getUsername(), "support")) {
                        userView.setIcon();
                    } else {
                        boolean found = false;
                        for (oSimpProfile profile : _profiles) {
                            if (Objects.equals(profile.mUsername, userView.getUsername())) {
                                userView.setIcon();
                                found = true;
                            }
                        }
                        if (!found) {
                            // Each missing username is requested once, e.g. three rows for "bob"
                            // add "bob" once.
                            if (usersMissed.indexOf(userView.getUsername()) < 0) {
                                usersMissed.add(userView.getUsername());
                            }
                        }
                    }
                }
            }
        }
        // Fetch the profiles not cached yet, then set the icons still missing
        if (usersMissed.size() > 0) {
            Map<String, String> params = new HashMap<>();
            String usersString = "";
            for (int i = 0; i < usersMissed.size(); i ++) {
                String username = usersMissed.get(i);
                if (!TextUtils.isEmpty(username)) {
                    // Names are joined with a trailing "*", e.g. ["ann", "bob"] becomes
                    // "ann*bob*"; with one name it is "ann*".
                    usersString += username + "*";
                }
            }
            params.put("names", usersString);
            // Sent to "apiin/dj" with the joined names under "names"; the response is handled by
            // the listener below.
            exStringRequest jsonRequest = new exStringRequest("apiin/dj", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // Expects a JSON array of objects with Nam, Icon, Age, Gdr, Sex, Sts and
                        // Cty; a missing key or non-array response throws, ending the handler and
                        // skipping the icon retry, while profiles added before it stay cached.
                        JSONArray jsProfiles = new JSONArray(response);
                        for (int i = 0; i < jsProfiles.length(); i ++) {
                            JSONObject jsProfile = jsProfiles.getJSONObject(i);

                            oSimpProfile profile = new oSimpProfile(jsProfile.getString("Nam"), jsProfile.getBoolean("Icon"), jsProfile.getString("Age"),
                                    jsProfile.getString("Gdr"),  jsProfile.getString("Sex"), jsProfile.getString("Sts"), jsProfile.getString("Cty"));
                            boolean found = false;
                            for (int j = 0; j < _profiles.size(); j ++) {
                                oSimpProfile thisProfile = _profiles.get(j);
                                if (Objects.equals(profile.mUsername, thisProfile.mUsername)) {
                                    found = true;
                                }
                            }
                            // Profiles already cached are left as they were rather than refreshed.
                            if (!found) {
                                _profiles.add(profile);
                            }
                        }
                        // Uses the child views attached now, which can differ from the ones
                        // scanned before the request, and calls setIcon on each still without an
                        // icon whether or not its user came back.
                        for (int i = 0; i < _listView.getChildCount(); i ++) {
                            View view = _listView.getChildAt(i);
                            if (view instanceof absUser) {
                                absUser userView = (absUser) view;
                                if (!userView.isIconSet()) {
                                    userView.setIcon();
                                }
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
            // Added to the app's one request queue.
            RequestQueue queue = exApplication.Request_Queue;
            queue.add(jsonRequest);
        }
    }
}
