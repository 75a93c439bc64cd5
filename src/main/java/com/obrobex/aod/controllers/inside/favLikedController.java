/*
 * Shows a list of oLiker rows fetched from the server in pages and extends it at the bottom when
 * the user flings past the end. onStart wires the list view, hands _users to a likerAdapter and
 * sends the first-page request. After that, getOlder asks for rows older than the last row's mID.
 * Both responses go through embed, which appends to _users, registers each row with ProfileMgr and
 * refreshes the adapter. _isLoad is the one flag both requests share, and removeLiker and addLiker
 * change the shown rows by username once onStart has built the adapter.
 */
package com.obrobex.aod.controllers.inside;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.Managers.ProfileMgr;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class favLikedController extends baseController {
    private ArrayList<oLiker>  _users     = new ArrayList<>();

    private View               _rootView;
    private likerAdapter      _adapter;
    private exListView         _listView;
    private Date               _failureDate;
    private boolean            _isLoad    = false;

    @Override
    @NonNull
    protected View onCreateView(@NonNull(
    ) final LayoutInflater inflater, @NonNull(
    ) final ViewGroup container) {
        // The view is inflated only on the first call and kept, so every later call returns the
        // same view object.
        if (_rootView == null) {
            _rootView = inflater.inflate(
                R.layout.controller_fav_liked, container, false
            );
        }

        return _rootView;
    }

    @Override
    public void onStart() {
        _listView = (exListView) _rootView.findViewById(R.id.listView);
        _listView.setDivider(null);
        _listView.setDividerHeight(0);

        // _users is handed to the adapter; embed, removeLiker and addLiker change this list and
        // then call notifyDataSetChanged so the rows on screen follow it.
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

        // The footer is shown before the first request; both the response and the error path of
        // that request remove it again.
        _listView.showFooter();
        getInitiial();
    }


    private void getInitiial() {
        // _isLoad blocks a second request for the bottom page while one is pending (the footer
        // lapses after 10 s, which lets another fling through); both callbacks clear it.
        if (_isLoad) return;
        _isLoad = true;
        Map               params  = new HashMap<>();
        RequestQueue      Service = exApplication.Request_Queue;
        exStringRequest strReq  = new exStringRequest(
            "apiin/by", params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    _isLoad = false;
                    _listView.removeFooter();
                    _listView.removeHeader();
                    try {
                        // A body that is not a JSON array is dropped silently; by then the footer
                        // and header are gone and _isLoad is clear, so a later fling can retry.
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
        // With nothing loaded there is no last mID to page from, so a fling falls back to the
        // first-page request, which applies its own _isLoad guard.
        if (_adapter.getCount() == 0) {
            getInitiial();
            return;
        }
        if (_isLoad) return;
        _isLoad = true;

        //
        // Request the entries older than the last loaded one.
        //
        oLiker item      = _adapter.getItem(_adapter.getCount() - 1);
        // The last row's mID is the paging cursor: if the last loaded row has mID 340, the request
        // sends id=340.
        Map                      params  = new HashMap();
        params.put("id", "" + item.mID);
        RequestQueue             Service = exApplication.Request_Queue;
        exStringRequest strReq  = new exStringRequest(
            "apiin/bz", params,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    _isLoad = false;
                    // Unlike the first-page request, this path removes only the footer and leaves
                    // the header as it is.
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


    /**
     * Every array element must carry all eight keys; a missing or mistyped key throws, which ends
     * the loop with the earlier rows already in _users but skips notifyDataSetChanged and the
     * end-of-page check.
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

            // A page with fewer than 20 rows counts as the end of that direction: 12 rows on a
            // "bottom" page marks the footer as the list's end, and a short "top" page stamps
            // _failureDate.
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

    public void removeLiker(String username) {
        // Before the page's first load there is nothing to change: that load brings the server's
        // state.
        if (_adapter == null) return;
        // Every row with a matching username is removed, not just the first; Objects.equals also
        // matches a null username to rows whose mUsername is null.
        for (int i = 0; i < _users.size(); i++) {
            if (Objects.equals(username, _users.get(i).mUsername)) {
                // i steps back, so the row that moves up into i is checked too.
                _users.remove(i--);
                _adapter.notifyDataSetChanged();
            }
        }
    }

    public void addLiker(oLiker if_liker) {
        if (_adapter == null) return;

        boolean bFound = false;
        // The scan does not stop at the first match; it only decides whether the username is
        // already shown, and if it is, the list is left unchanged.
        for (oLiker item : _users) {
            if (Objects.equals(if_liker.mUsername, item.mUsername)) {
                bFound = true;
            }
        }

        if (!bFound) {
            //
            // increase ID
            if (_users.size() > 0) {
                // The new row takes the number after the current first row, so a first row with
                // mID 57 gives it mID 58; on an empty list it keeps its own mID and, as the only
                // row, is also the last row whose mID getOlder sends.
                if_liker.mID = _users.get(0).mID + 1;
            }

            _users.add(0, if_liker);
            _adapter.notifyDataSetChanged();
        }
    }
}
