/*
 * Shows the comments on one photo and lets the user post a new one. The controller is built with a
 * photo id, a comment count and an optional listener. On the first attach it wires the list and
 * the send button, and if the count is above zero it loads pages: the first from apiin/bq, later
 * ones from apiin/br anchored on the last comment's id. A page with fewer than 10 entries ends the
 * paging. Posting goes to apiin/bp; the returned comment is inserted at the top, and both the
 * listener and the gallery controller's adapter are told about it.
 */
package com.obrobex.aod.controllers.inside;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.galleryCmtAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.objects.oGalleryComment;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class photoCommentController extends baseController {

    /**
     * Callback used after a comment is posted successfully, receiving the id of the photo it was
     * posted on.
     */
    public interface onNewCommentLister {
        void onNewComment(String photoID);
    }

    private onNewCommentLister _listener;
    private ViewGroup _rootView;
    private exButtonComp _btn;
    private exListView _listView;
    private exEditComp _edit;

    private String _photoID, _cmtCount;
    private ArrayList<oGalleryComment> _cmts = new ArrayList<>();
    private galleryCmtAdapter _adapter;

    /**
     * onAttach can run more than once; this flag makes the setup below run only on the first call.
     */
    private boolean _attached = false;
    private boolean _isLoad = false;

    /**
     * With this constructor _photoID and _cmtCount stay null, so onAttach sends the user back
     * without showing anything.
     */
    public photoCommentController(Bundle bundle) {
        super(bundle);
    }

    public photoCommentController(String photoID, String cmtCount, onNewCommentLister lister) {
        _listener = lister;
        _photoID = photoID;
        _cmtCount = cmtCount;
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        if (_rootView == null) {
            _rootView = (ViewGroup) inflater.inflate(R.layout.controller_photo_comments, container, false);
        }
        return _rootView;
    }

    @Override
    public void onAttach(@NonNull View view) {
        super.onAttach(view);
        if (!_attached) {
            _attached = true;
        } else {
            return;
        }

        ((exHeader) _rootView.getChildAt(0)).setTitle("Comments");

        // Without a photo id or a comment count there is nothing to show, so the screen is closed
        // through the activity's back handling.
        if (TextUtils.isEmpty(_photoID) || TextUtils.isEmpty(_cmtCount)) {
            getActivity().onBackPressed();
            return;
        }

        _btn = (exButtonComp) _rootView.findViewById(R.id.btn);
        _btn.addOnButtonClick(new exButtonComp.iOnButtonClick() {
            @Override
            public void onButtonClick(exButtonComp button) {
                // A rotating button means a post is already in flight, so further taps are
                // ignored.
                if (!button.isRotating()) {
                    add();
                }
            }
        });
        _edit = (exEditComp) _rootView.findViewById(R.id.edittext);

        _listView = (exListView) _rootView.findViewById(R.id.listView);
        _listView.addOnScrollToIdle(new exListView.iOnScrollToIdle() {
            @Override
            public void onScrollToIdle() {
                ProfileMgr.appendUsersIfNeeded(_listView);
            }
        });

        _adapter = new galleryCmtAdapter(_rootView.getContext(), _cmts);
        _listView.setAdapter(_adapter);

        try {
            // The count arrives as a string. Example: "0" shows the end marker with no request,
            // and a non-number such as "abc" throws and also shows the end marker.
            if (Integer.parseInt(_cmtCount) > 0) {
                _listView.addOnFlingBottom(new exListView.iOnFlingBottom() {
                    @Override
                    public void onFlingBottom() {
                        load();
                    }
                });
                // The first page is requested immediately, without waiting for a fling.
                load();
            } else {
                _listView.appendEnd2Footer();
            }
        } catch (Exception e) {
            _listView.appendEnd2Footer();
        }
    }

    private void load() {
        _listView.showFooter();
        // _isLoad blocks a second page request while one is pending (the footer lapses after 10 s,
        // which lets another fling through); both callbacks clear it.
        if (_isLoad) return;
        _isLoad = true;

        // An empty list means no anchor exists yet, so the first-page endpoint is used with only
        // the photo id.
        if (_cmts.size() == 0) {
            Map<String, String> data = new HashMap<>();
            data.put("fid", _photoID);
            RequestQueue queue = exApplication.Request_Queue;
            queue.add(new exStringRequest(
                    "apiin/bq",
                    data,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            _isLoad = false;
                            _listView.removeFooter();
                            onResult(result);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            _isLoad = false;
                            _listView.removeFooter();
                            WebMgr.handleVolleyError(_rootView, error);
                        }
                    }));

        } else {
            Map<String, String> data = new HashMap<>();
            data.put("fid", _photoID);
            // The id of the last shown comment ("lid") tells the server where the next page
            // starts.
            data.put("lid", String.valueOf(_cmts.get(_cmts.size() - 1).mID));
            RequestQueue queue = exApplication.Request_Queue;
            queue.add(new exStringRequest(
                    "apiin/br",
                    data,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            _isLoad = false;
                            _listView.removeFooter();
                            onResult(result);
                        }
                    },
                    new Response.ErrorListener() {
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
     * Appends the whole page, notifying the adapter once. A failure reading an array element stops
     * the loop, while a malformed comment is skipped inside insertCmt. Example: a page of 7 gives
     * 7 < 10, so paging ends and the end marker shows.
     */
    public void onResult(String result) {
        try {
            JSONArray obj = new JSONArray(result);
            if (obj.length() > 0) {
                for (int i = 0; i < obj.length(); i++) {
                    insertCmt(obj.getJSONObject(i),false);
                }
                _adapter.notifyDataSetChanged();
            }
            if (obj.length() < 10) {
                _listView.addOnFlingBottom(null);
                _listView.appendEnd2Footer();
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Builds a comment from its JSON fields; a missing or mistyped field drops that one comment
     * silently. Posted comments use insertAtFront so they appear above the loaded pages.
     */
    private void insertCmt(JSONObject data,boolean insertAtFront) {
        try {
            oGalleryComment cmt = new oGalleryComment(
                    data.getInt("ID"),
                    data.getString("User"),
                    data.getString("CDate"),
                    data.getString("Desc")
            );
            if(insertAtFront){
                _cmts.add(0,cmt);
            }else{
                _cmts.add(cmt);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Checks the trimmed text against the minimum length from resources and against the
     * repeated-message check, then sends it. The button's rotation doubles as the in-flight guard,
     * so a second post cannot start until a callback stops it.
     */
    private void add(){
        String _input = _edit.getText().toString().trim();

        if(TextUtils.isEmpty(_input) || _input.length() < getResources().getInteger(R.integer.minimum_text_count)){
            _edit.setError("Your comment is too short. Please enter more words.");
            return;
        }

        if(UtilMgr.isRepeatedMsg(_input)){
            _edit.setError(_rootView.getContext().getString(R.string.error_repeated_similar_message));
            return;
        }

        if(_btn.isRotating()){
            return;
        }
        _btn.startRotation();

        Map<String,String> data = new HashMap<>();
        data.put("id",_photoID);
        data.put("desc",_input);

        RequestQueue queue  = exApplication.Request_Queue;
        queue.add(new exStringRequest(
                "apiin/bp",
                data,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // The field is cleared and the keyboard hidden as soon as the server
                        // answers, before the returned comment is parsed.
                        _btn.stopOKRotation();
                        _edit.setText("");
                        UtilMgr.hideSoftKeyboard(_edit,true);

                        try{
                            JSONObject obj = new JSONObject(result);
                            insertCmt(obj,true);
                            _adapter.notifyDataSetChanged();
                            // Jumps to the top, where insertCmt placed the new comment.
                            _listView.setSelection(0);

                            if(_listener != null){
                                _listener.onNewComment(_photoID);
                            }

                            // Looks up the gallery screen by name and bumps that photo's comment
                            // count only if the found controller is a galleryController.
                            baseController controller = MainActivity.getController(_rootView,"galleryController");
                            if(controller != null && controller instanceof galleryController){
                                ((galleryController) controller).getAdapter().incrementCommentCount(_photoID);
                            }
                        }catch (JSONException e){
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the input text is kept, so the user can retry without typing it
                // again.
                _btn.stopErrorRotation();
                WebMgr.handleVolleyError(_rootView,error,R.layout.snackbar_alert_black);
            }
        }));
    }
}
