/*
 * Tests the messages tab (tab 2). One user's API sends fill another user's inbox, and the app then
 * starts as the receiver. rows builds a view for every adapter item and matches rows by their
 * text, so it sees loaded items that are off screen. count reads the adapter total less headers
 * and footers, so it also counts the duplicates that rows folds into one key. swipeUp waits around
 * its drag while drag does not, which lets a test fire a second drag while a page is still
 * loading. Replies from apiin/cf are searched by Content to confirm read and delete state on the
 * server.
 */
package com.obrobex.aod;

import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.controllers.inside.composeController;
import com.obrobex.aod.controllers.insideController;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.templates.tMessage;
import com.obrobex.aod.templates.tMessagePvt;
import com.obrobex.aod.templates.tThumbnail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inbox and sent lists, and a conversation with a private photo attached. */
public class MessageTest extends AppTest {

    /** The rows a message list shows, by their text, newest first. */
    private Map<String, View> rows(exListView list) {
        // getView with a null convertView builds a fresh row for each item, so rows off screen are
        // included; other row types are skipped, and a repeated text keeps its first position but
        // its last view.
        ListAdapter adapter = list.getAdapter();
        Map<String, View> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row instanceof tMessage || row instanceof tMessagePvt)
                rows.put(((TextView) row.findViewById(R.id.msg_content)).getText().toString(), row);
        }
        return rows;
    }

    /** A finger swipe up the list once its last row shows: the list then loads older rows. */
    private void swipeUp(exListView list) {
        // The list must be at its end for an upward drag to load older rows, hence the selection
        // and idle before touching.
        list.setSelection(list.getCount() - 1);
        idle(200);
        // Down at y 250, moves to 150 and 50, up at 50 over 60 ms of event time: a 200-pixel
        // upward drag at x 10.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 250, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 10, 50, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 10, 50, 0));
        idle(100);
    }

    private void openMessages() {
        ((TabLayout) view(R.id.tabLayout)).getTabAt(2).select();
        idle(300);
    }

    /** The message with this text in a server reply (a JSON array), or null. */
    private static JSONObject find(String reply, String text) {
        try {
            // Throws if any element lacks Content; the JSONException is wrapped so callers inside
            // waitFor lambdas need no checked handling.
            JSONArray array = new JSONArray(reply);
            for (int i = 0; i < array.length(); i++)
                if (array.getJSONObject(i).getString("Content").equals(text)) return array.getJSONObject(i);
            return null;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void openRow(exListView list, View row) {
        list.performItemClick(row, 0, 0);
        // Gives the opened screen time to be routed and shown before the caller checks top().
        idle(300);
    }

    private static String cap(String user) {
        // Upper-cases the first letter as the lists show names, e.g. writer becomes Writer; an
        // empty name would throw.
        return user.substring(0, 1).toUpperCase() + user.substring(1);
    }

    private String title() {
        // Reads the top controller's view, then child 0 of child 0, expected to be the header's
        // title TextView; any other layout fails a cast.
        return ((TextView) ((ViewGroup) ((ViewGroup) top().getView()).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void inboxPagesMarksReadDeletesAndSentListsMine() throws Exception {
        String me = name("reader"), pal = name("writer");
        String palSid = signup(pal), sid = signup(me);
        // Twenty-one messages exceed one page of twenty, so note number 1 shows only after the
        // swipe up.
        for (int i = 1; i <= 21; i++) api(palSid, "apiin/bk", "receiver", me, "msg", "note number " + i);
        api(sid, "apiin/bk", "receiver", pal, "msg", "my reply to you");
        startAs(me);
        openMessages();

        exListView inbox = view("inboxController", R.id.listView);
        waitFor(() -> rows(inbox).size() == 20);
        assertFalse(rows(inbox).containsKey("note number 1"));
        // An unread message shows msg_new; opening it must mark it Viewed on the server and hide
        // msg_new on this same row view once Back returns.
        View newest = rows(inbox).get("note number 21");
        assertEquals("from " + cap(pal),
                ((TextView) newest.findViewById(R.id.msg_user)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.msg_new).getVisibility());
        swipeUp(inbox);
        waitFor(() -> rows(inbox).containsKey("note number 1"));
        assertEquals(21, rows(inbox).size());

        openRow(inbox, newest);
        assertTrue(top() instanceof composeController);
        waitFor(() -> find(api(sid, "apiin/cf"), "note number 21").optBoolean("Viewed"));
        activity.onBackPressed();
        idle(300);
        assertTrue(top() instanceof insideController);
        assertEquals(View.GONE, newest.findViewById(R.id.msg_new).getVisibility());

        View doomed = rows(inbox).get("note number 20");
        // Position 0 is passed though note number 20 is not the first row, so the delete succeeds
        // only if the row view passed in decides which message goes.
        AdapterView.OnItemLongClickListener longPress = inbox.getOnItemLongClickListener();
        assertTrue(longPress.onItemLongClick(inbox, doomed, 0, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idle(100);
        assertFalse(rows(inbox).containsKey("note number 20"));
        waitFor(() -> find(api(sid, "apiin/cf"), "note number 20") == null);

        ((TabLayout) view("msgController", R.id.tabLayout)).getTabAt(1).select();
        exListView sent = view("sentController", R.id.listView);
        waitFor(() -> rows(sent).containsKey("my reply to you"));
        assertEquals(1, rows(sent).size());
        View mine = rows(sent).get("my reply to you");
        assertEquals("to " + cap(pal), ((TextView) mine.findViewById(R.id.msg_user)).getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.msg_new).getVisibility());
        // The same sent row is opened twice, and both visits must show the same title, so Back
        // must leave nothing behind that alters the second visit.
        for (int i = 0; i < 2; i++) {
            openRow(sent, mine);
            assertEquals("Messaging " + cap(pal), title());
            activity.onBackPressed();
            idle(300);
        }
    }

    @Test
    public void conversationOpensFromInboxAndSendsAPrivatePhoto() throws Exception {
        String me = name("talker"), pal = name("friend");
        String palSid = signup(pal), sid = signup(me);
        // The private upload's fNa is kept; the public upload checks that only the private photo
        // is offered for sharing.
        String pvt = new JSONObject(upload(sid, "apiin/dd", new byte[]{1, 2, 3})).getString("fNa");
        upload(sid, "apiin/dc", new byte[]{4, 5, 6}, "description", "public one");
        // Messages alternate pal, me, pal, so the thread, newest first, mixes received and sent
        // rows.
        api(palSid, "apiin/bk", "receiver", me, "msg", "first words from pal");
        api(sid, "apiin/bk", "receiver", pal, "msg", "my answer to pal");
        api(palSid, "apiin/bk", "receiver", me, "msg", "newest words from pal");
        startAs(me);
        openMessages();

        exListView inbox = view("inboxController", R.id.listView);
        waitFor(() -> rows(inbox).containsKey("newest words from pal"));
        openRow(inbox, rows(inbox).get("newest words from pal"));
        assertTrue(top() instanceof composeController);
        exListView thread = view(R.id.listView);
        assertEquals("Messaging " + cap(pal), title());
        // The conversation first shows only the newest message; the swipe up must add the two
        // older ones in order.
        assertEquals("[newest words from pal]", rows(thread).keySet().toString());
        swipeUp(thread);
        waitFor(() -> rows(thread).size() == 3);
        assertEquals("[newest words from pal, my answer to pal, first words from pal]", rows(thread).keySet().toString());

        // btn_share fills the scroller's first LinearLayout with thumbnails; tapping the only one
        // attaches it to the next message.
        click(view(R.id.btn_share));
        LinearLayout photoBox = (LinearLayout) ((ViewGroup) view(R.id.msg_scroller)).getChildAt(0);
        waitFor(() -> photoBox.getChildCount() > 0 && photoBox.getChildAt(0) instanceof tThumbnail);
        assertEquals(1, photoBox.getChildCount());
        tThumbnail thumb = (tThumbnail) photoBox.getChildAt(0);
        assertEquals(pvt, thumb.getImageName());
        click(thumb);

        String text = "A private photo for " + pal;
        type(view(R.id.msg_edittext), text);
        press(view(R.id.btn));
        waitFor(() -> rows(thread).containsKey(text));
        assertEquals(text, rows(thread).keySet().iterator().next());
        assertEquals("", ((TextView) view(R.id.msg_edittext)).getText().toString());
        JSONObject got = find(api(palSid, "apiin/cf"), text);
        assertEquals(me, got.getString("User"));
        // The receiver's copy must carry the sender and the photo name followed by a dash.
        assertEquals(pvt + "-", got.getString("Photo"));

        // Pressing and holding a message, without moving, offers to delete it.
        View held = thread.getChildAt(thread.getChildCount() - 1);
        thread.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, held.getY() + 5, 0));
        idle(600);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idle(100);
        assertFalse(rows(thread).containsKey(((TextView) held.findViewById(R.id.msg_content)).getText().toString()));
    }

    /** A drag on the list, with no wait: down at its top loads newer rows, up at its end older ones. */
    private void drag(exListView list, int fromY, int toY) {
        // The middle move sits halfway, e.g. 50 to 250 moves through 150; no idle follows, so a
        // second drag can arrive before the first load answers.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, (fromY + toY) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 10, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    /** Every message row, each time it is there (rows() keeps a text once). */
    private static int count(exListView list) {
        // Subtracts header and footer rows, such as a loader, so only message rows are counted,
        // including any two that share a text.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The list of a tab's page as soon as its screen has started, and so sent its first request. */
    private exListView started(String controller) {
        // Runs one main-looper task at a time and stops once the controller exists and its list
        // has an adapter, so the next drag lands while the first page request is still out.
        while (MainActivity.getController(MainActivity._appRoot, controller) == null
                || ((exListView) view(controller, R.id.listView)).getAdapter() == null)
            shadowOf(getMainLooper()).runOneTask();
        return view(controller, R.id.listView);
    }

    /** Runs the main looper half a second more, so a request still pending answers. */
    private void settle() {
        // Keeps polling until half a second has passed, so a late reply can still add rows before
        // the counts are checked.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void aSecondFlingWhileAPageLoadsDoesNotAddItAgain() {
        String me = name("hasty"), pal = name("penpal");
        String palSid = signup(pal), sid = signup(me);
        for (int i = 1; i <= 21; i++) api(palSid, "apiin/bk", "receiver", me, "msg", "note number " + i);
        api(sid, "apiin/bk", "receiver", pal, "msg", "my only reply");
        startAs(me);

        // A top fling while the first page loads, in the inbox, the sent list and a new conversation.
        ((TabLayout) view(R.id.tabLayout)).getTabAt(2).select();
        exListView inbox = started("inboxController");
        // A downward drag at the top asks for newer rows while the first page is in flight; a
        // count of exactly 20 shows nothing was added twice.
        drag(inbox, 50, 250);
        waitFor(() -> rows(inbox).size() == 20);
        settle();
        assertEquals(20, count(inbox));

        // A bottom fling, its loader gone after 10 s, then a second one before the older page came.
        inbox.setSelection(inbox.getCount() - 1);
        idle(200);
        slowly(() -> {
            drag(inbox, 250, 50);
            // The clock moves ten seconds and tasks run until the footer loader is gone, so the
            // second drag can start a new request while the first is unanswered.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            while (inbox.getFooterViewsCount() > 0) shadowOf(getMainLooper()).runOneTask();
            drag(inbox, 250, 50);
        });
        waitFor(() -> rows(inbox).containsKey("note number 1"));
        settle();
        // 21 means the older page, holding only note number 1, was added once.
        assertEquals(21, count(inbox));

        ((TabLayout) view("msgController", R.id.tabLayout)).getTabAt(1).select();
        exListView sent = started("sentController");
        drag(sent, 50, 250);
        waitFor(() -> rows(sent).size() == 1);
        settle();
        assertEquals(1, count(sent));

        RouteMgr.RouteCompose(view(R.id.pager), pal, null, false); // as a profile's Message button, with no row
        idle(300);
        exListView thread = view(R.id.listView);
        // Drags in both directions during the thread's first load must leave exactly 20 rows, one
        // page of the 22 messages between the two users.
        drag(thread, 50, 250);
        drag(thread, 250, 50);
        waitFor(() -> rows(thread).size() == 20);
        settle();
        assertEquals(20, count(thread));
    }
}
