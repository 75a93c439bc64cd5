/*
 * Shows another user's profile: on the first attach it fills the profile fields and both photo
 * strips from files cached by FileMgr, and falls back to network requests on the shared Volley
 * queue when a cache is empty or the profile cache is not valid JSON. Successful responses are
 * bound into the views and written back to the caches, so later opens can skip the network. The
 * two inner classes share the outer _username, _coOrdinatorLayout and _box, and the reload button
 * runs all three loads together. Later attaches only re-read the cached like flag, so the heart
 * icon matches the stored value.
 */
package com.obrobex.aod.controllers.inside;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.BundleMgr;
import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.ValidatorMgr;
import com.obrobex.aod.Managers.ViewMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exAlertBuilder;
import com.obrobex.aod.extensions.exImageRotator;
import com.obrobex.aod.extensions.exSnackBar;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.extensions.exTextView;
import com.obrobex.aod.objects.oGeo;
import com.obrobex.aod.objects.oLiker;
import com.obrobex.aod.templates.tThumbnail;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class userController extends baseController {

    /**
     * Root of the inflated layout, kept across view creations; every other view lookup in this
     * class goes through it, so it must be set before any load callback runs.
     */
    private CoordinatorLayout _coOrdinatorLayout;
    private TextView _nameView;

    private exImageRotator _btnReload;
    private exImageRotator _likeImg;

    private userPublThumbs _thumbsPublic;
    private userPvtlThumbs _thumbsPrivate;

    private Toolbar _toolbar;
    private AppBarLayout _appBar;

    private String _username;
    /**
     * Set on the first attach even when the username is rejected, so the full load runs at most
     * once per controller and later attaches take the lighter branch.
     */
    private boolean _isInitiated = false;
    private ViewGroup _box;

    private Drawable _likeDrawable;
    private Drawable _unlikeDrawable;

    /**
     * Copies of the values bound last by bindProfile, read again by the like handler when it
     * builds an oLiker and by ProfileMgr.addByParas.
     */
    private String _genderValue;
    private boolean _iconValue;
    private String _statusValue;
    private String _sexualityValue;
    private String _ageValue;
    private String _countyValue;


    /**
     * The username comes only from the "name" arg, so a controller rebuilt from its Bundle shows
     * the same profile.
     */
    public userController(Bundle args) {
        super(args);
        _username = args.getString("name");
    }

    /**
     * Packs the username into a Bundle and delegates, so both construction paths store it the same
     * way.
     */
    public userController(String username) {
        this(new BundleMgr(new Bundle()).putString("name", username).build());
    }

    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // The view tree is built and wired only once; later calls return the same layout, so
        // listeners and drawables are not set up twice.
        if (_coOrdinatorLayout == null) {
            _coOrdinatorLayout = (CoordinatorLayout) inflater.inflate(R.layout.controller_user, container, false);
            _btnReload = _coOrdinatorLayout.findViewById(R.id.btn_reload);
            _likeImg = _coOrdinatorLayout.findViewById(R.id.btn_like);
            _nameView = _coOrdinatorLayout.findViewById(R.id.user_name);
            _box = _coOrdinatorLayout.findViewById(R.id.box);


            /*Thumbs*/
            ViewGroup publPhotoView = _coOrdinatorLayout.findViewById(R.id.thumb_public);
            _thumbsPublic = new userPublThumbs(publPhotoView);

            // The same local is reused for the private strip's container.
            publPhotoView = _coOrdinatorLayout.findViewById(R.id.thumb_private);
            _thumbsPrivate = new userPvtlThumbs(publPhotoView);

            /*Icon*/
            _likeDrawable = getResources().getDrawable(R.drawable.ic_heart_red, null);
            _unlikeDrawable = getResources().getDrawable(R.drawable.ic_heart_black, null);

            /*Toolbar collapsing*/
            _appBar = _coOrdinatorLayout.findViewById(R.id.appbar);
            _toolbar = _coOrdinatorLayout.findViewById(R.id.toolbar);
            _appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The toolbar gets the header background only when the app bar is fully
                    // collapsed, for example a scroll range of 300 and an offset of -300 give 300
                    // - 300 = 0; any smaller offset clears it.
                    if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                        _toolbar.setBackground(getResources().getDrawable(R.drawable.bg_header, null));
                    } else {
                        _toolbar.setBackground(null);
                    }
                }
            });

            /*Form*/
            _nameView.setText(UtilMgr.capitalizeString(_username));

            /*Others*/
            _coOrdinatorLayout.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }

        return _coOrdinatorLayout;
    }

    @Override
    public void onAttach(@NonNull final View view) {
        // First attach does the full cache-or-network load.
        if (!_isInitiated) {
            _isInitiated = true;

            // An empty name, one that fails ValidateBlackUsername, or the name "support" only
            // shows an alert; returning here also leaves the reload button without a listener.
            if (TextUtils.isEmpty(_username) || !ValidatorMgr.ValidateBlackUsername(_username) || Objects.equals(_username, "support")) {
                exSnackBar.CreateAlert(_box, "The profile of " + UtilMgr.capitalizeString(_username) + " does not exist.");
                return;
            }

            // Wired before the first load, so the button can retry a load that failed.
            _btnReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isRun guards against starting a second set of requests while the icon is
                    // still spinning from the first.
                    if (!_btnReload.isRun()) {
                        _btnReload.rotate();
                        ViewMgr.showLoaderInCenter(_box, true);
                        loadRemoteProfile();
                        _thumbsPublic.reload();
                        _thumbsPrivate.reload();
                    }
                }
            });

            /*Show loading*/
            ViewMgr.showLoaderInCenter(_box, true);

            /*Profile data*/
            try {
                // The read runs on FileMgr's executor, and get() blocks until it returns, so the
                // cached profile is bound before this method goes on to the photo caches.
                String data = FileMgr.getExecutor().submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return FileMgr.readFile(_username);
                    }
                }).get();

                // No cached profile: fetch it; the success callback binds it and writes the cache.
                if (TextUtils.isEmpty(data)) {
                    loadRemoteProfile();
                } else {
                    try {
                        JSONObject json = new JSONObject(data);
                        bindProfile(json);
                    } catch (JSONException ignored) {
                        // A cache that is not valid JSON is replaced by a network fetch, whose
                        // success overwrites the file.
                        loadRemoteProfile();
                    }
                }

                /*Public photos*/
                String thumbs = FileMgr.getExecutor().submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return FileMgr.readUserPubPhotos(_username);
                    }
                }).get();

                // A cached list is shown as-is with no request; only an empty cache triggers a
                // fetch.
                if (!TextUtils.isEmpty(thumbs)) {
                    _thumbsPublic.insertAll(thumbs);
                } else {
                    _thumbsPublic.reload();
                }

                /*Private photos*/
                String priThumbs = FileMgr.getExecutor().submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return FileMgr.readUserPvtPhotos(_username);
                    }
                }).get();

                // The private cache holds a count string, handed straight to insertAll.
                if (!TextUtils.isEmpty(priThumbs)) {
                    _thumbsPrivate.insertAll(priThumbs);
                } else {
                    _thumbsPrivate.reload();
                }
            } catch (InterruptedException | ExecutionException ignored) {

            }
        } else {
            try {
                // Later attaches re-read only the cached profile to refresh the like state.
                String data = FileMgr.getExecutor().submit(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        return FileMgr.readFile(_username);
                    }
                }).get();
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject js = new JSONObject(data);
                        // Only "1" counts as liked; a missing "Lkd" key throws and falls back to a
                        // full network load.
                        boolean liked = Objects.equals(js.getString("Lkd"), "1");
                        updateLike(liked);
                    } catch (JSONException ignored) {
                        loadRemoteProfile();
                    }
                }
            } catch (InterruptedException | ExecutionException ignored) {

            }
        }
    }

    /**
     * Posts the username as "_user" to "apiin/dt"; both callbacks stop the reload spinner and hide
     * the loader whatever the outcome.
     */
    private void loadRemoteProfile() {
        Map<String, String> params = new HashMap<>();
        params.put("_user", _username);
        exApplication.Request_Queue.add(new exStringRequest("apiin/dt", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                _btnReload.stop();
                ViewMgr.showLoaderInCenter(_box, false);

                try {
                    JSONObject json = new JSONObject(response);
                    bindProfile(json);
                    // The body is cached only after it parsed as JSON. bindProfile handles its own
                    // JSONException, so a JSON body missing some keys is still cached.
                    FileMgr.saveFile(_username, response);
                } catch (JSONException ignored) {
                    // A body that is not JSON is taken to mean the profile is gone: the alert is
                    // shown and the controller is popped.
                    exSnackBar.CreateAlert(_box, "The profile of " + UtilMgr.capitalizeString(_username) + " does not exist any more.");
                    getActivity().onBackPressed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _btnReload.stop();
                ViewMgr.showLoaderInCenter(_box, false);
                // Network failures are passed to WebMgr for display; the views keep whatever was
                // bound before.
                WebMgr.handleVolleyError(_coOrdinatorLayout, error);
            }
        }));
    }

    /**
     * Called from both the cache and network paths, so it clears the loading state itself. Fields
     * are read in order, and the first missing key throws, skipping every later field, the like
     * and button listeners, and the ProfileMgr update.
     */
    private void bindProfile(JSONObject json) {
        _btnReload.stop();
        ViewMgr.showLoaderInCenter(_box, false);

        try {
            /*Info*/
            _genderValue = json.getString("Gdr"); // Gender
            _iconValue = json.getBoolean("Icon"); // Icon
            _statusValue = json.getString("Sts"); // Status
            _sexualityValue = json.getString("Sex"); // Sexuality
            // The icon view is set from the name, icon flag and gender code.
            ProfileMgr.setIcon((ImageView) _coOrdinatorLayout.findViewById(R.id.user_icon), _username, _iconValue, _genderValue);

            exTextView txtAge = _coOrdinatorLayout.findViewById(R.id.user_age); // Age
            _ageValue = json.getString("Age");
            txtAge.setText(_ageValue);


            TextView txtStatus = _coOrdinatorLayout.findViewById(R.id.user_status);
            // Stored codes are shown by passing them with an option array to ResourceMgr, which
            // returns the displayed text.
            txtStatus.setText(ResourceMgr.getValueByArrayKey(_statusValue, ResourceMgr.getStatusArray()));

            TextView txtGender = _coOrdinatorLayout.findViewById(R.id.user_gender);
            txtGender.setText(ResourceMgr.getValueByArrayKey(_genderValue, ResourceMgr.getGenderArray()));

            TextView txtSexuality = _coOrdinatorLayout.findViewById(R.id.user_sexuality);
            txtSexuality.setText(ResourceMgr.getValueByArrayKey(json.getString("Sex"), ResourceMgr.getSexuaityArray()));


            /*More*/
            TextView txtSmoke = _coOrdinatorLayout.findViewById(R.id.user_smoke); // Smoke
            txtSmoke.setText(ResourceMgr.getValueByArrayKey(json.getString("Smk"), ResourceMgr.getSmokeArray()));

            TextView txtDrink = _coOrdinatorLayout.findViewById(R.id.user_drink); // Drink
            txtDrink.setText(ResourceMgr.getValueByArrayKey(json.getString("Drk"), ResourceMgr.getDrinkArray()));

            TextView txtDrug = _coOrdinatorLayout.findViewById(R.id.user_drug); // Drug
            txtDrug.setText(ResourceMgr.getValueByArrayKey(json.getString("Drg"), ResourceMgr.getDrugArray()));

            TextView txtEth = _coOrdinatorLayout.findViewById(R.id.user_eth); // Ethnicity
            txtEth.setText(ResourceMgr.getValueByArrayKey(json.getString("Eth"), R.array.option_ethcs));

            TextView txtIncome = _coOrdinatorLayout.findViewById(R.id.user_income); // Income
            txtIncome.setText(ResourceMgr.getValueByArrayKey(json.getString("Icm"), R.array.option_income));

            TextView txtRel = _coOrdinatorLayout.findViewById(R.id.user_religion); // Religion
            txtRel.setText(ResourceMgr.getValueByArrayKey(json.getString("Rlg"), R.array.option_religions));

            _countyValue = json.getString("Cty"); // County
            // The county code alone yields both the state and county labels.
            oGeo geo = ResourceMgr.getUSStateAndCountyByIndex(_countyValue);
            ((exTextView) _coOrdinatorLayout.findViewById(R.id.user_state)).setText(geo.State);
            ((exTextView) _coOrdinatorLayout.findViewById(R.id.user_county)).setText(geo.County);

            /*Persons*/
            LinearLayout laPer = _coOrdinatorLayout.findViewById(R.id.user_appearance);
            // Each of these rows shows free text from the profile, placed by setPersonValue.
            setPersonValue(laPer, json.getString("App"));

            laPer = _coOrdinatorLayout.findViewById(R.id.user_personality);
            setPersonValue(laPer, json.getString("Per"));

            laPer = _coOrdinatorLayout.findViewById(R.id.user_education);
            setPersonValue(laPer, json.getString("Edu"));

            laPer = _coOrdinatorLayout.findViewById(R.id.user_work);
            setPersonValue(laPer, json.getString("Wrk"));

            laPer = _coOrdinatorLayout.findViewById(R.id.user_interest);
            setPersonValue(laPer, json.getString("Ist"));

            laPer = _coOrdinatorLayout.findViewById(R.id.user_look);
            setPersonValue(laPer, json.getString("Lk4"));

            laPer = _coOrdinatorLayout.findViewById(R.id.user_other);
            setPersonValue(laPer, json.getString("Oth"));

            /*Liked*/
            boolean liked = Objects.equals(json.getString("Lkd"), "1");
            // Sets the heart from the freshly bound data, which the click handler below reads
            // back.
            updateLike(liked);

            /*Event*/
            _likeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current state is read from which drawable is shown, so a click toggles
                    // it: a black heart gives liked = true, which sends "apiin/bu", adds the user
                    // to an open favLikedController, caches Lkd = "1" and turns the heart red.
                    boolean liked = !Objects.equals(_likeImg.getDrawable(), _likeDrawable);
                    Map<String, String> params = new HashMap<>();
                    params.put("name", _username);

                    if (liked) {
                        WebMgr.createRequestForNoResponse(params, "apiin/bu");

                        // Keeps an open likes list in step without reloading it; when that
                        // controller isn't present only the request and the cache are updated.
                        baseController controller = MainActivity.getController(_box, "favLikedController");
                        if (controller != null) {
                            ((favLikedController) controller).addLiker(new oLiker(0, _username, _iconValue, _ageValue, _genderValue, _sexualityValue, _statusValue, _countyValue));
                        }

                        // The cached flag is what onAttach's later branch reads, so the heart
                        // stays as set when the user comes back.
                        FileMgr.updateProfileAttr(_username, "Lkd", "1");
                    } else {
                        // Unlike path: the same steps in reverse, using "apiin/bv" and removing
                        // the user by name.
                        WebMgr.createRequestForNoResponse(params, "apiin/bv");
                        baseController controller = MainActivity.getController(_box, "favLikedController");
                        if (controller != null) {
                            ((favLikedController) controller).removeLiker(_username);
                        }

                        FileMgr.updateProfileAttr(_username, "Lkd", "0");
                    }
                    updateLike(liked);
                }
            });

            _coOrdinatorLayout.findViewById(R.id.btn_message).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteMgr.RouteCompose(v, _username, null, false);
                }
            });

            _coOrdinatorLayout.findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getRouter().pushController(RouterTransaction.with(new reportController("Type_Report", _username))
                            .pushChangeHandler(new HorizontalChangeHandler())
                            .popChangeHandler(new HorizontalChangeHandler()));
                }
            });

            // Reached only when every field above parsed, so ProfileMgr gets a complete set of
            // values.
            ProfileMgr.addByParas(_username, _ageValue, _genderValue, _sexualityValue, _statusValue, _countyValue, _iconValue);
        } catch (JSONException ignored) {

        }
    }


    /**
     * The value view is the row's second child (index 1); getChildAt returns null when the row has
     * fewer children, and such a row is left unchanged.
     */
    private void setPersonValue(LinearLayout laParameters, String text) {
        TextView value = (TextView) laParameters.getChildAt(1);
        if (value != null) {
            value.setText(text);
        }
    }

    /**
     * Swaps between the two drawables loaded in onCreateView; the like handler compares against
     * these same instances.
     */
    private void updateLike(boolean liked) {
        if (liked) {
            _likeImg.setImageDrawable(_likeDrawable);
        } else {
            _likeImg.setImageDrawable(_unlikeDrawable);
        }
    }


    /**
     * Public photo strip: fetches a JSON array from "apiin/co" and inflates one clickable
     * thumbnail per element. _isLoad blocks a second request while one is in flight and is cleared
     * in both callbacks.
     */
    public class userPublThumbs {
        private ViewGroup _rootView;
        private LayoutInflater _inflater;
        private JSONArray _thumbs;
        private boolean _isLoad = false;

        public userPublThumbs(ViewGroup rootView) {
            _rootView = rootView;
            _inflater = LayoutInflater.from(_rootView.getContext());
        }


        public void reload() {
            if (!_isLoad) {
                _isLoad = true;

                // Old thumbnails are cleared before the request, so the response does not add to
                // them.
                _rootView.removeAllViews();

                ViewMgr.showLoaderAtStart(_rootView, true);
                Map<String, String> paras = new HashMap<>();
                paras.put("name", _username);

                RequestQueue reqQueue = exApplication.Request_Queue;
                exStringRequest strReq = new exStringRequest("apiin/co", paras, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ViewMgr.showLoaderAtStart(_rootView, false);
                        _isLoad = false;
                        // Goes through the outer field, which holds this same instance.
                        _thumbsPublic.insertAll(response);

                        // Only a JSON array is cached, so a bad body is fetched again on the next
                        // open.
                        try {
                            // Parsed only to check that it is an array; insertAll has already
                            // parsed it for display.
                            new JSONArray(response);
                            FileMgr.saveUserPubPhotos(response, _username);
                        } catch (JSONException ignored) {

                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ViewMgr.showLoaderAtStart(_rootView, false);
                        _isLoad = false;
                        WebMgr.handleVolleyError(_rootView, error);
                    }
                });

                reqQueue.add(strReq);
            }
        }


        /**
         * A string that is not a JSON array leaves the strip and its count as they were.
         */
        public void insertAll(String str) {
            try {
                JSONArray thumbs = new JSONArray(str);
                insertAll(thumbs);
            } catch (JSONException ignored) {

            }
        }

        /**
         * Appends to the strip without clearing it, and keeps the array in _thumbs.
         */
        public void insertAll(JSONArray thumbs) {
            _thumbs = thumbs;

            for (int i = 0; i < thumbs.length(); i++) {
                try {
                    // An element that is not a JSON object throws here and is skipped, but the
                    // count below still uses the array length: five elements with one bad gives
                    // four tiles and "(5)".
                    tThumbnail v = (tThumbnail) _inflater.inflate(R.layout.template_thumbnail, _rootView, false);
                    _rootView.addView(v);
                    // The tile is added to its parent before start is called with its data and the
                    // public image path.
                    v.start(thumbs.getJSONObject(i), "images/public/");

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked tile supplies the user and image names for the photo
                            // viewer.
                            tThumbnail thumbnail = (tThumbnail) v;
                            MainActivity mActivity = (MainActivity) v.getContext();
                            MainActivity.getRouter().pushController(RouterTransaction.with(new photosController(thumbnail.getUserName(), thumbnail.getImageName(), "images/public/"))
                                    .pushChangeHandler(new HorizontalChangeHandler())
                                    .popChangeHandler(new HorizontalChangeHandler()));
                        }
                    });
                } catch (JSONException ignored) {

                }
            }

            // The count sits outside the strip, so it is looked up through the outer layout.
            TextView tCount = _coOrdinatorLayout.findViewById(R.id.public_photo_count);
            tCount.setText("(" + thumbs.length() + ")");
        }


    }

    /**
     * Private photo strip: "apiin/cr" returns only a count, shown as that many locked tiles that
     * offer to message the user instead of opening a photo.
     */
    public class userPvtlThumbs {
        private ViewGroup _rootView;
        private LayoutInflater _inflater;
        private JSONArray _thumbs;
        private boolean _isLoad = false;

        public userPvtlThumbs(ViewGroup rootView) {
            _rootView = rootView;
            _inflater = LayoutInflater.from(_rootView.getContext());
        }


        public void reload() {
            if (!_isLoad) {
                _isLoad = true;

                // Clears the strip before the request, as the public strip does.
                _rootView.removeAllViews();

                ViewMgr.showLoaderAtStart(_rootView, true);
                Map<String, String> paras = new HashMap<>();
                paras.put("name", _username);

                RequestQueue reqQueue = exApplication.Request_Queue;
                exStringRequest strReq = new exStringRequest("apiin/cr", paras, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        ViewMgr.showLoaderAtStart(_rootView, false);
                        _isLoad = false;
                        // Calls this class's own insertAll, which ignores a body that is not
                        // numeric.
                        insertAll(response);

                        // Only a numeric body is cached, so an error body is fetched again on the
                        // next open.
                        if (UtilMgr.isNumeric(response))
                            FileMgr.saveUserPvtPhotos(response, _username);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ViewMgr.showLoaderAtStart(_rootView, false);
                        _isLoad = false;
                        WebMgr.handleVolleyError(_rootView, error);
                    }
                });

                reqQueue.add(strReq);
            }
        }


        public void insertAll(String str) {
            // A body that is not numeric leaves the strip unchanged. For "3", the old tiles are
            // removed and three locked tiles are added, with the count showing "(3)".
            if (UtilMgr.isNumeric(str)) {
                _rootView.removeAllViews();

                int count = Integer.parseInt(str);
                for (int i = 0; i < count; i++) {
                    View v = _inflater.inflate(R.layout.template_thumbnail_locked, _rootView, false);
                    _rootView.addView(v);

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap builds an alert whose Yes opens a message to this user,
                            // anchored on the outer _box.
                            exAlertBuilder.create(_rootView.getContext(), R.drawable.ic_warning_red, "Access Denied", "To view private photos, please Write to this user for access permission.", true);
                            exAlertBuilder.setNo("No");
                            exAlertBuilder.setYes("Yes", new exAlertBuilder.iOnYes() {
                                @Override
                                public void onYes() {
                                    RouteMgr.RouteCompose(_box, _username, null, false);
                                }
                            });
                        }
                    });
                }

                TextView tCount = _coOrdinatorLayout.findViewById(R.id.pvt_photo_count);
                tCount.setText("(" + count + ")");

                // Runs on both the cache and network paths, so the file always holds the count
                // last shown.
                FileMgr.saveUserPvtPhotos(str, _username);
            }
        }
    }
}
