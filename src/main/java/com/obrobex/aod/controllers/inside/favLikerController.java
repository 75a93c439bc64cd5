/*
 * Keeps a list of oLiker rows from the server that grows from both ends. A fling at the bottom
 * asks for rows older than the last row's mID, and a fling at the top asks for rows newer than the
 * first row's mID. All three requests feed embed, which appends the parsed rows to _users,
 * registers them with ProfileMgr and refreshes the adapter built in onStart. _isLoad guards the
 * first-page and older requests and _isLoadNew guards the newer one, so one top and one bottom
 * request can be pending together. A short top page stamps _failureDate, which getNewer uses to
 * refuse another top request for 10 seconds.
 */
package com.obrobex.aod.controllers.inside;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.likerAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.objects.oLiker;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class favLikerController extends baseController {
    private ArrayList<oLiker>  _users     = new ArrayList<>();

    private View               _rootView;
    private likerAdapter      _adapter;
    private exListView         _listView;
    private Date               _failureDate;
    private boolean            _isLoad    = false;
    /**
     * Kept apart from _isLoad, so a pending bottom request does not block a pull at the top, and
     * the reverse.
     */
    private boolean            _isLoadNew = false;

    @Override
    @NonNull
    protected View onCreateView(@NonNull(
    ) final LayoutInflater inflater, @NonNull(
    ) final ViewGroup container) {
        // Inflated once and reused, so repeated calls hand back the same view object.
        if (_rootView == null) {
            _rootView = inflater.inflate(
                R.layout.controller_fav_liker, container, false
            );
        }

        return _rootView;
    }


    @Override
    public void onStart() {
        _listView = (exListView) _rootView.findViewById(R.id.listView);
        _listView.setDivider(null);
        _listView.setDividerHeight(0);

        // _users is the list given to the adapter; embed appends to it and then calls
        // notifyDataSetChanged so the rows shown follow it.
        _adapter = new likerAdapter(
            _listView.getContext(), _users
        );
        _listView.setAdapter(_adapter);
        _listView.addOnFlingBottom(
            new exListView.iOnFlingBottom() {
                @Override
                public void onFlingBottom() {
                    getOlder();
                }
            }
        );
        // The top fling goes to getNewer and the bottom fling goes to getOlder, each with its own
        // in-flight flag.
        _listView.addOnFlingTop(
            new exListView.iOnFlingTop() {
                @Override
                public void onFlingTop() {
                    getNewer();
                }
            }
        );

        _listView.showFooter();
        getInitiial();
    }


    private void getInitiial() {
        // _isLoad blocks a second request for the bottom page while one is pending (the footer
        // lapses after 10 s, which lets another fling through); both callbacks clear it.
        if (_isLoad) return;
        _isLoad = true;
        Map params = new HashMap();
        RequestQueue Service = exApplication.Request_Queue;
        exStringRequest strReq = new exStringRequest(
            "apiin/cb", params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    _isLoad = false;
                    _listView.removeFooter();
                    _listView.removeHeader();

                    try {
                        // A body that is not a JSON array is ignored; the flag is already clear
                        // and the footer and header are gone, so the next fling can try again.
                        JSONArray arr = new JSONArray(response);
                        embed(arr, "bottom");
                    } catch (JSONException e) {
                        // do nothing.
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _isLoad = false;
                _listView.removeFooter();
                _listView.removeHeader();
            }
        }
        );

        Service.add(strReq);
    }

    private void getOlder() {
        // With no rows there is no mID to page from, so this falls back to the first-page request
        // and its _isLoad guard.
        if (_adapter.getCount() == 0) {
            getInitiial();
            return;
        }
        if (_isLoad) return;
        _isLoad = true;

        //
        // Request the entries older than the last loaded one.
        //
        oLiker item = _adapter.getItem(_adapter.getCount() - 1);
        Map params = new HashMap();
        // The last row's mID is the cursor: a last row with mID 340 sends id=340.
        params.put("id", "" + item.mID);
        RequestQueue Service = exApplication.Request_Queue;
        exStringRequest strReq = new exStringRequest(
            "apiin/cc", params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    _isLoad = false;
                    // Only the footer is removed here; the header is left for the top request.
                    _listView.removeFooter();
                    try {
                        JSONArray arr = new JSONArray(response);
                        embed(arr, "bottom");

                    } catch (JSONException e) {
                        // do nothing.
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _isLoad = false;
                _listView.removeFooter();
            }
        }
        );

        Service.add(strReq);
    }

    private void getNewer() {
        //
        // If the failure date is exist.
        //
        if (_failureDate != null) {
            Date now = new Date();
            long diff = now.getTime() - _failureDate.getTime();
            if (diff < 10 * 1000) {
                UtilMgr.showToast("Please wait for awhile before try getting new records again.");
                // No request is made on this path, so the header is removed here rather than in a
                // response callback.
                _listView.removeHeader();
                return;
            }
        }

        // The wait check runs first, so a refused pull does not reach this fallback to the
        // first-page request either.
        if (_adapter.getCount() == 0) {
            getInitiial();
            return;
        }
        // The same guard for the top page.
        if (_isLoadNew) return;
        _isLoadNew = true;

        //
        // Request the entries newer than the first loaded one.
        //
        oLiker item = _adapter.getItem(0);
        Map params = new HashMap();
        // The first row's mID is the cursor: a row with mID 512 at index 0 sends id=512.
        params.put("id", "" + item.mID);
        RequestQueue Service = exApplication.Request_Queue;
        exStringRequest strReq = new exStringRequest(
            "apiin/cd", params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    _isLoadNew = false;
                    // Only the header is cleared; the footer belongs to the bottom requests.
                    _listView.removeHeader();
                    try {
                        JSONArray arr = new JSONArray(response);
                        embed(arr, "top");

                    } catch (JSONException e) {
                        // do nothing.
                    }
                }
            }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                _isLoadNew = false;
                _listView.removeHeader();
            }
        }
        );

        Service.add(strReq);
    }


    /**
     * All eight keys are read from each element; a missing or mistyped key throws, ending the loop
     * with earlier rows kept in _users but skipping the adapter refresh and the page-size check.
     */
    private void embed(JSONArray arrSubj, String tag) {

        try {
            for (int i = 0; i < arrSubj.length(); i++) {

                JSONObject obj = arrSubj.getJSONObject(i);
                oLiker subj = new oLiker(
                    obj.getInt("LID"), obj.getString("Nam"),
                    obj.getBoolean("Icon"), obj.getString("Age"),
                    obj.getString("Gdr"), obj.getString("Sex"),
                    obj.getString("Sts"), obj.getString("Cty")
                );

                _users.add(subj);
                ProfileMgr.addByLiker(subj);
            }

            _adapter.notifyDataSetChanged();

            // Fewer than 20 rows marks that end as reached: a "top" page of 5 starts the 10 s wait
            // in getNewer, and a "bottom" page of 12 marks the footer as the list's end.
            switch (tag) {
                case "top":
                    if (arrSubj.length() < 20) {
                        _failureDate = new Date();
                    }
                    break;
                case "bottom":
                    if (arrSubj.length() < 20) {
                        _listView.appendEnd2Footer();
                    }
                    break;
            }
        } catch (
            JSONException e
        ) {// do nothing.
        }
    }
}
