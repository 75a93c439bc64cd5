/*
 * Shows the user's sent messages in a paged list that loads older pages on a bottom fling and
 * newer ones on a top fling. onStart builds the adapter over the shared _msgs list and starts the
 * first load. loadOld and loadNew queue Volley requests anchored on the last or first message id,
 * and both pass the raw JSON to onLoad, which parses it through embeds into _msgs. The _isLoad and
 * _isLoadNew flags keep at most one request of each kind pending, and _failureDate throttles top
 * refreshes. Tapping a message opens compose, and long-pressing asks before deleting it both
 * locally and on the server.
 */
package com.obrobex.aod.controllers.inside;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obrobex.aod.exApplication;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sentController extends baseController {

    private View _rootView;
    private exListView _listView;
    /**
     * Backing list shared with the adapter; index 0 is the anchor for newer messages and the last
     * index the anchor for older ones, and embeds only ever appends to it.
     */
    private ArrayList<oMsg> _msgs = new ArrayList<>();
    private msgAdapter _adapter;
    /**
     * Time that starts a 10-second window in which loadNew refuses another top request; null until
     * the first top load sets it.
     */
    private Date _failureDate;
    private List<String> _ids = new ArrayList<>();
    /**
     * Set while a request for older, or for newer, messages is pending: another one would send the
     * same anchor and add the same page twice. With an empty list both ask for the first page.
     */
    private boolean _isLoad, _isLoadNew;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        // Inflated once and reused, so re-showing this controller keeps the messages already
        // loaded.
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.controller_sent, container, false);
        }
        return _rootView;
    }

    @Override
    protected void onStart() {
        _listView = (exListView) _rootView.findViewById(R.id.listView);
        _listView.setDivider(null);
        _listView.setDividerHeight(0);
        _adapter = new msgAdapter(_rootView.getContext(), _msgs, false);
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
        _listView.addOnScrollToIdle(new exListView.iOnScrollToIdle(){
            @Override
            public void onScrollToIdle() {
                ProfileMgr.appendUsersIfNeeded(_listView);
            }
        });
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that are not tMessage views are ignored by both click handlers.
                if (view instanceof tMessage) {
                    tMessage temp = (tMessage) view;
                    RouteMgr.RouteCompose(_rootView, temp.getData().mUsername, temp.getData(), false);
                }
            }
        });
        _listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (view instanceof tMessage) {
                    final tMessage _msg = (tMessage) view;
                    exAlertBuilder.create(_rootView.getContext(), R.drawable.ic_warning_red, "Message Deletion", "Are you sure that you want to delete this message?", true);
                    exAlertBuilder.setNo("No");
                    exAlertBuilder.setYes("Yes", new exAlertBuilder.iOnYes() {
                        @Override
                        public void onYes() {
                            // The message leaves the list at once on Yes; the server request is
                            // sent without waiting for or checking any answer.
                            deleteMsg(_msg.getData().mId);
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("id", "" + _msg.getData().mId);

                            WebMgr.createRequestForNoResponse(params, "apiin/cu");
                        }
                    });
                }
                return true;
            }
        });

        // First fill: with the list still empty this takes the request that carries no anchor id.
        loadOld();
    }

    public void loadOld() {
        _listView.showFooter();
        // The count picks the endpoint: an empty list asks for the first page with no params,
        // otherwise the last message's id is sent as the anchor.
        int count = _msgs.size();
        // Already asked for: a pending bottom request removes the footer when it answers.
        if (_isLoad || (count == 0 && _isLoadNew)) {
            // When the pending request is the top one, its answer removes the header, not this
            // footer, so the footer just shown is removed here.
            if (!_isLoad) _listView.removeFooter();
            return;
        }
        // Set before queuing; both listeners clear it and remove the footer, so a failed request
        // lets the next fling try again.
        _isLoad = true;
        if (count == 0) {
            exStringRequest request = new exStringRequest("apiin/cg", null, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    _isLoad = false;
                    _listView.removeFooter();
                    onLoad(response, "bottom");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    _isLoad = false;
                    _listView.removeFooter();
                }
            });
            exApplication.Request_Queue.add(request);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // For example, with 20 messages loaded the id of _msgs.get(19) is sent.
            params.put("id", "" + _msgs.get(count - 1).mId);

            exStringRequest request = new exStringRequest("apiin/ck", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    _isLoad = false;
                    _listView.removeFooter();
                    onLoad(response, "bottom");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    _isLoad = false;
                    _listView.removeFooter();
                }
            });
            exApplication.Request_Queue.add(request);
        }
    }

    public void loadNew() {
        _listView.showHeader();

        // Example: if the window started at time T, a fling at T+4s only shows the toast and
        // removes the header, while one at T+11s goes on to the checks below.
        if (_failureDate != null && (new Date().getTime() - _failureDate.getTime() < 10 * 1000)) { // 10 seconds
            UtilMgr.showToast("Please wait for awhile before try getting new messages again.");
            _listView.removeHeader();
        } else if (_isLoadNew || (_msgs.size() == 0 && _isLoad)) {
            // Already asked for: a pending top request removes the header when it answers.
            if (!_isLoadNew) _listView.removeHeader();
        } else {
            // Mirrors loadOld: the flag is set before queuing and cleared by both listeners.
            _isLoadNew = true;
            if (_msgs.size() > 0) {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", String.valueOf(_msgs.get(0).mId));

                exStringRequest request = new exStringRequest("apiin/cj", params, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        _isLoadNew = false;
                        _listView.removeHeader();
                        onLoad(response, "top");
                        // Any successful refresh from a non-empty list restarts the 10-second
                        // window, whatever the batch size.
                        _failureDate = new Date();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        _isLoadNew = false;
                        _listView.removeHeader();
                    }
                });
                exApplication.Request_Queue.add(request);
            } else {
                exStringRequest request = new exStringRequest("apiin/cg", null, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        _isLoadNew = false;
                        _listView.removeHeader();
                        // The first-page load from a top fling starts the window only through
                        // onLoad, when the batch is short.
                        onLoad(response, "top");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        _isLoadNew = false;
                        _listView.removeHeader();
                    }
                });
                exApplication.Request_Queue.add(request);
            }
        }
    }

    private void onLoad(String response, String action) {
        try {
            // A response that is not a JSON array throws and is dropped silently: the list stays
            // unchanged and no end marker is added.
            JSONArray jArray = new JSONArray(response);
            if (jArray.length() > 0) {
                embeds(jArray);
            }

            switch (action) {
                case "bottom":
                    // A short batch means there is nothing older left to load
                    if (jArray.length() < 20) {
                        // Runs when the batch has fewer than 20 items, for example 7; together
                        // with appendEnd2Footer it marks that no older messages remain.
                        _listView.addOnFlingBottom(null);
                        _listView.appendEnd2Footer();
                    }
                    break;
                case "top":
                    if (jArray.length() < 20) {
                        // A short top batch also starts the 10-second window.
                        _failureDate = new Date();
                    }
                    break;
            }
        } catch (JSONException e) {
        }
    }

    private void embeds(JSONArray jArray){
        int length = jArray.length();
        try {
            for (int i = 0; i < length; i++) {
                JSONObject log = jArray.getJSONObject(i);

                // Each object needs all six keys with these types; the first missing or mistyped
                // one throws, leaving earlier items of the batch added but the adapter not
                // notified.
                oMsg msg = new oMsg(log.getString("User"), log.getString("Content"), log.getString("Photo"), log.getString("Create"), log.getInt("ID"), log.getBoolean("Viewed"));
                _msgs.add(msg);
            }
            // One notify for the whole batch, after every item is added.
            _adapter.notifyDataSetChanged();
        } catch (JSONException e) { }
    }

    public void deleteMsg(int id) {
        for (int i = 0; i < _msgs.size(); i ++) {
            if (id == _msgs.get(i).mId) {
                // The i-- undoes the index shift after removal so the next entry is not skipped;
                // every entry with this id is removed, each followed by a notify.
                _msgs.remove(i--);
                _adapter.notifyDataSetChanged();
            }
        }
    }
}
