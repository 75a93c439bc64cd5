/*
 * A chat room screen backed by the Firebase Realtime Database node "ms". On the first initiate it
 * shows the history cached on disk, then listens for the latest 10 messages; flinging to the top
 * asks for up to 10 messages at or before the oldest one shown. Every query shares one
 * ChildEventListener, which drops duplicate keys, keeps the static _chats list sorted by
 * timestamp, rewrites the disk cache and scrolls to the new message. Sending pushes a new oChat
 * under the same node, and the message enters the list only through that listener.
 */
package com.obrobex.aod.controllers.inside;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.ProfileMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.chatAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.objects.oChat;
import com.obrobex.aod.objects.oChatIndexed;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class chatController extends baseController
{
    private View _rootView;
    private exListView _listView;
    private EditText _edit;
    private exButtonComp _btn;
    private chatAdapter _adapter;
    /**
     * Static, so saveChatsToDisk can run without an instance; each onStart replaces it with a new
     * list.
     */
    private static ArrayList<oChatIndexed> _chats;
    private final String _path = "ms";
    private DatabaseReference _reference;
    private mySortor _sortor = new mySortor();
    /**
     * The key of the last duplicate that appendChat saw, used to detect that no older messages
     * remain.
     */
    private String _repeatKey = "";
    private int _repeatCount = 0;
    /**
     * The number of messages loaded from disk; getHistory subtracts it so that its 100-message
     * limit counts only messages fetched over the network.
     */
    private int _cachedChatsCount = 0;
    /**
     * The queries _childEvent listens to; each fetch adds one. They are removed when the screen is
     * destroyed, else they go on firing into it (and into the static _chats of a later chat screen).
     */
    private ArrayList<Query> _queries = new ArrayList<>();

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        if(_rootView == null)
            _rootView = inflater.inflate(R.layout.controller_chat, container, false);
        return _rootView;
    }

    @Override
    public void onStart()
    {
        _listView = (exListView) _rootView.findViewById(R.id.listView);
        _listView.showHeader();
        _edit = (EditText) _rootView.findViewById(R.id.edit);
        _btn = (exButtonComp) _rootView.findViewById(R.id.btn);
        // The adapter holds this same list, so additions made in appendChat show once
        // notifyDataSetChanged is called.
        _chats = new ArrayList<>();
        _adapter = new chatAdapter(_listView.getContext(), _chats);
        _listView.setDividerHeight(0);
        _listView.setDivider(null);
        _listView.setAdapter(_adapter);

        _reference = FirebaseDatabase.getInstance().getReference();

        _listView.addOnScrollToIdle(new exListView.iOnScrollToIdle()
        {
            @Override
            public void onScrollToIdle()
            {
                ProfileMgr.appendUsersIfNeeded(_listView);
            }
        });

        _btn.addOnButtonClick(new exButtonComp.iOnButtonClick()
        {
            @Override
            public void onButtonClick(exButtonComp source)
            {
                final String msg = _edit.getText().toString().trim();
                if(TextUtils.isEmpty(msg))
                    _edit.setError(chatController.this.getResources().getString(R.string.hint_enter_words));
                else
                {
                    if(UtilMgr.isRepeatedMsg(msg))
                        _edit.setError(chatController.this.getResources().getString(R.string.error_repeated_similar_message));
                    else
                    {
                        oChat chat = new oChat(exApplication.Username, msg, new Date().getTime());
                        // push() creates a unique key. The message is not added to _chats here; it
                        // appears only when a listening query reports it.
                        _reference.child(_path).push().setValue(chat);
                        _edit.setText("");
                    }
                }
            }
        });

        // Cached history is shown first, then the latest and new messages arrive live. Empty or
        // unparsable history falls back to a network fetch.
        String hist = FileMgr.readChatHistory();
        if(TextUtils.isEmpty(hist))
            getHistory();
        else
        {
            try
            {
                JSONArray ary = new JSONArray(hist);
                for(int i=0; i<ary.length(); i++)
                {
                    JSONObject obj = ary.getJSONObject(i);
                    // Each entry needs the keys i, u, m and t. A missing key throws JSONException,
                    // and the catch falls back to getHistory, while entries added before the
                    // failing one stay in the list.
                    oChatIndexed chat = new oChatIndexed(obj.getString("i"),
                                            obj.getString("u"),
                                            obj.getString("m"),
                                            obj.getLong("t"));
                    _chats.add(chat);
                    _adapter.notifyDataSetChanged();
                }
                _cachedChatsCount = ary.length();
                // Only the cached path listens here; with an empty cache, getHistory already
                // listens to the last 10 because _chats is empty.
                listen(_reference.child(_path).limitToLast(10));

            }
            catch(JSONException e)
            {
                getHistory();
            }
        }

        _listView.removeHeader();
        _listView.addOnFlingTop(new exListView.iOnFlingTop()
        {
            @Override
            public void onFlingTop()
            {
                getHistory();
            }
        });
    }

    private void getHistory()
    {
        // With 30 cached and 135 in the list, 135 - 30 = 105 > 100, so the end marker is shown and
        // nothing more is fetched.
        if(_chats.size() - _cachedChatsCount > 100)
            _listView.appendEnd2Header();
        else
        {
            if (_chats.size() > 0)
                listen(_reference.child(_path).orderByChild("t").endAt(_chats.get(0).getT()).limitToLast(10));
            else
                listen(_reference.child(_path).limitToLast(10));
        }
    }

    private void listen(Query query)
    {
        // Every query is kept so that onDestroy can detach the shared listener from each one.
        _queries.add(query);
        query.addChildEventListener(_childEvent);
    }

    @Override
    public void onDestroy()
    {
        for(Query query : _queries)
            query.removeEventListener(_childEvent);
        super.onDestroy();
    }

    ChildEventListener _childEvent = new ChildEventListener()
    {
        @Override
        public void onChildAdded(@NonNull DataSnapshot original, @Nullable String s)
        {
            // Each child of the snapshot is tried as a chat, and then the snapshot itself;
            // appendChat silently drops whatever fails to convert or yields null.
            for(DataSnapshot snapshot : original.getChildren())
            {
                appendChat(snapshot);
            }
            appendChat(original);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
        {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot)
        {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
        {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError)
        {

        }
    };

    private void appendChat(DataSnapshot snapshot)
    {
        _listView.removeHeader();
        try
        {
            final String key = snapshot.getKey();
            // A null value throws here, and the catch at the end swallows it.
            final String value = snapshot.getValue().toString();
            if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
            {
                oChat chat = snapshot.getValue(oChat.class);
                if (chat != null)
                {
                    oChatIndexed chatEx = new oChatIndexed(key, chat.getU(), chat.getM(), chat.getT());
                    boolean isExisted = false;
                    // A linear scan by key over the whole list for every delivered message.
                    for (oChatIndexed oC : _chats)
                    {
                        if(chatEx.getI().equals(oC.getI()))
                            isExisted = true;
                    }
                    if(!isExisted)
                    {
                        _chats.add(chatEx);
                        // The list is sorted again after each insert. Collections.sort is stable,
                        // so messages with equal timestamps keep their arrival order.
                        Collections.sort(_chats, _sortor);
                        _adapter.notifyDataSetChanged();
                        // The full list is rewritten to disk for every new message.
                        saveChatsToDisk();
                        for (int i = 0; i < _chats.size(); i++)
                        {
                            if(_chats.get(i).getI().equals(key))
                            {
                                // The new key is always found, so this scrolls to the new message
                                // and returns; only duplicates reach the repeat check below.
                                _listView.setSelection(i);
                                return;
                            }
                        }
                    }

                    // the same key delivered again means no older messages are left
                    if(chatEx.getI().equals(_repeatKey))
                    {
                        // The count is never negative, so the first repeat of the same key already
                        // shows the end marker.
                        _repeatCount++;
                        if(_repeatCount > 0)
                            _listView.appendEnd2Header();
                    }
                    else
                        _repeatCount = 0;
                    _repeatKey = chatEx.getI();
                }
            }
        }
        catch (Exception e) { }
    }

    /**
     * This orders by timestamp, ascending; equal timestamps keep their order.
     */
    class mySortor implements Comparator<oChatIndexed>
    {
        @Override
        public int compare(oChatIndexed a, oChatIndexed b)
        {
            // Comparing directly instead of subtracting keeps large timestamp gaps from
            // overflowing an int result.
            if(a.getT() < b.getT())
                return -1;
            else if(a.getT() == b.getT())
                return 0;
            else
                return 1;
        }
    }

    public static void saveChatsToDisk()
    {
        // Writes whichever list the latest onStart created.
        FileMgr.saveChatHistory(_chats);
    }
}
