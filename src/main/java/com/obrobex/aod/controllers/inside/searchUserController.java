/*
 * Searches users by name in one of two modes picked by radio buttons: an exact name that must pass
 * the user-name validator, or a partial name of at least four characters. onStart builds a list
 * view whose header holds the name box, the radio group and the button, and swaps the hint when
 * the mode changes. search clears old results, normalizes the input, validates it for the mode and
 * posts it with a mode code through the shared Volley queue. decodeUsers then fills the user list
 * the adapter shows, or adds an end footer when nothing matched. The root view is inflated once
 * and reused.
 */
package com.obrobex.aod.controllers.inside;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.Managers.ValidatorMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.userAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.objects.oSimpProfile;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class searchUserController extends baseController
{
    public searchUserController()
    {
    }

    public searchUserController(Bundle args)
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
            _rootView = inflater.inflate(R.layout.controller_search_user, container, false);
        }
        return _rootView;
    }

    private ViewGroup _queryBox;
    private exListView _listView;
    private userAdapter _adapter;
    private exButtonComp _btn;
    private RadioGroup _approxRadios;
    private exEditComp _nameEdit;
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
    private boolean _tabStarted = false;

    public void onStart()
    {
            _listView = _rootView.findViewById(R.id.listView);

            _listView.setDivider(null);
            _listView.setDividerHeight(0);

            _adapter = new userAdapter(_listView.getContext(), _users);
            _listView.setAdapter(_adapter);

            _queryBox = (ViewGroup) LayoutInflater.from(_listView.getContext()).inflate(R.layout.partial_search_username, null);
            _listView.addHeaderView(_queryBox);

            _nameEdit = _rootView.findViewById(R.id.search_name);
            // The hint starts as the exact-name text, before any mode change.
            _nameEdit.setHint(getResources().getString(R.string.search_user_full));

            _approxRadios = (RadioGroup) _rootView.findViewById(R.id.serch_radio);
            _approxRadios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId)
                {
                    // Only the two known buttons change the hint; any other checked id leaves it
                    // as it was.
                    if(_approxRadios.getCheckedRadioButtonId() == R.id.search_radioBtn1)
                        _nameEdit.setHint(getResources().getString(R.string.search_user_full));
                    else if (_approxRadios.getCheckedRadioButtonId() == R.id.search_radioBtn2)
                        _nameEdit.setHint(getResources().getString(R.string.search_user_like));
                }
            });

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
     * Returns while the button rotates, so only one request runs at a time. Rotation starts before
     * validation, so each failing check stops it in the error state and sends nothing. Old rows
     * and the end footer are cleared first.
     */
    public void search()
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

        // Lower-cased, then trimmed: "  AbC " becomes "abc", and both modes use this form for
        // checks and the request.
        String queryName = _nameEdit.getText().toLowerCase().trim();

        // Exact mode: the name must pass ValidatorMgr.ValidateUser, or the user-name hint is shown
        // as the error.
        if (_approxRadios.getCheckedRadioButtonId() == R.id.search_radioBtn1)
        {
            if (!ValidatorMgr.ValidateUser(queryName))
            {
                _nameEdit.setError(_listView.getContext().getString(R.string.hint_username));
                _btn.stopErrorRotation();
                return;
            }
            else
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", queryName);
                // Both modes use the same endpoint; the type value tells them apart, "1" for exact
                // and "2" for partial.
                params.put("type", "1");

                exApplication.Request_Queue.add(new exStringRequest("apiin/bi", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data)
                    {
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
        }

        else if (_approxRadios.getCheckedRadioButtonId() == R.id.search_radioBtn2)
        {
            // Partial mode counts characters after trimming: "abc" is refused with the
            // partial-search text as the error, "abcd" is sent.
            if (queryName.length() < 4)
            {
                _nameEdit.setError(_listView.getContext().getString(R.string.search_user_like));
                _btn.stopErrorRotation();
                return;
            }
            else
            {
                _btn.startRotation();

                Map<String, String> params = new HashMap<String, String>();
                params.put("username", queryName);
                params.put("type", "2");

                exApplication.Request_Queue.add(new exStringRequest("apiin/bi", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String data)
                    {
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
        }
    }

    /**
     * Called only from the success listeners in search, after the list was cleared, so it appends
     * to an empty list.
     */
    private void decodeUsers(String response)
    {
        try
        {
            // The reply must be a JSON array, or the catch leaves the list empty and tells the user.
            JSONArray array = new JSONArray(response);
            if (array.length() == 0)
            {
                // An empty result shows the end marker instead of users; the next search removes it.
                if (_footer == null)
                    _footer = LayoutInflater.from(_listView.getContext()).inflate(R.layout.partial_end, null);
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
