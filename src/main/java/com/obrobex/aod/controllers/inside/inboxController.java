/*
 * Shows the received messages as a list that pages in from the server and lets the user open,
 * reply to or delete them. A fling at the bottom calls loadOld, which asks for older messages
 * after the last entry's id. A fling at the top calls loadNew, which asks for newer messages after
 * the first entry's id; with an empty list both ask for the first page instead. Every answer goes
 * through onLoad, which appends entries via embeds and stores the first entry's id under
 * "last_msg_id". onStart must follow onCreateView, because it looks up the list inside the
 * inflated root view.
 */
package com.obrobex.aod.controllers.inside;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.msgAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exAlertBuilder;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.objects.oMsg;
import com.obrobex.aod.templates.tMessage;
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

@SuppressWarnings("deprecation")
public class inboxController extends baseController {

    /**
     * Inflated once and then reused, so later onCreateView calls return the same view and the list
     * it holds.
     */
    private View _rootView;
    /**
     * Time of the last top refresh that returned fewer than 20 messages; loadNew refuses another
     * top request for 10 seconds after it.
     */
    private Date _failureDate;

    /**
     * Backing list shared with the adapter: embeds appends to it and deleteMsg removes from it,
     * and both notify the adapter. Index 0 anchors the newer-messages request and the last index
     * anchors the older-messages request.
     */
    private ArrayList<oMsg> _msgs = new ArrayList<>();
    private msgAdapter _adapter;

    private exListView _listView;
    /**
     * Set while a request for older, or for newer, messages is pending: another one would send the
     * same anchor and add the same page twice. With an empty list both ask for the first page.
     */
    private boolean _isLoad, _isLoadNew;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // Inflating only when no view exists keeps the loaded messages on screen when the view is
        // asked for again.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.controller_inbox, container, false);
        }
        return _rootView;
    }

    @Override
    protected void onStart() {
        _listView = (exListView) _rootView.findViewById(R.id.listView);
        _listView.setDivider(null);
        _listView.setDividerHeight(0);
        // The adapter wraps the same _msgs list, so entries loaded before a restart stay visible
        // in the new adapter.
        _adapter = new msgAdapter(_listView.getContext(), _msgs, true);
        _listView.setAdapter(_adapter);

        _listView.addOnFlingBottom(new exListView.iOnFlingBottom() {
            @Override
            public void onFlingBottom() {
                loadOld();
            }
        });

        _listView.addOnFlingTop(new exListView.iOnFlingTop() {
            @Override
            public void onFlingTop() {
                loadNew();
            }
        });

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only message rows carry message data; any other row type in the list is ignored.
                if (view instanceof tMessage) {
                    tMessage _msg = (tMessage) view;

                    // Only unread messages are reported to the server, once; the "new" badge is
                    // hidden below either way.
                    if (!_msg.getData().mViewed) {
                        Map<String, String> data = new HashMap<>();
                        data.put("id", _msg.getData().mId + "");
                        WebMgr.createRequestForNoResponse(data, "apiin/ct");
                        _msg.getData().mViewed = true;
                    }

                    _msg.findViewById(R.id.msg_new).setVisibility(View.GONE);

                    // Opens the compose screen for the sender's username, passing along the tapped
                    // message.
                    RouteMgr.RouteCompose(_listView, _msg.getData().mUsername, _msg.getData(), true);
                }
            }
        });

        _listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (view instanceof tMessage) {
                    final tMessage _msg = (tMessage) view;
                    // Deletion happens only after the user confirms in this dialog.
                    exAlertBuilder.create(
                            _listView.getContext(),
                            R.drawable.ic_warning_red,
                            "Message Deletion",
                            "Are you sure that you want to delete this message?",
                            true);
                    exAlertBuilder.setNo("No");
                    exAlertBuilder.setYes("Yes", new exAlertBuilder.iOnYes() {
                        @Override
                        public void onYes() {
                            // The entry is removed from the list before the server is told, and no
                            // answer is awaited, so the row disappears at once whether or not the
                            // server call succeeds.
                            deleteMsg(_msg.getData().mId);
                            Map<String, String> data = new HashMap<>();
                            data.put("id", _msg.getData().mId + "");
                            WebMgr.createRequestForNoResponse(data, "apiin/cu");
                        }
                    });
                }
                // Returning true marks the long press as handled for every row, including rows
                // that are not messages.
                return true;
            }
        });

        _listView.addOnScrollToIdle(new exListView.iOnScrollToIdle() {
            @Override
            public void onScrollToIdle() {
                ProfileMgr.appendUsersIfNeeded(_listView);
            }
        });

        // The first page is requested as soon as the controller starts; with an empty list this
        // goes to the first-page endpoint.
        loadOld();
    }

    /**
     * Shows the footer spinner first, then either leaves it to a pending request or sends a new
     * one. Example: with an empty list and a top request pending, _isLoad is false and _isLoadNew
     * is true, so the footer is removed at once and the top request's answer fills the list.
     */
    private void loadOld() {
        _listView.showFooter();

        int _count = _msgs.size();
        // Already asked for: a pending bottom request removes the footer when it answers.
        if (_isLoad || (_count == 0 && _isLoadNew)) {
            if (!_isLoad) _listView.removeFooter();
            return;
        }
        // The flag is set before enqueuing so that a second fling during the request is turned
        // away; every success and error callback below clears it.
        _isLoad = true;
        // An empty list has no anchor id, so the first page is fetched without parameters.
        if (_count == 0) {
            RequestQueue queue = exApplication.Request_Queue;
            queue.add(new exStringRequest(
                    "apiin/cf",
                    null,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            _isLoad = false;
                            _listView.removeFooter();
                            onLoad(result, "bottom");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the flag and the footer are reset; nothing retries, but the
                    // next fling can try again.
                    _isLoad = false;
                    _listView.removeFooter();
                }
            }
            ));
        } else {
            Map<String, String> data = new HashMap<>();
            // The oldest shown message (the last index) is the anchor for the next older page.
            data.put("id", String.valueOf(_msgs.get(_count - 1).mId));
            RequestQueue queue = exApplication.Request_Queue;
            queue.add(new exStringRequest(
                    "apiin/ci",
                    data,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            _isLoad = false;
                            _listView.removeFooter();
                            onLoad(result, "bottom");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    _isLoad = false;
                    _listView.removeFooter();
                }
            }
            ));
        }
    }

    /**
     * Shows the header spinner, then applies a cool-down after short answers, then the same
     * pending-request check as loadOld, mirrored for the header.
     */
    private void loadNew() {
        _listView.showHeader();

        if (_failureDate != null) {
            Date _now = new Date();
            long diff = _now.getTime() - _failureDate.getTime();
            // Example: if the short answer arrived 4000 ms ago, diff is 4000, below 10000, so the
            // user gets a toast and no request is sent.
            if (diff < 10 * 1000) {
                UtilMgr.showToast("Please wait for awhile before try getting new messages again.");
                _listView.removeHeader();
                return;
            }
        }

        int _count = _msgs.size();
        // Already asked for: a pending top request removes the header when it answers.
        if (_isLoadNew || (_count == 0 && _isLoad)) {
            if (!_isLoadNew) _listView.removeHeader();
            return;
        }
        _isLoadNew = true;
        if (_count == 0) {
            RequestQueue queue = exApplication.Request_Queue;
            queue.add(new exStringRequest(
                    "apiin/cf",
                    null,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            _isLoadNew = false;
                            _listView.removeHeader();
                            onLoad(result, "top");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    _isLoadNew = false;
                    _listView.removeHeader();
                }
            }
            ));
        } else {
            Map<String, String> data = new HashMap<>();
            // The newest shown message (index 0) is the anchor for asking what came after it.
            data.put("id", _msgs.get(0).mId + "");
            RequestQueue queue = exApplication.Request_Queue;
            queue.add(new exStringRequest(
                    "apiin/ch",
                    data,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String result) {
                            _isLoadNew = false;
                            _listView.removeHeader();
                            onLoad(result, "top");
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    _isLoadNew = false;
                    _listView.removeHeader();
                }
            }
            ));
        }
    }

    /**
     * Parses the answer to either direction, with mode "top" or "bottom". A parse failure appends
     * nothing, sets no throttle and leaves the bottom fling in place, but "last_msg_id" is still
     * written below.
     */
    private void onLoad(String result, String mode) {
        try {
            JSONArray _array = new JSONArray(result);
            if (_array.length() > 0) {
                embeds(_array);
            }
            switch (mode) {
                case "top":
                    if (_array.length() < 20) { // fewer than 20 results: throttle the next refresh
                        // Example: a top answer with 5 entries gives 5 < 20, so the time is stored
                        // and loadNew waits 10 seconds before the next top request.
                        _failureDate = new Date();
                    }
                    break;
                default:
                    if (_array.length() < 20) { // fewer than 20 results: no older messages left
                        _listView.addOnFlingBottom(null);
                        _listView.appendEnd2Footer();
                    }
                    break;
            }
        } catch (JSONException e) {
        }

        // The id stored is whatever sits at index 0 after this answer, or "0" when the list is
        // still empty.
        if (_msgs.size() > 0) {
            FileMgr.saveFile("last_msg_id", String.valueOf(_msgs.get(0).mId));
        } else {
            FileMgr.saveFile("last_msg_id", "0");
        }
    }

    /**
     * Converts each JSON entry into an oMsg in array order and appends it to the end of _msgs,
     * whichever direction was requested. The first malformed entry stops the loop and keeps the
     * entries before it. Example: with 3 entries where the second lacks "Viewed", only the first
     * is added.
     */
    private void embeds(JSONArray obj) {
        int _count = obj.length();
        if (_count > 0) {
            for (int i = 0; i < _count; i++) {
                try {
                    JSONObject _obj = obj.getJSONObject(i);
                    oMsg msg = new oMsg(
                            _obj.getString("User"),
                            _obj.getString("Content"),
                            _obj.getString("Photo"),
                            _obj.getString("Create"),
                            _obj.getInt("ID"),
                            _obj.getBoolean("Viewed")
                    );
                    _msgs.add(msg);
                    _adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    break;
                }
            }
        }
    }

    /**
     * Removes every entry carrying the given id, not just the first one.
     */
    public void deleteMsg(int msgID) {
        for (int i = 0; i < _msgs.size(); i++) {
            if (msgID == _msgs.get(i).mId) {
                // Stepping i back after the removal rechecks the element that slid into this slot.
                // Example: ids [7,7,9] with msgID 7 remove both 7s and keep 9.
                _msgs.remove(i--);
                _adapter.notifyDataSetChanged();
            }
        }
    }
}
