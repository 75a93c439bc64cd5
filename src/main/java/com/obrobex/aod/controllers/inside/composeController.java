/*
 * Runs the private conversation screen with one user, named in _username, as a Conductor
 * controller. It shows messages in a list, loads older ones on a bottom fling and newer ones on a
 * top fling, sends typed text with any selected private photos, and deletes a message after a long
 * fling and a confirmation. Views are inflated and wired once, on the first attach; after that
 * every handler works on the shared _msgs list, which _adapter displays, and on the two loading
 * flags. Paging and send responses all pass through onResult, which turns a JSON array into oMsg
 * entries. The photo picker loads its list the first time it opens, and sendMsg reads the selected
 * thumbnails from it.
 */
package com.obrobex.aod.controllers.inside;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.BundleMgr;
import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.ViewMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.msgPvtAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exAlertBuilder;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.extensions.exSnackBar;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.objects.oMsg;
import com.obrobex.aod.templates.tMessagePvt;
import com.obrobex.aod.templates.tThumbnail;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.conductor.Controller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class composeController extends Controller
{
    /**
     * Inflated once and kept, so returning to this controller shows the same view tree and list
     * state.
     */
    private ViewGroup _rootView;
    private EditText _editText;
    private exListView _listView;
    private exButtonComp _btn;
    /**
     * The other party in the conversation; it is sent as "name" when paging and as "receiver" when
     * sending.
     */
    private String _username;
    private msgPvtAdapter _adapter;
    /**
     * Backing list for _adapter, newest message at index 0: loadNew anchors on the first entry and
     * loadOld on the last.
     */
    private ArrayList<oMsg> _msgs;
    private HorizontalScrollView _thumbScroller;
    /**
     * Stays null until the share button is first pressed; sendMsg and the send response check for
     * null so they work without the picker.
     */
    private LinearLayout _photoBox;
    private boolean _isInbox;
    /**
     * Optional seed message, placed first in the list when the view is attached.
     */
    private oMsg _oMsg;
    private Animation _fadeout;
    /**
     * Tags passed to onResult; only Load_Old changes its behaviour, through the short-page check.
     */
    private final String Load_New = "load_new";
    private final String Load_Old = "load_old";
    private final String Compose_New = "compose_new";
    /**
     * Guards onAttach so listeners and the adapter are set up only once, however often the
     * controller is reattached.
     */
    private boolean _isAttached = false;
    /**
     * Set while a request for older, or for newer, messages is pending: another one would send the
     * same anchor and add the same page twice. With an empty list both ask for the first page.
     */
    private boolean _isLoad, _isLoadNew;

    /**
     * Bundle constructor, the form used when the controller is rebuilt from a bundle; it starts
     * with an empty message list.
     */
    public composeController(Bundle bundle)
    {
        super(bundle);
        _msgs = new ArrayList<>();
    }

    /**
     * Stores the conversation partner, the seed message and whether the screen was opened from the
     * inbox. onAttach reads all three.
     */
    public composeController(String username, oMsg msg, boolean isInbox)
    {
        this(new BundleMgr(new Bundle()).build());
        _username = username;
        _oMsg = msg;
        _isInbox = isInbox;
    }
    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        // Reuses the first inflated view, so each later call returns the same tree instead of a
        // fresh layout.
        if (_rootView == null)
            _rootView = (ViewGroup)inflater.inflate(R.layout.controller_compose, container, false);

        return _rootView;
    }
    @Override
    protected void onAttach(@NonNull View view)
    {
        super.onAttach(view);
        if (!_isAttached)
        {
            _isAttached = true;
            // The header is expected to be the first child of the layout; its right image shows
            // the partner's icon and opens their profile.
            exHeader header = (exHeader)_rootView.getChildAt(0);
            header.setTitle("Messaging " + UtilMgr.capitalizeString(_username));
            ProfileMgr.setIcon(header.getRightImg(),_username);
            header.getRightImg().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RouteMgr.RouteUser(v, _username);
                }
            });

            // Played after a successful send that had the picker open. Its end listener hides the
            // scroller, so the strip fades before it collapses.
            _fadeout = AnimationUtils.loadAnimation(_rootView.getContext(), R.anim.fade_out);
            _fadeout.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation) {}
                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    _thumbScroller.setVisibility(View.GONE);
                }
            });

            _btn = _rootView.findViewById(R.id.btn);
            _btn.addOnButtonClick(new exButtonComp.iOnButtonClick()
            {
                @Override
                public void onButtonClick(exButtonComp btn) {
                    sendMsg();
                }
            });
            _thumbScroller = _rootView.findViewById(R.id.msg_scroller);
            _rootView.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    renderThumbs();
                }
            });

            _listView = _rootView.findViewById(R.id.listView);
            _listView.setDivider(null);
            _listView.setDividerHeight(0);
            // A top fling asks for messages newer than index 0 and a bottom fling for messages
            // older than the last entry; each direction has its own pending flag.
            _listView.addOnFlingTop(new exListView.iOnFlingTop() {
                @Override
                public void onFlingTop() {
                    loadNew();
                }
            });
            _listView.addOnFlingBottom(new exListView.iOnFlingBottom() {
                @Override
                public void onFlingBottom() {
                    loadOld();
                }
            });
            _listView.addOnScrollToIdle(new exListView.iOnScrollToIdle() {
                @Override
                public void onScrollToIdle() {
                    ProfileMgr.appendUsersIfNeeded(_listView);
                }
            });
            _listView.addOnFlingLong(new exListView.iOnFlingLong() {
                @Override
                public void onFlingLong(final View visibleItem)
                {
                    // Only message rows can be deleted; long flings on any other visible item are
                    // ignored.
                    if (visibleItem instanceof tMessagePvt)
                    {
                        final tMessagePvt _msg = (tMessagePvt)visibleItem;

                        exAlertBuilder.create(_rootView.getContext(), R.drawable.ic_warning_red
                                ,"Message Deletion","Are you sure that you want to delete this message?", true);
                        exAlertBuilder.setNo("No");
                        exAlertBuilder.setYes("Yes", new exAlertBuilder.iOnYes() {
                            @Override
                            public void onYes() {
                                // The i-- after remove keeps the index in place, so the element
                                // that shifts into slot i is checked too. With ids [7, 7, 9] and 7
                                // deleted, i stays 0 twice and both entries go.
                                for (int i=0; i< _msgs.size(); i++)
                                {
                                    if (_msgs.get(i).mId == _msg.getMsgID())
                                        _msgs.remove(i--);
                                }
                                _adapter.notifyDataSetChanged();

                                // The inbox and sent lists may hold the same message, so each is
                                // told to drop it when that controller exists.
                                baseController inboxController = MainActivity.getController(_rootView,"inboxController");
                                if (inboxController != null)
                                    ((inboxController)inboxController).deleteMsg(_msg.getMsgID());

                                baseController sentController = MainActivity.getController(_rootView,"sentController");
                                if (sentController != null)
                                    ((sentController)sentController).deleteMsg(_msg.getMsgID());

                                Map<String, String> data = new HashMap<>();
                                data.put("id", "" + _msg.getMsgID());
                                // The server delete is sent last and its response is ignored; the
                                // local removals above do not depend on it.
                                WebMgr.createRequestForNoResponse(data, "apiin/cu");
                            }
                        });
                    }
                }
            });

            // Replaces the list made in the constructor, so _adapter and _msgs share the same
            // instance from here on.
            _msgs = new ArrayList<>();
            _adapter = new msgPvtAdapter(_rootView.getContext(), _msgs);
            _listView.setAdapter(_adapter);
            if (_oMsg != null)
            {
                // When the screen is not opened from the inbox, the seed message is one the
                // current user sent, so a copy gets the current user as its sender; the Sent
                // row keeps its recipient.
                if (!_isInbox)
                    _oMsg = new oMsg(exApplication.Username, _oMsg.mContent, _oMsg.mPhotos, _oMsg.mCreate, _oMsg.mId, _oMsg.mViewed);
                _msgs.add(_oMsg);
                _adapter.notifyDataSetChanged();
            }

            _editText = _rootView.findViewById(R.id.msg_edittext);
        }
    }
    private void loadOld()
    {
        // Already asked for: a pending bottom request removes the footer when it answers.
        if (_isLoad || (_msgs.size() == 0 && _isLoadNew))
        {
            if (!_isLoad) _listView.removeFooter();
            return;
        }
        // Set before the request goes out and cleared in both callbacks, so a failed request does
        // not block later ones.
        _isLoad = true;
        // With nothing loaded there is no id to anchor on, so "apiin/cl" is called with just the
        // partner name to get the first page.
        if (_msgs.size() == 0)
        {
            Map<String, String> data = new HashMap<>();
            data.put("name", _username);
            RequestQueue requestQueue = exApplication.Request_Queue;
            requestQueue.add(new exStringRequest("apiin/cl", data, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    _isLoad = false;
                    _listView.removeFooter();
                    onResult(Load_Old, response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    _isLoad = false;
                    _listView.removeFooter();
                    WebMgr.handleVolleyError(_rootView, error);
                }
            }));
        }
        else
        {
            // The last entry is the oldest shown; its id asks "apiin/cm" for the messages before
            // it.
            oMsg msg = _msgs.get(_msgs.size() - 1);
            Map<String, String> data = new HashMap<>();
            data.put("id", String.valueOf(msg.mId));
            data.put("name", _username);
            RequestQueue requestQueue = exApplication.Request_Queue;
            requestQueue.add(new exStringRequest("apiin/cm", data, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    _isLoad = false;
                    _listView.removeFooter();
                    onResult(Load_Old, response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    _isLoad = false;
                    _listView.removeFooter();
                    WebMgr.handleVolleyError(_rootView, error);
                }
            }));
        }
    }
    private void loadNew()
    {
        // Already asked for: a pending top request removes the header when it answers.
        if (_isLoadNew || (_msgs.size() == 0 && _isLoad))
        {
            if (!_isLoadNew) _listView.removeHeader();
            return;
        }
        // Cleared in both callbacks, as in loadOld, so an error still allows another top fling.
        _isLoadNew = true;
        if (_msgs.size() == 0)
        {
            Map<String, String> data = new HashMap<>();
            data.put("name", _username);
            RequestQueue requestQueue = exApplication.Request_Queue;
            requestQueue.add(new exStringRequest("apiin/cl", data, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    _isLoadNew = false;
                    _listView.removeHeader();
                    onResult(Load_New, response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    _isLoadNew = false;
                    _listView.removeHeader();
                    WebMgr.handleVolleyError(_rootView, error);
                }
            }));
        }
        else
        {
            // Index 0 holds the newest message shown; its id asks "apiin/cn" for anything after
            // it.
            oMsg msg = _msgs.get(0);

            Map<String, String> data = new HashMap<>();
            data.put("id", String.valueOf(msg.mId));
            data.put("name", _username);
            RequestQueue requestQueue = exApplication.Request_Queue;
            requestQueue.add(new exStringRequest("apiin/cn", data, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    _isLoadNew = false;
                    _listView.removeHeader();
                    onResult(Load_New, response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    _isLoadNew = false;
                    _listView.removeHeader();
                    WebMgr.handleVolleyError(_rootView, error);
                }
            }));
        }
    }
    /**
     * Parses a JSON array of messages, each with Sen, Content, Photo, Create, ID and Viewed. Every
     * entry is appended to the end of _msgs, whatever the tag.
     */
    private void onResult(String from, String response)
    {
        try
        {
            // If the text is not a JSON array, or an entry lacks a field, the catch below swallows
            // the error. Entries parsed before the failure stay in _msgs, but the adapter is not
            // notified.
            JSONArray array = new JSONArray(response);

            for (int i = 0; i < array.length(); i++)
            {
                JSONObject obj = array.getJSONObject(i);

                String sender = obj.getString("Sen");

                oMsg msg = Objects.equals(sender, exApplication.Username) ?
                        new oMsg(sender, obj.getString("Content"), obj.getString("Photo"), obj.getString("Create"), obj.getInt("ID"),obj.getBoolean("Viewed")) :
                        new oMsg(sender, obj.getString("Content"), obj.getString("Photo"), obj.getString("Create"), obj.getInt("ID"), obj.getBoolean("Viewed"));

                _msgs.add(msg);
            }

            // An empty array leaves the list and adapter untouched.
            if (array.length() > 0)
                _adapter.notifyDataSetChanged();

            // A Load_Old page with fewer than 20 entries is taken as the end of the history, and
            // null is then passed to addOnFlingBottom. For example, a page of 12 takes this branch
            // and a page of 20 does not.
            if (Objects.equals(from, Load_Old) && array.length() < 20)
                _listView.addOnFlingBottom(null);
        }
        catch (JSONException ex)
        {
        }
    }
    private void sendMsg()
    {
        // A rotating button means a send is still in flight; returning here stops a double tap
        // from posting twice.
        if (_btn.isRotating())
            return;

        String text = _editText.getText().toString().trim();
        // Length is measured after trimming, so "hello" (5) is rejected and "hello!" (6) passes.
        if (text.length() <= 5)
        {
            exSnackBar.CreateAlert(_rootView, "Please enter more words for your message.");
            return;
        }
        if (UtilMgr.isRepeatedMsg(text))
        {
            exSnackBar.CreateAlert(_rootView, getResources().getString(R.string.error_repeated_similar_message));
            return;
        }
        // From here on, every early return must stop the rotation itself, as the photo-limit
        // branch does, or isRotating would block all later sends.
        _btn.startRotation();
        String photo = "";
        // Photos count only while the picker strip is visible; selections in a hidden strip are
        // not sent.
        if (_photoBox != null && _photoBox.getVisibility() == View.VISIBLE)
        {
            int count = _photoBox.getChildCount();

            if (count > 0)
            {
                for (int i = 0; i < count; i++)
                {
                    tThumbnail tPhoto = (tThumbnail) _photoBox.getChildAt(i);

                    String picName = tPhoto.getNameIfSelected();

                    // Selected names are joined with a trailing "-", e.g. "a.jpg" and "b.jpg" give
                    // "a.jpg-b.jpg-".
                    if (!TextUtils.isEmpty(picName))
                        photo += picName + "-";
                }
            }
        }

        if (!TextUtils.isEmpty(photo))
        {
            // The limit applies to the joined string, separators included, so how many photos fit
            // depends on how long their names are.
            if (photo.length() >= 350)
            {
                _btn.stopErrorRotation();
                exSnackBar.CreateAlert(_rootView, "You have reached the max limit of photos allowed to attach in your message. Please select less photos");
                return;
            }
        }

        Map<String, String> data = new HashMap<>();
        data.put("receiver", _username);
        data.put("msg", text);
        data.put("photo", photo);

        RequestQueue requestQueue = exApplication.Request_Queue;
        requestQueue.add(new exStringRequest("apiin/bk", data, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // On success the input and photo selection are cleared and the picker fades out.
                // The response is then added through onResult, and the list scrolls to the top.
                _btn.stopOKRotation();
                _editText.setText("");
                if (_photoBox != null)
                {
                    for (int i = 0; i < _photoBox.getChildCount(); i++)
                    {
                        View child = _photoBox.getChildAt(i);

                        if (child instanceof tThumbnail)
                            ((tThumbnail) child).setBackground(false);
                    }
                    _thumbScroller.startAnimation(_fadeout);
                }
                UtilMgr.hideSoftKeyboard(_rootView, true);
                onResult(Compose_New, response);
                _listView.setSelection(0);
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                _btn.stopErrorRotation();
                UtilMgr.hideSoftKeyboard(_rootView, true);
                WebMgr.handleVolleyError(_rootView, error);
            }
        }));
    }
    /**
     * Toggles the photo strip. Only the first opening loads photos, because _photoBox is set at
     * that point, so later openings show the thumbnails already built.
     */
    private void renderThumbs()
    {
        if (_thumbScroller.getVisibility() == View.GONE)
        {
            _thumbScroller.setVisibility(View.VISIBLE);

            if (_photoBox == null)
            {
                _photoBox = (LinearLayout) _thumbScroller.getChildAt(0);
                ViewMgr.showLoaderInCenter(_photoBox, true);

                try
                {
                    // Waits on the executor's result with get(), so the calling thread blocks
                    // until the local file read finishes. If it fails or is interrupted, only the
                    // loader is hidden.
                    String localData = FileMgr.getExecutor().submit(new Callable<String>()
                    {
                        @Override
                        public String call() throws Exception {
                            return FileMgr.readMyPvtPhotos();
                        }
                    }).get();

                    // An empty local copy means nothing is cached; the list is fetched from
                    // "apiin/at" and saved on the executor while it is rendered.
                    if (TextUtils.isEmpty(localData))
                    {
                        RequestQueue requestQueue = exApplication.Request_Queue;
                        requestQueue.add(new exStringRequest("apiin/at", null, new Response.Listener<String>()
                        {
                            @Override
                            public void onResponse(final String response) {
                                FileMgr.getExecutor().submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileMgr.saveMyPvtPhotos(response);
                                    }
                                });
                                renderThumbsInternal(_photoBox, response);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                WebMgr.handleVolleyError(_rootView, error);
                            }
                        }));
                    }
                    else
                        renderThumbsInternal(_photoBox, localData);
                }
                catch (ExecutionException ex)
                {
                    ViewMgr.showLoaderInCenter(_photoBox, false);
                }
                catch (InterruptedException ex)
                {
                    ViewMgr.showLoaderInCenter(_photoBox, false);
                }
            }
        }
        else
            _thumbScroller.setVisibility(View.GONE);
    }
    /**
     * Builds a tappable thumbnail for each approved photo; tapping one flips its selection, which
     * sendMsg later reads through getNameIfSelected.
     */
    private void renderThumbsInternal(ViewGroup box, String data)
    {
        ViewMgr.showLoaderInCenter(box, false);

        try {
            JSONArray arr = new JSONArray(data);

            // An empty array and an array with no approved entries both hide the strip, each with
            // its own toast.
            if (arr.length() > 0)
            {
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject obj = arr.getJSONObject(i);

                    // Only entries whose "chk" is true become thumbnails; entries without the key,
                    // or with false, are skipped.
                    if (obj.has("chk"))
                    {
                        if (obj.getBoolean("chk"))
                        {
                            String photoName = obj.getString("fNa");

                            tThumbnail view = (tThumbnail) LayoutInflater.from(_rootView.getContext()).inflate(R.layout.template_thumbnail, _photoBox, false);
                            // Each thumbnail goes in at index 0, so the strip shows the array in
                            // reverse order: the last entry comes first.
                            _photoBox.addView(view, 0);
                            view.start("images/private/", photoName);

                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v)
                                {
                                    tThumbnail view = (tThumbnail)v;
                                    if (view.isSelected())
                                        view.setBackground(false);
                                    else
                                        view.setBackground(true);
                                }
                            });
                        }
                    }
                }
                if (_photoBox.getChildCount() == 0)
                {
                    UtilMgr.showToast("None of your private photos has been approved yet.");
                    _thumbScroller.setVisibility(View.GONE);
                }
            }
            else
            {
                UtilMgr.showToast("You don't have any private photo yet.");
                _thumbScroller.setVisibility(View.GONE);
            }
        }
        catch (JSONException ex) {}
    }
}
