/*
 * Shows a paged list of oGallery photos and keeps, next to it, the set of photo IDs the current
 * user has liked. onStart first restores the liked IDs from the per-user file. When that file
 * reads empty, it fetches the IDs from the server and saves them, and only on success does it move
 * on to getPhotos. Later flings at the bottom call getPhotos again, which pages from the last
 * photo's mID, and onTaskCompleted parses each page into _photos. addID, removeID and updateLlike
 * change the liked set and rewrite the file, and isLiked answers lookups against it.
 */
package com.obrobex.aod.controllers.inside;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.GsonMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.galleryAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.objects.oGallery;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Photo list paged from the server, plus the set of photo IDs the user has liked, kept as strings
 * and persisted to "like_list-<username>", one file per user ('-' is no username character, so it
 * meets no profile cache file).
 */
public class galleryController extends baseController {
    private galleryAdapter      _adapter;
    private exListView        _listView;
    private View              _rootView;
    /**
     * The adapter's data list; its last element's mID is the cursor for the next page request.
     */
    private ArrayList<oGallery> _photos = new ArrayList<>();
    /**
     * Liked IDs are held as decimal strings, so photo 305 is stored as "305"; updateLlike converts
     * ints the same way, so lookups match.
     */
    private List<String>        _ids    = new ArrayList<>();
    private boolean             _isLoad = false;

    public galleryController() {
    }

    public galleryController(
        Bundle bundle
    ) {
        super(bundle);
    }


    @Override
    @NonNull
    protected View onCreateView(@NonNull(
    ) final LayoutInflater inflater, @NonNull(
    ) final ViewGroup container) {
        // Inflated only once and kept, so later calls return the same view.
        if (_rootView == null) {
            _rootView = inflater.inflate(
                R.layout.controller_gallery, container, false
            );
        }

        return _rootView;
    }


    @Override
    public void onStart() {
        _listView = (exListView) _rootView.findViewById(R.id.listView);

        _adapter = new galleryAdapter(_listView.getContext(), _photos);
        _listView.setAdapter(_adapter);

        _listView.addOnScrollToIdle(
            new exListView.iOnScrollToIdle() {
                @Override
                public void onScrollToIdle() {
                    ProfileMgr.appendUsersIfNeeded(_listView);
                }
            }
        );
        _listView.addOnFlingBottom(
            new exListView.iOnFlingBottom() {
                @Override
                public void onFlingBottom() {
                    getPhotos();
                }
            }
        );

        _listView.showFooter();

        // The server list is fetched only when this read is empty (null or ""); once it has been
        // saved, later starts read the file instead.
        String strLikes = FileMgr.readFile(FileMgr.File_Like_List + "-" + exApplication.Username);
        if (TextUtils.isEmpty(strLikes)) {
            RequestQueue Service = exApplication.Request_Queue;
            exStringRequest strReq = new exStringRequest(
                "apiin/ba", null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The IDs are loaded into _ids and saved before getPhotos runs, so isLiked
                        // already has them when the first page arrives.
                        addIDs(response);
                        saveLikeIDs();

                        getPhotos();
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(
                    VolleyError error
                ) {
                    // On failure no photo request is made; the list stays empty until a fling at
                    // the bottom calls getPhotos.
                    WebMgr.handleVolleyError(_listView, error);
                    _listView.removeFooter();
                }
            }
            );

            Service.add(strReq);
        } else {
            addIDs(strLikes);
            getPhotos();
        }
    }


    private void getPhotos() {
        // The footer is shown even when the guard below returns, so a fling during a pending load
        // still shows it.
        _listView.showFooter();
        // _isLoad blocks a second page request while one is pending (the footer lapses after 10 s,
        // which lets another fling through); both response paths clear it.
        if (_isLoad) return;
        _isLoad = true;

        // An empty list asks for the first page without parameters; otherwise the last photo's mID
        // is sent, so a last photo with mID 88 gives id=88.
        if (_photos.size() == 0) {
            RequestQueue     Service = exApplication.Request_Queue;
            exStringRequest strReq  = new exStringRequest(
                "apiin/aw", null,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        _isLoad = false;
                        _listView.removeFooter();
                        onTaskCompleted(response);
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(
                    VolleyError error
                ) {
                    _isLoad = false;
                    _listView.removeFooter();
                    WebMgr.handleVolleyError(_listView, error);
                }
            }
            );

            Service.add(strReq);

        } else {
            Map params = new HashMap();
            //
            // id of the last loaded photo.
            //
            params.put("id", "" + _photos.get(_photos.size() - 1).mID);
            RequestQueue Service = exApplication.Request_Queue;
            exStringRequest strReq = new exStringRequest(
                "apiin/ay", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        _isLoad = false;
                        _listView.removeFooter();
                        onTaskCompleted(response);
                    }
                }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(
                    VolleyError error
                ) {
                    _isLoad = false;
                    _listView.removeFooter();
                    WebMgr.handleVolleyError(_listView, error);
                }
            }
            );

            Service.add(strReq);
        }
    }

    private void onTaskCompleted(String response) {
        try {
            // Each photo is added and the adapter notified one at a time, so if a later element
            // lacks a key, the JSONException keeps the earlier rows visible but skips the
            // end-of-page check.
            JSONArray arr = new JSONArray(response);
            // walk through the arr
            for (int i = 0; i < arr.length(); i++) {

                JSONObject obj = arr.getJSONObject(i);
                oGallery item = new oGallery(
                    obj.getInt("fID"), obj.getString("fNa"), obj.getString("fDe"),
                    obj.getString("fCr"), obj.getInt("lCo"), obj.getInt("cCo")
                );

                _photos.add(item);
                _adapter.notifyDataSetChanged();
            }

            // A page with fewer than 10 photos, say 7, is taken as the last: the footer is marked
            // as the end and null is passed to addOnFlingBottom.
            if(arr.length() < 10){
              _listView.addOnFlingBottom(null);
              _listView.appendEnd2Footer();
            }

        } catch (JSONException ignored) {
        }
    }

    public void addIDs(
        String strIDs
    ) {
        if (_ids == null) {
            _ids = new ArrayList<>();
        }

        // Unlike addID, this appends without a duplicate check and does not write the file; empty
        // strings are skipped, and a malformed array keeps the IDs read before the error.
        try {
            JSONArray arr = new JSONArray(strIDs);
            for (int i = 0; i < arr.length(); i++) {
                String id = arr.getString(i);
                if (!TextUtils.isEmpty(id)) {
                    _ids.add(id);
                }
            }
        } catch (
            JSONException e
        ) {// do nothing.
        }
    }

    public void addID(String id) {
        if (_ids == null) {
            _ids = new ArrayList<>();
        }

        //
        // check to make sure it is unique id.
        //
        int index = _ids.indexOf(id);
        if (index < 0) {
            //
            // add the id and save like list to file.
            //
            _ids.add(id);
            saveLikeIDs();
        }
    }

    public void removeID(
        String id
    ) {
        if (_ids != null) {
            // List.remove(Object) drops only the first equal string; the file is rewritten even
            // when the ID was not present.
            _ids.remove(id);
            saveLikeIDs();
        }
    }

    public boolean isLiked(
        String id
    ) {
        // A null or empty id is always reported as not liked.
        if (_ids != null && !TextUtils.isEmpty(id)) {
            int index = _ids.indexOf(id);
            return index >= 0;
        }

        return false;
    }

    public galleryAdapter getAdapter() {
        return _adapter;
    }

    private void saveLikeIDs() {
        // The whole list is serialized and written on every change, not just the changed ID.
        FileMgr.saveFile(
            FileMgr.File_Like_List + "-" + exApplication.Username, GsonMgr.getInstance().toJson(_ids)
        );
    }

    public void updateLlike(
        int id, boolean liked
    ) {
        // The liked set and its file are updated first; then the adapter adjusts the like count
        // for photo id.
        if (liked) {
            addID(
                String.valueOf(id)
            );
        } else {
            removeID(
                String.valueOf(id)
            );
        }

        _adapter.updateLikerCount(id, liked);
    }
}
