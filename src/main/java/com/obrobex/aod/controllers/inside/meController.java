/*
 * Shows and edits the signed-in user's own profile screen: the name, an icon, a set of option
 * spinners, free-text sections and two photo rows. The controller must create its view in
 * onCreateView before onStart runs, because onStart looks up every child view in that cached tree.
 * onStart then loads the profile and both photo lists from the local cache first. When the cache
 * is empty, fails to parse, or has an unchecked photo, it makes a remote request instead. Every
 * user edit is compared with the last known value held in a field. Only a real change sends a
 * no-response request and rewrites the same key in the cached profile, so the cache stays in the
 * shape that bindMe reads.
 */
package com.obrobex.aod.controllers.inside;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.ViewMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.stringAdapter;
import com.obrobex.aod.attributes.CropAttrs;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.extensions.exImageRotator;
import com.obrobex.aod.extensions.exSnackBar;
import com.obrobex.aod.extensions.exSpinner;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.networks.ImageLoader;
import com.obrobex.aod.objects.oGeo;
import com.obrobex.aod.templates.tThumbnail;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements exSpinner.iValueChanged so that bindMe can register this controller on every spinner.
 * onValueChanged then uses the spinner's view id to decide which attribute changed.
 */
public class meController extends baseController implements exSpinner.iValueChanged
{
    /**
     * The edit and save drawables are swapped into the end slot of a section title by setValue:
     * save while the section is in edit mode, edit after it is saved.
     */
    private Drawable         _editDrawable;
    private Drawable         _saveDrawable;
    private AppBarLayout     _appBar;
    /**
     * Inflated once and kept, so later onCreateView calls return the same tree, with the views
     * found in onStart and the values bound to them.
     */
    private View             _rootView;
    /**
     * Holds the profile sections. The central loader is shown on it in onStart and hidden at the
     * end of bindMe.
     */
    private ViewGroup        _box;
    private TextView         _nameView;
    private exImageRotator   _reloadBtn;
    private ImageView        _iconImage;
    private exSpinner        _ageView;
    private exSpinner        _statusView;
    private exSpinner        _genderView;
    private exSpinner        _sexView;
    private exSpinner        _smokeView;
    private exSpinner        _drinkView;
    private exSpinner        _drugView;
    private exSpinner        _ethView;
    private exSpinner        _religionView;
    private exSpinner        _incomeView;
    private exSpinner        _stateView;
    /**
     * Built on the first bindMe only and reused on later binds. The county adapter, by contrast,
     * is rebuilt for every state.
     */
    private stringAdapter    _stateAdapter;
    private exSpinner        _countyView;
    private LinearLayout     _appearanceView;
    private LinearLayout     _personalityView;
    private LinearLayout     _educationView;
    private LinearLayout     _workView;
    private LinearLayout     _interestView;
    private LinearLayout     _look4View;
    private LinearLayout     _otherView;
    private Toolbar          _toolbar;


    /**
     * The *Value fields hold the last known stored value of each attribute. Age is kept as its
     * displayed text. The other spinner values are the strings returned by
     * ResourceMgr.getArrayIndexByStr. onValueChanged compares against these fields, so picking the
     * already stored item sends nothing.
     */
    private String           _ageValue;
    private String           _statusValue;
    private String           _genderValue;
    private String           _sexualityValue;
    private String           _smokeValue;
    private String           _drinkValue;
    private String           _drugValue;
    private String           _ethValue;
    private String           _religionValue;
    private String           _incomeValue;
    /**
     * _stateName and _countyName are display names. _countyValue is the raw "Cty" string from the
     * profile, which bindMe turns into both names through ResourceMgr.getUSStateAndCountyByIndex.
     */
    private String           _stateName;
    private String           _countyName;
    private String           _countyValue;
    private String           _appearanceValue;
    private String           _personalityValue;
    private String           _educationValue;
    private String           _workValue;
    private String           _interestValue;
    private String           _look4Value;
    private String           _otherValue;

    /**
     * Set from the profile's "Icon" flag and set to true by onNewIcon. While it is false, a gender
     * change reapplies the icon through ProfileMgr.setIcon with the new gender.
     */
    private boolean          _iconValue;

    /**
     * Both photo rows are assigned in onStart, before any cache or network path can call reload,
     * insertAll or insertOne on them.
     */
    public myPvtlThumbs _thumbsPrivate;
    public myPublThumbs _thumbsPublic;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull final ViewGroup container)
    {
        // Only the first call inflates. Reusing _rootView keeps _box and every view reference
        // taken in onStart valid across recreations of the view.
        if (_rootView == null)
        {
            // attachToRoot is false because the returned view is handed back to the caller to
            // attach, not added to the container here.
            _rootView = inflater.inflate(R.layout.controller_me, container, false);

            _box = (ViewGroup) _rootView.findViewById(R.id.box);
        }

        return _rootView;
    }

    @Override
    protected void onStart()
    {
        // The loader stays visible until bindMe reaches its end, whether the profile comes from
        // the cache or from loadRemoteProfile.
        ViewMgr.showLoaderInCenter(_box, true);

        _nameView = (TextView) _rootView.findViewById(R.id.user_name);
        // The title shows exApplication.Username passed through UtilMgr.capitalizeString.
        _nameView.setText(UtilMgr.capitalizeString(exApplication.Username));

        // Switch the toolbar background between expanded and collapsed
        _appBar = (AppBarLayout) _rootView.findViewById(R.id.appbar);
        _toolbar = (Toolbar) _rootView.findViewById(R.id.toolbar);
        _appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
            {
                // verticalOffset is zero or negative while the bar scrolls. Its absolute value
                // equals the total scroll range only when the bar is fully collapsed. For example,
                // an offset of -300 with a range of 300 gives 0, and the header background is
                // applied. Any partly expanded state, such as -120 against 300, clears the
                // background.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0)
                    _toolbar.setBackground(getResources().getDrawable(R.drawable.bg_header, null));
                else
                    _toolbar.setBackground(null);
            }
        });


        // The spinners and text sections are looked up inside _box. The reload button, the icon
        // and the counters are looked up from _rootView.
        _ageView = (exSpinner) _box.findViewById(R.id.user_age);
        _statusView = (exSpinner) _box.findViewById(R.id.user_status);
        _genderView = (exSpinner) _box.findViewById(R.id.user_gender);
        _sexView = (exSpinner) _box.findViewById(R.id.user_sexuality);
        _smokeView = (exSpinner) _box.findViewById(R.id.user_smoke);
        _drinkView = (exSpinner) _box.findViewById(R.id.user_drink);
        _drugView = (exSpinner) _box.findViewById(R.id.user_drug);
        _ethView = (exSpinner) _box.findViewById(R.id.user_eth);
        _religionView = (exSpinner) _box.findViewById(R.id.user_religion);
        _incomeView = (exSpinner) _box.findViewById(R.id.user_income);
        _stateView = (exSpinner) _box.findViewById(R.id.user_state);
        _countyView = (exSpinner) _box.findViewById(R.id.user_county);

        _appearanceView = (LinearLayout) _box.findViewById(R.id.user_appearance);
        _personalityView = (LinearLayout) _box.findViewById(R.id.user_personality);
        _educationView = (LinearLayout) _box.findViewById(R.id.user_education);
        _workView = (LinearLayout) _box.findViewById(R.id.user_work);
        _interestView = (LinearLayout) _box.findViewById(R.id.user_interest);
        _look4View = (LinearLayout) _box.findViewById(R.id.user_look);
        _otherView = (LinearLayout) _box.findViewById(R.id.user_other);

        _reloadBtn = (exImageRotator) _rootView.findViewById(R.id.btn_reload);
        _iconImage = (ImageView) _rootView.findViewById(R.id.user_icon);

        // Each photo row wraps its own LinearLayout. They are created here, before the reload
        // listener and the cache steps below can use them.
        LinearLayout pvtParent = (LinearLayout) _box.findViewById(R.id.thumb_private);
        _thumbsPrivate = new myPvtlThumbs(pvtParent);

        LinearLayout publParent = (LinearLayout) _box.findViewById(R.id.thumb_public);
        _thumbsPublic = new myPublThumbs(publParent);

        _editDrawable = getResources().getDrawable(R.drawable.ic_edit_black, null);
        _saveDrawable = getResources().getDrawable(R.drawable.ic_save_black, null);

        // Wired before the first load, so the button can retry a load that failed. Clicks are
        // ignored while the button is rotating. Otherwise the icon, the profile and both photo
        // rows are refreshed together.
        _reloadBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                if (!_reloadBtn.isRun())
                {
                    // Queues the icon image request for folder "images/icons/" and the current
                    // user name. This happens alongside the profile request below, not after it.
                    ImageLoader.addRemoteTask(_iconImage, "images/icons/", exApplication.Username);
                    loadRemoteProfile();

                    // reload on either row is ignored while that row already has a request
                    // pending, so repeated taps cannot stack requests.
                    _thumbsPublic.reload();
                    _thumbsPrivate.reload();
                }
            }
        });

        // Each read is submitted to FileMgr's executor, but get() blocks until that read returns.
        // The three steps therefore run strictly in order, and each result is used immediately on
        // this thread.
        try
        {
            // 1.
            String profileStr = FileMgr.getExecutor().submit(new Callable<String>()
            {
                @Override public String call() throws Exception
                {
                    return FileMgr.readFile(exApplication.Username);
                }
            }).get();

            // TextUtils.isEmpty is true for both null and "", so either result from readFile sends
            // the screen to the network.
            if (TextUtils.isEmpty(profileStr))
            {
                // Try to read from internet.
                loadRemoteProfile();
            } else
            {
                try
                {
                    // Bind data to UI from file.
                    JSONObject profile = new JSONObject(profileStr);
                    // Binding from the cache also hides the loader and registers the spinner
                    // listeners. No request is made for the profile in this case.
                    bindMe(profile);
                }
                catch (JSONException jsone)
                {
                    // Try to read from internet.
                    loadRemoteProfile();
                }
            }

            // 2.
            String pubStr = FileMgr.getExecutor().submit(new Callable<String>()
            {
                @Override public String call() throws Exception
                {
                    return FileMgr.readMyPubPhotos();
                }
            }).get();

            if (!TextUtils.isEmpty(pubStr))
            {
                try
                {
                    // The cached public list is an array of photo objects. Each one carries a
                    // boolean "chk".
                    JSONArray jArray = new JSONArray(pubStr);
                    boolean needReload = false;
                    // A single entry whose "chk" is false is enough to refetch the whole row. For
                    // example, [{chk:true},{chk:false}] sets needReload and calls reload. A
                    // missing or non-boolean "chk" makes getBoolean throw, and the catch below
                    // also reloads.
                    for (int j = 0; j < jArray.length(); j++)
                    {
                        boolean checked = jArray.getJSONObject(j).getBoolean("chk");
                        if (!checked)
                            needReload = true;
                    }

                    if (needReload)
                    {
                        // Load internet.
                        _thumbsPublic.reload();
                    } else
                    {
                        // Bind data to UI from file directly.
                        _thumbsPublic.insertAll(jArray);
                    }
                }
                catch (JSONException jsone)
                {
                    // Load internet.
                    _thumbsPublic.reload();
                }
            } else
            {
                // Load internet.
                _thumbsPublic.reload();
            }

            // 3.
            String priStr = FileMgr.getExecutor().submit(new Callable<String>()
            {
                @Override public String call() throws Exception
                {
                    return FileMgr.readMyPvtPhotos();
                }
            }).get();

            if (!TextUtils.isEmpty(priStr))
            {
                try
                {
                    // Same rules as the public step: parse the cached private array, reload if any
                    // "chk" is false or the parse fails, and otherwise build the row from the
                    // cache.
                    JSONArray jArray = new JSONArray(priStr);
                    boolean needReload = false;
                    for (int j = 0; j < jArray.length(); j++)
                    {
                        boolean checked = jArray.getJSONObject(j).getBoolean("chk");
                        if (!checked)
                            needReload = true;
                    }

                    if (needReload)
                    {
                        // Load internet.
                        _thumbsPrivate.reload();
                    } else
                    {
                        // Bind data to UI from file directly.
                        _thumbsPrivate.insertAll(jArray);
                    }
                }
                catch (JSONException jsone)
                {
                    // Load internet.
                    _thumbsPrivate.reload();
                }
            } else
            {
                // Load internet.
                _thumbsPrivate.reload();
            }
        }
        catch (InterruptedException | ExecutionException e)
        {
        }
    }

    /**
     * Reached from every spinner that bindMe registered. The selected label is turned into its
     * stored form and compared with the matching field. Only when it differs is the field updated,
     * a request sent to that attribute's endpoint, and the same key rewritten in the cached
     * profile. Age, for example, uses key "Age" and gender uses "Gdr", matching what bindMe reads.
     */
    @Override
    public void onValueChanged(final exSpinner view)
    {
        // The label currently shown by the spinner that fired. Only the age case stores this label
        // directly.
        String value = view.getSelectedItem().toString();
        switch (view.getId())
        {
            case R.id.user_age:
                if (!Objects.equals(_ageValue, value))
                {
                    _ageValue = value;
                    Map<String, String> params = new HashMap<>();
                    params.put("age", _ageValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/ab");
                    FileMgr.updateProfileAttr(exApplication.Username, "Age", value);
                }
                break;

            case R.id.user_status:
                // getArrayIndexByStr maps the label back to its key in R.array.option_status. It
                // is the reverse of the getValueByArrayKey lookup that bindMe uses to display it.
                String status = ResourceMgr.getArrayIndexByStr(R.array.option_status, value);
                if (!Objects.equals(_statusValue, status))
                {
                    _statusValue = status;
                    Map<String, String> params = new HashMap<>();
                    params.put("status", _statusValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/ac");
                    FileMgr.updateProfileAttr(exApplication.Username, "Sts", status);
                }
                break;

            case R.id.user_gender:
                String gender = ResourceMgr.getArrayIndexByStr(R.array.option_gender, value);
                if (!Objects.equals(_genderValue, gender))
                {
                    _genderValue = gender;
                    Map<String, String> params = new HashMap<>();
                    params.put("gender", _genderValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/ad");

                    FileMgr.updateProfileAttr(exApplication.Username, "Gdr", gender);

                    // Only a profile without a custom icon has its icon reapplied with the new
                    // gender. A custom icon set earlier stays in place.
                    if (!_iconValue)
                    {
                        ProfileMgr.setIcon(_iconImage, exApplication.Username, _iconValue, _genderValue);
                    }
                }
                break;

            case R.id.user_sexuality:
                String sexuality = ResourceMgr.getArrayIndexByStr(R.array.option_sexuality, value);
                if (!Objects.equals(sexuality, _sexualityValue))
                {
                    _sexualityValue = sexuality;
                    Map<String, String> params = new HashMap<>();
                    params.put("sex", _sexualityValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/ae");
                    FileMgr.updateProfileAttr(exApplication.Username, "Sex", sexuality);
                }
                break;

            case R.id.user_drink:
                String drink = ResourceMgr.getArrayIndexByStr(R.array.option_drink, value);
                if (!Objects.equals(drink, _drinkValue))
                {
                    _drinkValue = drink;
                    Map<String, String> params = new HashMap<>();
                    params.put("drink", _drinkValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/af");
                    FileMgr.updateProfileAttr(exApplication.Username, "Drk", drink);
                }
                break;

            case R.id.user_smoke:
                String smoke = ResourceMgr.getArrayIndexByStr(R.array.option_smoke, value);
                if (!Objects.equals(smoke, _smokeValue))
                {
                    _smokeValue = smoke;
                    Map<String, String> params = new HashMap<>();
                    params.put("smoke", _smokeValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/ag");
                    FileMgr.updateProfileAttr(exApplication.Username, "Smk", smoke);
                }
                break;

            case R.id.user_drug:
                String drug = ResourceMgr.getArrayIndexByStr(R.array.option_drug, value);
                if (!Objects.equals(drug, _drugValue))
                {
                    _drugValue = drug;
                    Map<String, String> params = new HashMap<>();
                    params.put("drug", _drugValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/ah");
                    FileMgr.updateProfileAttr(exApplication.Username, "Drg", drug);
                }
                break;

            case R.id.user_eth:
                String eth = ResourceMgr.getArrayIndexByStr(R.array.option_ethcs, value);
                if (!Objects.equals(eth, _ethValue))
                {
                    _ethValue = eth;
                    Map<String, String> params = new HashMap<>();
                    params.put("eth", _ethValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/dm");
                    FileMgr.updateProfileAttr(exApplication.Username, "Eth", eth);
                }
                break;

            case R.id.user_religion:
                String religion = ResourceMgr.getArrayIndexByStr(R.array.option_religions, value);
                if (!Objects.equals(religion, _religionValue))
                {
                    _religionValue = religion;
                    Map<String, String> params = new HashMap<>();
                    params.put("rlg", _religionValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/dn");
                    FileMgr.updateProfileAttr(exApplication.Username, "Rlg", religion);
                }
                break;

            case R.id.user_income:
                String income = ResourceMgr.getArrayIndexByStr(R.array.option_income, value);
                if (!Objects.equals(income, _incomeValue))
                {
                    _incomeValue = income;
                    Map<String, String> params = new HashMap<>();
                    params.put("icm", _incomeValue);
                    WebMgr.createRequestForNoResponse(params, "apiin/dp");
                    FileMgr.updateProfileAttr(exApplication.Username, "Icm", income);
                }
                break;

            case R.id.user_state:
                // A state change sends no request by itself. It rebuilds the county spinner with
                // an empty firstCounty, so the first county is chosen, and the location is sent
                // when the county spinner reports its value.
                if (!Objects.equals(_stateView.getSelectedItem().toString(), _stateName))
                {
                    _stateName = _stateView.getSelectedItem().toString();
                    _stateView.setAdapterSelected(_stateName);
                    bindCountySpinner(_stateName, "");
                }
                break;

            case R.id.user_county:
                // The location is sent when the shown state differs from _stateName or the shown
                // county differs from _countyName. Only _countyName is updated here, because
                // _stateName is kept by the state case.
                if (!Objects.equals(_stateName, _stateView.getSelectedItem().toString()) ||
                    !Objects.equals(_countyName, _countyView.getSelectedItem().toString()))
                {
                    _countyName = _countyView.getSelectedItem().toString();

                    // The state and county names are converted to an oGeo. Its State and County
                    // are posted, and its County string is saved under "Cty", the same key that
                    // bindMe later turns back into names.
                    oGeo userGeo =
                        ResourceMgr.getIndexByStateCounty(_stateName, _countyName);

                    Map<String, String> params = new HashMap<>();
                    params.put("state", userGeo.State);
                    params.put("city", userGeo.County);
                    WebMgr.createRequestForNoResponse(params, "apiin/ai");

                    // Update the profile file as well.
                    FileMgr.updateProfileAttr(exApplication.Username, "Cty", userGeo.County);
                }
                break;
        }
    }

    /**
     * Pushes cropController carrying the request code, one of CropAttrs' Profile_Icon,
     * Profile_Public_Photo and Profile_Private_Photo.
     */
    public void checkPermission(final int requestCode)
    {
        // Horizontal change handlers animate both the push and the pop. The pushed crop screen
        // receives the request code unchanged.
        MainActivity.getRouter().pushController(
            RouterTransaction.with(new cropController(requestCode))
                             .pushChangeHandler(new HorizontalChangeHandler())
                             .popChangeHandler(new HorizontalChangeHandler()));
    }


    /**
     * The bitmap is shown at once, and _iconValue is set to true so that later gender changes keep
     * it. "Icon" is saved as "true" in the cached profile before the remote icon task is queued
     * for the same view.
     */
    public void onNewIcon(final Bitmap bitmap)
    {
        _iconImage.setImageBitmap(bitmap);
        _iconValue = true;

        FileMgr.updateProfileAttr(exApplication.Username, "Icon", String.valueOf(true));

        ImageLoader.addRemoteTask(_iconImage, "images/icons/", exApplication.Username);
    }

    /**
     * The photo is appended to the public row. insertOne also saves the grown array and refreshes
     * the public counter.
     */
    public void onNewPubPhoto(final JSONObject photo)
    {
        // insert ONE thumbnail
        _thumbsPublic.insertOne(photo);
    }

    /**
     * The photo is appended to the private row. insertOne also saves the grown array and refreshes
     * the private counter.
     */
    public void onNewPvtPhoto(final JSONObject photo)
    {
        // insert ONE thumbnail
        _thumbsPrivate.insertOne(photo);
    }

    /**
     * The folder string chooses the counter: "images/private/" or "images/public/". Any other
     * value finds no view, and nothing is written. A count of 3 is shown as "(3)".
     */
    public void syncCounter(String ftp, int count)
    {
        TextView countView = null;
        if (Objects.equals(ftp, "images/private/"))
            countView = (TextView) _rootView.findViewById(R.id.pvt_photo_count);
        else if (Objects.equals(ftp, "images/public/"))
            countView = (TextView) _rootView.findViewById(R.id.public_photo_count);

        if (countView != null)
            countView.setText("(" + String.valueOf(count) + ")");
    }


    /**
     * Requests the profile from "apiin/aa" with no parameters. A successful JSON response is bound
     * and then saved as the user's cache file, which is the file onStart reads first next time.
     * The literal "User_Not_Existing" instead shows an alert and logs the user out.
     */
    private void loadRemoteProfile()
    {
        RequestQueue queue = exApplication.Request_Queue;
        exStringRequest request = new exStringRequest("apiin/aa", null,
                                                      new Response.Listener<String>()
                                                      {
                                                          @Override public void onResponse(String response)
                                                          {
                                                              // Both callbacks stop the reload button, which
                                                              // clears the isRun guard in onStart's click
                                                              // listener.
                                                              _reloadBtn.stop();

                                                              if (Objects.equals(response, "User_Not_Existing"))
                                                              {
                                                                  exSnackBar.CreateAlert(_rootView, "Your profile does not exist any more.");
                                                                  MainActivity.logoutUser(_box);
                                                              } else
                                                              {
                                                                  try
                                                                  {
                                                                      // If the response is not valid JSON, parsing throws
                                                                      // before bindMe and saveFile, so the cache keeps its
                                                                      // previous content.
                                                                      JSONObject profileObj = new JSONObject(response);
                                                                      bindMe(profileObj);

                                                                      // Save to file
                                                                      FileMgr.saveFile(exApplication.Username, response);
                                                                  }
                                                                  catch (JSONException jsone)
                                                                  {
                                                                      // TODO: Shows something wrong ...
                                                                  }
                                                              }
                                                          }
                                                      },
                                                      new Response.ErrorListener()
                                                      {
                                                          @Override public void onErrorResponse(VolleyError error)
                                                          {
                                                              WebMgr.handleVolleyError(_rootView, error);
                                                              _reloadBtn.stop();
                                                          }
                                                      });
        queue.add(request);
    }

    /**
     * All JSON fields are read before any view is touched. A missing key makes getString or
     * getBoolean throw, and the catch then leaves every view unchanged and the loader still
     * showing. Once the reads succeed, it sets the icon, selects each spinner, builds the state
     * and county spinners, fills the text sections and wires the settings button.
     */
    private void bindMe(JSONObject profileObj)
    {
        try
        {
            /****************************************************************************************************
             * Read data fields:
             * Age, Status, Gender, Sexuality, Smoke, Drink, Drug, Ethcs/Usa, Religions, Income, Us-Geo,
             * Description (Appearance, Personality, Education, Work, My Interest, Looking For, Other/notes)
             *****************************************************************************************************/
            _statusValue = profileObj.getString("Sts");
            _ageValue = profileObj.getString("Age");
            _genderValue = profileObj.getString("Gdr");
            _sexualityValue = profileObj.getString("Sex");
            _smokeValue = profileObj.getString("Smk");
            _drinkValue = profileObj.getString("Drk");
            _drugValue = profileObj.getString("Drg");
            _ethValue = profileObj.getString("Eth");
            _religionValue = profileObj.getString("Rlg");
            _incomeValue = profileObj.getString("Icm");
            _countyValue = profileObj.getString("Cty");

//                Icon:  T: YES, Load the icon as Bitmap to UI.
//                       F: NO, Set the default icon for male or female...
            _appearanceValue = profileObj.getString("App");
            _personalityValue = profileObj.getString("Per");
            _educationValue = profileObj.getString("Edu");
            _workValue = profileObj.getString("Wrk");
            _interestValue = profileObj.getString("Ist");
            _look4Value = profileObj.getString("Lk4");
            _otherValue = profileObj.getString("Oth");
            _iconValue = profileObj.getBoolean("Icon");

            /////////////////////////////////////////////////////////////////////////////////////

            ProfileMgr.setIcon(_iconImage, exApplication.Username, _iconValue, _genderValue);

            _iconImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the icon opens the crop screen with the icon request code. onNewIcon
                    // then receives the resulting bitmap.
                    checkPermission(CropAttrs.Profile_Icon);
                }
            });


            // Each spinner is given its selection before addOnValueChanged registers this
            // controller. Because the fields above already hold these same values, any change
            // event that reports them would compare equal and send nothing.
            _ageView.setSelected(_ageValue);
            _ageView.addOnValueChanged(this);

            // The stored key is turned back into its display label, using the array that matches
            // the attribute.
            _statusView.setSelected(ResourceMgr.getValueByArrayKey(_statusValue,
                                                                   ResourceMgr.getStatusArray()));
            _statusView.addOnValueChanged(this);

            _genderView.setSelected(ResourceMgr.getValueByArrayKey(_genderValue,
                                                                   ResourceMgr.getGenderArray()));
            _genderView.addOnValueChanged(this);
            _sexView.setSelected(ResourceMgr.getValueByArrayKey(_sexualityValue,
                                                                ResourceMgr.getSexuaityArray()));
            _sexView.addOnValueChanged(this);
            _smokeView.setSelected(ResourceMgr.getValueByArrayKey(_smokeValue,
                                                                  ResourceMgr.getSmokeArray()));
            _smokeView.addOnValueChanged(this);
            _drinkView.setSelected(ResourceMgr.getValueByArrayKey(_drinkValue,
                                                                  ResourceMgr.getDrinkArray()));
            _drinkView.addOnValueChanged(this);
            _drugView.setSelected(ResourceMgr.getValueByArrayKey(_drugValue,
                                                                 ResourceMgr.getDrugArray()));
            _drugView.addOnValueChanged(this);
            _ethView.setSelected(ResourceMgr.getValueByArrayKey(_ethValue,
                                                                ResourceMgr.getArrayByResourceID(R.array.option_ethcs)));
            _ethView.addOnValueChanged(this);
            _religionView.setSelected(ResourceMgr.getValueByArrayKey(_religionValue,
                                                                     ResourceMgr.getArrayByResourceID(R.array.option_religions)));
            _religionView.addOnValueChanged(this);
            _incomeView.setSelected(ResourceMgr.getValueByArrayKey(_incomeValue,
                                                                   ResourceMgr.getArrayByResourceID(R.array.option_income)));

            _incomeView.addOnValueChanged(this);


            // Unwrap the Geos.
            oGeo userGeo = ResourceMgr.getUSStateAndCountyByIndex(_countyValue);
            _stateName = userGeo.State;
            _countyName = userGeo.County;

            if (_stateAdapter == null)
            {
                ArrayList<String> states = ResourceMgr.getUSStates();
                _stateAdapter = new stringAdapter(_stateView,
                                                  states,
                                                  _stateView.getContext()
                                                            .getString(R.string.spinner_state),
                                                  R.layout.spinner_textview_unborder,
                                                  getResources().getString(R.string.font_user_description));
                _stateView.setAdapter(_stateAdapter);
            }
            // The state spinner shows the stored state. bindCountySpinner then loads that state's
            // counties and selects the stored one, because firstCounty is not empty here.
            _stateView.setSelected(userGeo.State);
            _stateView.addOnValueChanged(this);

            bindCountySpinner(userGeo.State, userGeo.County);
            _countyView.addOnValueChanged(this);

            // The other fields ...
            setValue(_appearanceView, _appearanceValue);
            setValue(_personalityView, _personalityValue);
            setValue(_educationView, _educationValue);
            setValue(_workView, _workValue);
            setValue(_interestView, _interestValue);
            setValue(_look4View, _look4Value);
            setValue(_otherView, _otherValue);


            // The loader is hidden only after every binding step has succeeded.
            ViewMgr.showLoaderInCenter(_box, false);

            //setting button:
            _rootView.findViewById(R.id.btn_setting).setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    // To setting page
                    MainActivity.getRouter().pushController(
                                    RouterTransaction.with(new settingController())
                                    .pushChangeHandler(new HorizontalChangeHandler())
                                    .popChangeHandler(new HorizontalChangeHandler()));
                }
            });
        }
        catch (JSONException jsone)
        {
            // TODO: Shows something wrong ...

        }
    }


    /**
     * Builds a fresh adapter from the counties of the given state on every call. An empty
     * firstCounty selects the county the spinner reports right after the new adapter is set.
     * Otherwise the named county is selected.
     */
    private void bindCountySpinner(String state, String firstCounty)
    {
        ArrayList<String> counties = ResourceMgr.getUSCountiesByState(state);
        stringAdapter countyAdapter =
                            new stringAdapter(_countyView,
                                              counties,
                                              getResources().getString(R.string.spinner_county),
                                              R.layout.spinner_textview_unborder,
                                              getResources().getString(R.string.font_user_description));

        _countyView.setAdapter(countyAdapter);

        if (TextUtils.isEmpty(firstCounty))
        {
            // Select the first item
            countyAdapter.setSelected(_countyView.getSelectedItem().toString());
        } else
        {
            _countyView.setSelected(firstCounty);
        }
    }

    /**
     * Expects the section layout to hold the title at child 0 and the text at child 1. Child 2
     * exists only while the editor is open. Each tap toggles the section: the first tap opens an
     * editor filled with the current text, and the next tap saves any change and removes the
     * editor.
     */
    private void setValue(final LinearLayout parent, String textStr)
    {
        TextView content = (TextView) parent.getChildAt(1);
        // A layout with fewer than two children still gets its click listener, just no text.
        if (content != null)
            content.setText(textStr);

        parent.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                // This is the clicked view, which is the same section layout. It shadows the outer
                // parameter so that the listener works from the view it was given.
                final ViewGroup parent = (ViewGroup) v;

                TextView title = (TextView) parent.getChildAt(0);
                final TextView content = (TextView) parent.getChildAt(1);
                final int layoutID = parent.getId();

                exEditComp editText =
                    (exEditComp) parent.getChildAt(2);

                Animation fadeIn = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.fade_in);

                // No child at index 2 means the section is in view mode, so this tap opens the
                // editor.
                if (editText == null)
                {
                    // Top icon
                    title.setCompoundDrawablesWithIntrinsicBounds(null,
                                                                  null,
                                                                  _saveDrawable, null);

                    editText =
                        (exEditComp) LayoutInflater.from(_box.getContext())
                                                   .inflate(R.layout.ex_edit_profile_more, parent, false);
                    // The text view is hidden and the editor is added after it, at index 2. That
                    // index is the one checked on the next tap.
                    content.setVisibility(View.GONE);
                    parent.addView(editText);
                    editText.startAnimation(fadeIn);

                    editText.setText(content.getText().toString());
                    // Places the cursor at the end of the copied text.
                    editText.setSelection(editText.getText().length());

                    UtilMgr.hideSoftKeyboard(v, false);
                } else
                {
                    UtilMgr.hideSoftKeyboard(v, true);

                    // Both sides are trimmed, so whitespace-only edits count as no change. For
                    // example, "tall" against "tall " sends nothing.
                    String existValue = content.getText().toString().trim();
                    String newValue = editText.getText().toString().trim();

                    if (!Objects.equals(existValue, newValue))
                    {
                        // The section's layout id selects the parameter name, the endpoint and the
                        // cache key, such as "appearance", "apiin/aj" and "App". An id missing
                        // from this chain still updates the shown text but sends and saves
                        // nothing.
                        if (parent.getId() == R.id.user_appearance)
                        {
                            Map<String, String> params = new HashMap<>();
                            params.put("appearance", newValue);
                            WebMgr.createRequestForNoResponse(params, "apiin/aj");
                            FileMgr.updateProfileAttr(exApplication.Username, "App", newValue);
                        } else if (parent.getId() == R.id.user_personality)
                        {
                            Map<String, String> params = new HashMap<>();
                            params.put("personality", newValue);
                            WebMgr.createRequestForNoResponse(params, "apiin/an");
                            FileMgr.updateProfileAttr(exApplication.Username, "Per", newValue);
                        } else if (parent.getId() == R.id.user_education)
                        {
                            Map<String, String> params = new HashMap<>();
                            params.put("education", newValue);
                            WebMgr.createRequestForNoResponse(params, "apiin/ak");
                            FileMgr.updateProfileAttr(exApplication.Username, "Edu", newValue);
                        } else if (parent.getId() == R.id.user_work)
                        {
                            Map<String, String> params = new HashMap<>();
                            params.put("work", newValue);
                            WebMgr.createRequestForNoResponse(params, "apiin/al");
                            FileMgr.updateProfileAttr(exApplication.Username, "Wrk", newValue);
                        } else if (parent.getId() == R.id.user_look)
                        {
                            Map<String, String> params = new HashMap<>();
                            params.put("look4", newValue);
                            WebMgr.createRequestForNoResponse(params, "apiin/ao");
                            FileMgr.updateProfileAttr(exApplication.Username, "Lk4", newValue);
                        } else if (parent.getId() == R.id.user_other)
                        {
                            Map<String, String> params = new HashMap<>();
                            params.put("other", newValue);
                            WebMgr.createRequestForNoResponse(params, "apiin/ap");
                            FileMgr.updateProfileAttr(exApplication.Username, "Oth", newValue);
                        } else if (parent.getId() == R.id.user_interest)
                        {
                            Map<String, String> params = new HashMap<>();
                            params.put("interest", newValue);
                            WebMgr.createRequestForNoResponse(params, "apiin/am");
                            FileMgr.updateProfileAttr(exApplication.Username, "Ist", newValue);
                        }

                        content.setText(newValue);
                    }

                    // Removing the editor empties index 2 again, so the next tap reopens edit
                    // mode.
                    parent.removeView(editText);

                    title.setCompoundDrawablesWithIntrinsicBounds(null,
                                                                  null,
                                                                  _editDrawable, null);
                    content.setVisibility(View.VISIBLE);
                    content.startAnimation(fadeIn);
                }
            }
        });
    }





    /**
     * Manages the private photo row. _thumbs mirrors the array last written to the private cache.
     * reload fetches the list from "apiin/at", and insertAll rebuilds the row from an array.
     */
    public class myPvtlThumbs
    {
        private ViewGroup    _rootView;
        private LayoutInflater _inflater;
        /**
         * True while a request is pending, so further reload calls are ignored. Both callbacks
         * reset it.
         */
        private boolean _isLoad = false;

        private JSONArray      _thumbs;

        public myPvtlThumbs(ViewGroup parent)
        {
            _rootView = parent;
            _inflater = LayoutInflater.from(_rootView.getContext());
        }

        public void reload()
        {
            if (!_isLoad)
            {
                _isLoad = true;
                // The old thumbnails and add button are removed before fetching, so the insertAll
                // in the response starts from an empty row.
                _rootView.removeAllViews();
                ViewMgr.showLoaderAtStart(_rootView, true);
                RequestQueue queue = exApplication.Request_Queue;
                exStringRequest request = new exStringRequest("apiin/at", null,
                                                              new Response.Listener<String>()
                                                              {
                                                                  @Override public void onResponse(String response)
                                                                  {
                                                                      ViewMgr.showLoaderAtStart(_rootView, false);

                                                                      _isLoad = false;
                                                                      // The call goes through the outer _thumbsPrivate,
                                                                      // which is this same instance once onStart has
                                                                      // assigned it.
                                                                      _thumbsPrivate.insertAll(response);
                                                                  }
                                                              },
                                                              new Response.ErrorListener()
                                                              {
                                                                  @Override public void onErrorResponse(VolleyError error)
                                                                  {
                                                                      ViewMgr.showLoaderAtStart(_rootView, false);

                                                                      _isLoad = false;
                                                                      WebMgr.handleVolleyError(_rootView, error);
                                                                  }
                                                              });
                queue.add(request);
            }
        }

        /**
         * A response that is not a JSON array is dropped, and the row stays empty.
         */
        public void insertAll(String result)
        {
            try
            {
                JSONArray jArray = new JSONArray(result);
                insertAll(jArray);
            }
            catch (JSONException jsone)
            {
                // TODO: Shows something wrong...
            }
        }

        /**
         * The given array replaces _thumbs. The add button goes first, then one thumbnail per
         * entry. Finally the array is saved and the counter updated. Existing children are not
         * removed here: callers start from a cleared row in reload, or from the first load in
         * onStart.
         */
        public void insertAll(JSONArray jArray)
        {
            _thumbs = jArray;

            // Add add button
            tThumbnail addBtn = (tThumbnail) _inflater.inflate(R.layout.template_thumbnail, _rootView, false);
            _rootView.addView(addBtn);
            addBtn.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_photo_add));
            addBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    checkPermission(CropAttrs.Profile_Private_Photo);
                }
            });

            // An entry that is not an object is skipped but stays in _thumbs, so it is still
            // counted. Three entries with one invalid give two thumbnails and "(3)".
            for (int i = 0; i < jArray.length(); i++)
            {
                try
                {
                    JSONObject photo = jArray.getJSONObject(i);
                    embedThumb(photo);
                }
                catch (JSONException jsone)
                {
                    // TODO: Shows something wrong ...
                }
            }

            postProcess();
        }

        /**
         * Relies on insertAll having run first, because _thumbs is only assigned there. The new
         * thumbnail is appended after the existing ones.
         */
        public void insertOne(JSONObject photoObj)
        {
            embedThumb(photoObj);
            _thumbs.put(photoObj);
            postProcess();
        }

        /**
         * Writes the whole array every time, so the cache always matches _thumbs after an insert.
         */
        private void postProcess()
        {
            // Save the json array to DISK
            FileMgr.saveMyPvtPhotos(_thumbs.toString());

            syncCounter("images/private/", _thumbs.length());
        }

        private void embedThumb(JSONObject photo)
        {
            // Insert thumbnail into photo array viewer
            _inflater = LayoutInflater.from(_box.getContext());
            tThumbnail thumb = (tThumbnail) _inflater.inflate(R.layout.template_thumbnail, _rootView, false);
            _rootView.addView(thumb);
            // The thumbnail is given the photo object and the private folder.
            thumb.start(photo, "images/private/");
            thumb.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    //On Click Action. - Go to the 'photos' to show photos.
                    tThumbnail thumb = (tThumbnail) v;
                    MainActivity parentActivity = (MainActivity) v.getContext();

                    // Opens the photo viewer with the thumbnail's user name, its image name and
                    // the private folder.
                    MainActivity.getRouter().pushController(
                                RouterTransaction.with(new photosController(thumb.getUserName(),
                                                                            thumb.getImageName(),
                                                                            "images/private/"))
                                                    .pushChangeHandler(new HorizontalChangeHandler())
                                                    .popChangeHandler(new HorizontalChangeHandler()));
                }
            });
        }
    }


    /**
     * Same behaviour as myPvtlThumbs, but for public photos: it uses "apiin/ar", the public cache
     * file and request code CropAttrs.Profile_Public_Photo.
     */
    public class myPublThumbs
    {
        private ViewGroup    _rootView;
        private LayoutInflater _inflater;
        private JSONArray      _thumbs;

        /**
         * Guards reload exactly like the private row: set before the request and cleared in both
         * callbacks.
         */
        private boolean _isLoad = false;

        public myPublThumbs(ViewGroup parent)
        {
            _rootView = parent;
            _inflater = LayoutInflater.from(_rootView.getContext());
        }

        public void reload()
        {
            if (!_isLoad)
            {
                _isLoad = true;
                // The row is cleared before the request so that the response rebuilds it from
                // scratch.
                _rootView.removeAllViews();
                ViewMgr.showLoaderAtStart(_rootView, true);

                RequestQueue queue = exApplication.Request_Queue;
                exStringRequest request = new exStringRequest("apiin/ar", null,
                                                              new Response.Listener<String>()
                                                              {
                                                                  @Override public void onResponse(String response)
                                                                  {
                                                                      ViewMgr.showLoaderAtStart(_rootView, false);

                                                                      _isLoad = false;
                                                                      // Calls this instance's insertAll directly, without
                                                                      // going through the outer field.
                                                                      insertAll(response);
                                                                  }
                                                              },
                                                              new Response.ErrorListener()
                                                              {
                                                                  @Override public void onErrorResponse(VolleyError error)
                                                                  {
                                                                      ViewMgr.showLoaderAtStart(_rootView, false);

                                                                      _isLoad = false;
                                                                      WebMgr.handleVolleyError(_rootView, error);
                                                                  }
                                                              });
                queue.add(request);
            }
        }

        public void insertAll(String result)
        {
            try
            {
                JSONArray jArray = new JSONArray(result);
                insertAll(jArray);
            }
            catch (JSONException jsone)
            {
                // TODO: Shows something wrong...
            }
        }

        /**
         * Replaces _thumbs with the given array. It adds the add button carrying the public
         * request code, then one thumbnail per object entry, skipping entries that are not
         * objects. It then saves the array and updates the public counter.
         */
        public void insertAll(JSONArray jArray)
        {
            _thumbs = jArray;

            // Add "add" button
            tThumbnail addBtn = (tThumbnail) _inflater.inflate(R.layout.template_thumbnail, _rootView, false);
            _rootView.addView(addBtn);
            addBtn.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_photo_add));
            addBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override public void onClick(View v)
                {
                    checkPermission(CropAttrs.Profile_Public_Photo);
                }
            });

            // Skipped entries still count toward _thumbs.length() in the counter.
            for (int i = 0; i < jArray.length(); i++)
            {
                try
                {
                    JSONObject photo = jArray.getJSONObject(i);
                    embedThumb(photo);
                }
                catch (JSONException jsone)
                {
                    // TODO: Shows something wrong ...
                }
            }

            postProcess();
        }

        /**
         * Needs insertAll to have assigned _thumbs before it runs. The photo is appended both to
         * the row and to the array that is saved.
         */
        public void insertOne(JSONObject photoObj)
        {
            embedThumb(photoObj);
            _thumbs.put(photoObj);
            postProcess();
        }

        /**
         * Saves the full public array to its cache file and shows its length in the public
         * counter.
         */
        private void postProcess()
        {
            // Save the json array to DISK
            FileMgr.saveMyPubPhotos(_thumbs.toString());

            syncCounter("images/public/", _thumbs.length());
        }

        /**
         * The inflater is rebuilt from _box's context for each thumbnail. Each thumbnail is
         * started with the photo and the public folder.
         */
        private void embedThumb(JSONObject photo)
        {
            // Insert thumbnail into photo array viewer
            _inflater = LayoutInflater.from(_box.getContext());
            tThumbnail thumb = (tThumbnail) _inflater.inflate(R.layout.template_thumbnail, _rootView, false);
            _rootView.addView(thumb);
            thumb.start(photo, "images/public/");
            thumb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //On Click Action. - Go to the 'photos' to show photos.
                    tThumbnail thumb = (tThumbnail) v;
                    MainActivity parentActivity = (MainActivity) v.getContext();

                    // Opens the photo viewer with the tapped thumbnail's user name, its image name
                    // and the public folder.
                    MainActivity.getRouter().pushController(
                            RouterTransaction.with(new photosController(thumb.getUserName(),
                                                                        thumb.getImageName(),
                                                                        "images/public/"))
                                             .pushChangeHandler(new HorizontalChangeHandler())
                                             .popChangeHandler(new HorizontalChangeHandler()));
                }
            });
        }
    }
}
