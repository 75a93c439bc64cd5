/*
 * Runs the advanced user search: a list view whose header holds criteria spinners, a photo
 * checkbox and a search button, with results as rows below. onStart wires the views, makes the
 * age-to choices follow the age-from choice and binds the state and city spinners. A click runs
 * search, which clears old results, maps each selection to a request parameter and posts them
 * through the shared Volley queue. decodeUsers then fills the user list the adapter shows, or adds
 * an end footer when nothing matched. The root view is inflated once and reused.
 */
package com.obrobex.aod.controllers.inside;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.stringAdapter;
import com.obrobex.aod.adapters.userAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.extensions.exSpinner;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.objects.oGeo;
import com.obrobex.aod.objects.oSimpProfile;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class searchFullController extends baseController
{
    public searchFullController()
    {
    }

    public searchFullController(Bundle args)
    {
        super(args);
    }

    private View _rootView;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        if (_rootView == null)
        {
            _rootView = inflater.inflate(R.layout.controller_search_full, container, false);
        }
        return _rootView;
    }

    private ViewGroup _queryBox;
    private exListView _listView;
    private userAdapter _adapter;
    private exButtonComp _btn;
    /**
     * End-of-results marker, created on first need and reused; decodeUsers adds it and the next
     * search removes it.
     */
    private View _footer;
    /**
     * Passed to the adapter; each change here is followed by notifyDataSetChanged so the rows
     * follow.
     */
    private ArrayList<oSimpProfile> _users = new ArrayList<>();

    private CheckBox _chkBox;
    private exSpinner _ageFromSpinner;
    private exSpinner _ageToSpinner;
    private exSpinner _genderSpinner;
    private exSpinner _sexSpinner;
    private exSpinner _typeSpinner;

    private exSpinner _stateSpinner;
    private exSpinner _citySpinner;

    /**
     * Sets the list, header controls and listeners that search and decodeUsers depend on.
     */
    public void onStart()
    {
        _listView = _rootView.findViewById(R.id.listView);

        _listView.setDivider(null);
        _listView.setDividerHeight(0);

        _adapter = new userAdapter(_listView.getContext(), _users);
        _listView.setAdapter(_adapter);

        _queryBox = (ViewGroup) LayoutInflater.from(_listView.getContext()).inflate(R.layout.partial_search_full, null);
        _listView.addHeaderView(_queryBox);

        _ageFromSpinner = _rootView.findViewById(R.id.search_age_from);
        _ageToSpinner = _rootView.findViewById(R.id.search_age_to);
        _genderSpinner = _rootView.findViewById(R.id.search_gender);
        _sexSpinner = _rootView.findViewById(R.id.search_sexualiy);
        _typeSpinner = _rootView.findViewById(R.id.search_type);

        _stateSpinner = _rootView.findViewById(R.id.search_state);
        _citySpinner = _rootView.findViewById(R.id.search_city);

        _chkBox = _rootView.findViewById(R.id.search_photo);

        _ageFromSpinner.addOnValueChanged(new exSpinner.iValueChanged() {
            @Override
            public void onValueChanged(exSpinner spinner)
            {
                // Keeps only the ages after the selected from-age, so the to-age cannot be at or
                // below it. For a list of three ages with the second selected, idx is 1 and only
                // the third stays. If the selection is not found, idx is -1 and every age is kept.
                ArrayList<String> ages = ResourceMgr.getAgeArray();
                ArrayList<String> ages2 = new ArrayList<>();

                int idx = ages.indexOf(_ageFromSpinner.getSelectedItem().toString());
                for (int i = 0; i < ages.size(); i++)
                {
                    if (i > idx)
                        ages2.add(ages.get(i));
                }

                stringAdapter adapter = new stringAdapter(_ageToSpinner, ages2, "Age To", R.layout.spinner_textview_unborder);
                _ageToSpinner.setAdapter(adapter);
                // Selects position 0 of the new adapter so an earlier age-to choice does not
                // remain.
                _ageToSpinner.setSelection(0);
            }
        });

        ResourceMgr.bindGeoSpinners(_stateSpinner, _citySpinner, "", "no preference", R.layout.spinner_textview_unborder);

        _btn = _queryBox.findViewById(R.id.btn);
        _btn.addOnButtonClick(new exButtonComp.iOnButtonClick() {
            @Override
            public void onButtonClick(exButtonComp btn)
            {
                search();
            }
        });
    }

    /**
     * Returns while the button rotates, so only one request runs at a time. Old rows and any end
     * footer are cleared before sending, so a failed request leaves an empty list.
     */
    private void search()
    {
        if (_btn.isRotating())
            return;

        _btn.startRotation();

        _users.clear();
        _adapter.notifyDataSetChanged();

        // Any footer is taken to be the end marker, the only footer this controller adds.
        if (_listView.getFooterViewsCount() > 0)
        {
            _listView.removeFooterView(_footer);
        }

        // The selected state and city text becomes a geo object whose State and County fields are
        // sent as state and city.
        oGeo geo = ResourceMgr.getIndexByStateCounty(_stateSpinner.getSelectedItem().toString(), _citySpinner.getSelectedItem().toString());

        Map<String, String> params = new HashMap<String, String>();
        params.put("from", _ageFromSpinner.getSelectedItem().toString());
        params.put("to", _ageToSpinner.getSelectedItem().toString());

        // Status, gender and sexuality are sent as the value ResourceMgr returns for the selected
        // text in each option array; ages go as the displayed text.
        params.put("status", ResourceMgr.getArrayIndexByStr(R.array.option_status, _typeSpinner.getSelectedItem().toString()));
        params.put("gender", ResourceMgr.getArrayIndexByStr(R.array.option_gender, _genderSpinner.getSelectedItem().toString()));
        params.put("sex", ResourceMgr.getArrayIndexByStr(R.array.option_sexuality, _sexSpinner.getSelectedItem().toString()));

        params.put("state", geo.State);
        params.put("city", geo.County);

        // The checkbox state is sent as "true" or "false".
        params.put("photo", String.valueOf(_chkBox.isChecked()));

        exApplication.Request_Queue.add(new exStringRequest("apiin/bj", params, new Response.Listener<String>() {
            @Override
            public void onResponse(String data)
            {
                // Success stops the rotation plainly; decodeUsers then chooses rows, the end
                // footer or an error report.
                _btn.stopRotation();
                decodeUsers(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                _btn.stopErrorRotation();
                WebMgr.handleVolleyError(_rootView, error);
            }
        }));
    }

    /**
     * Called only from the success listener in search, after the list was cleared, so it appends
     * to an empty list.
     */
    private void decodeUsers(String response)
    {
        try
        {
            // The reply must be a JSON array, or the catch leaves the list empty and tells the
            // user. An empty array adds the end marker instead of results.
            JSONArray array = new JSONArray(response);
            if (array.length() == 0)
            {
                if (_footer == null)
                {
                    _footer = LayoutInflater.from(_listView.getContext()).inflate(R.layout.partial_end, null);
                }

                _listView.addFooterView(_footer);
                return;
            }

            for (int i = 0; i < array.length(); i++)
            {
                JSONObject json = array.getJSONObject(i);

                // Each object needs all seven keys, with Icon as a boolean. A bad element stops
                // decoding there, keeping the users already added, and the catch tells the user.
                oSimpProfile profile = new oSimpProfile(json.getString("Nam"), json.getBoolean("Icon"),
                        json.getString("Age"), json.getString("Gdr"),
                        json.getString("Sex"), json.getString("Sts"),
                        json.getString("Cty"));
                _users.add(profile);
                // Notifies after each row, so rows already added stay shown if a later element
                // fails.
                _adapter.notifyDataSetChanged();
            }
        }
        catch (JSONException ex)
        {
            // Wraps the parse failure as a VolleyError so it is reported the same way as a network
            // error.
            WebMgr.handleVolleyError(_rootView, new VolleyError(ex));
        }
    }
}
