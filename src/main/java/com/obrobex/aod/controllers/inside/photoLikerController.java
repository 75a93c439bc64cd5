/*
 * Shows the users who liked one photo, fetching them page by page from the server and appending
 * them to a list that backs the screen's adapter. The view is inflated once and wired on the first
 * attach, which also leaves the screen when the photo id or like count is missing. load picks the
 * first-page request while the list is empty and otherwise a next-page request keyed by the last
 * liker's mID, and both requests feed embed, which parses the JSON into oLiker entries. Loading
 * starts on attach and repeats on each fling to the list bottom until a short page ends paging.
 */
package com.obrobex.aod.controllers.inside;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.likerAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.objects.oLiker;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class photoLikerController extends baseController {

    private likerAdapter _adapter;
    private exListView _listView;
    /**
     * Handed to the adapter in onAttach and grown by embed; its last entry supplies the cursor for
     * the next page.
     */
    private ArrayList<oLiker> _likers = new ArrayList<>();
    private String _photoID;
    private String _likeCount;
    private ViewGroup _rootView;
    /**
     * Keeps the setup in onAttach to the first attach, since the cached root view can be attached
     * again.
     */
    private boolean _attached = false;
    private boolean _isLoad = false;

    /**
     * Sets neither _photoID nor _likeCount, so onAttach finds them empty and backs out of the
     * screen.
     */
    public photoLikerController(Bundle bundle) {
        super(bundle);
    }

    public photoLikerController(String photoID,
                                String likeCount) {
        _photoID = photoID;
        _likeCount = likeCount;
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // The root view is cached so a recreated view keeps the same list, adapter and loaded
        // likers.
        if (_rootView == null)
            _rootView = (ViewGroup) inflater.inflate(R.layout.controller_photo_liker, container, false);

        return _rootView;
    }

    @Override
    public void onAttach(@NonNull View view) {
        super.onAttach(view);
        if (!_attached) {
            _attached = true;
            _listView = (exListView) _rootView.findViewById(R.id.listView);
            _adapter = new likerAdapter(_listView.getContext(), _likers);
            _listView.setAdapter(_adapter);
            if (TextUtils.isEmpty(_photoID) || TextUtils.isEmpty(_likeCount))
                getActivity().onBackPressed();
            else {
                ((exHeader) _rootView.getChildAt(0)).setTitle("Likers");
                try {
                    // A non-numeric count such as "abc" throws, and the catch below treats it like
                    // zero: the end marker is shown and no request is made.
                    int likeCount = Integer.parseInt(_likeCount);
                    if (likeCount > 0) {
                        // The fling listener is registered before the first load so later pages
                        // arrive on each scroll to the bottom; embed replaces it with null once
                        // the last page is in.
                        _listView.addOnFlingBottom(new exListView.iOnFlingBottom() {
                            @Override
                            public void onFlingBottom() {
                                load();
                            }
                        });
                        load();
                    } else
                        _listView.appendEnd2Footer();
                } catch (Exception e) {
                    _listView.appendEnd2Footer();
                }
            }
        }
    }

    private void load() {
        _listView.showFooter();
        // _isLoad blocks a second page request while one is pending (the footer lapses after 10 s,
        // which lets another fling through); both callbacks clear it.
        if (_isLoad) return;
        _isLoad = true;
        // An empty list means no cursor exists yet, so only the photo id is sent.
        if (_likers.size() == 0) {
            Map<String, String> params = new HashMap<>();
            params.put("fid", _photoID);
            RequestQueue rq = exApplication.Request_Queue;
            rq.add(new exStringRequest("apiin/bd", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    _isLoad = false;
                    _listView.removeFooter();
                    embed(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    _isLoad = false;
                    _listView.removeFooter();
                    WebMgr.handleVolleyError(_rootView, error, R.layout.snackbar_alert_black);
                }
            }));
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("fid", _photoID);
            // The cursor is the last liker's mID turned into a string, e.g. 57 becomes "57".
            params.put("lid", _likers.get(_likers.size() - 1).mID +
                    "");
            RequestQueue rq = exApplication.Request_Queue;

            rq.add(new exStringRequest("apiin/be", params, new Response.Listener<String>

                    () {
                @Override
                public void onResponse(String response) {
                    _isLoad = false;
                    _listView.removeFooter();
                    embed(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    _isLoad = false;
                    _listView.removeFooter();
                    WebMgr.handleVolleyError(_rootView, error, R.layout.snackbar_alert_black);
                }
            }));
        }
    }

    /**
     * Each array element needs all eight keys with the right types; a missing key throws, which
     * stops the loop, keeps the entries already added from that page and skips the short-page
     * check.
     */
    private void embed(String data) {
        try {
            JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                oLiker liker = new oLiker(
                        obj.getInt("LID"),
                        obj.getString("Nam"),
                        obj.getBoolean("Icon"),
                        obj.getString("Age"),
                        obj.getString("Gdr"),
                        obj.getString("Sex"),
                        obj.getString("Sts"),
                        obj.getString("Cty"));
                _likers.add(liker);
                // Notifies the adapter once per added liker rather than once per page.
                _adapter.notifyDataSetChanged();
            }
            // a short page means there is nothing more to load
            if (arr.length() < 10) {
                // For example 7 entries end paging here; a last page of exactly 10 does not, so
                // the next fling fetches an empty array, which then ends it.
                _listView.appendEnd2Footer();
                _listView.addOnFlingBottom(null);
            }
        } catch (JSONException e) {
            // malformed responses are ignored
        }
    }
}
