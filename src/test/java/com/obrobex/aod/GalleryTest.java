/*
 * Drives the gallery screen against the server that the api and upload helpers reach. The owner
 * uploads photos through the API, and other users like them there, before the app starts as a
 * different user. The test then reads adapter items and on-screen rows to check page order, like
 * toggling, comment and liker lists, and zoom. The helpers chain in a fixed order. show waits
 * until position finds the photo in the adapter, scrolls the list to it and lets the main looper
 * run, and only then asks row for its view, because rows exist only for items currently laid out.
 * The likes and api calls read server state back, so each check compares the screen with what the
 * server holds.
 */
package com.obrobex.aod;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.adapters.galleryAdapter;
import com.obrobex.aod.controllers.inside.galleryController;
import com.obrobex.aod.controllers.inside.photoCommentController;
import com.obrobex.aod.controllers.inside.photoLikerController;
import com.obrobex.aod.controllers.inside.zoomController;
import com.obrobex.aod.extensions.exListView;
import com.obrobex.aod.templates.tGalleryItem;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The gallery's pages and likes, a photo's comments and likers, zooming a photo. */
public class GalleryTest extends AppTest {

    /** A 2x2 PNG. */
    static final byte[] IMAGE = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGM4Y2wMRAwQCgAj6gTJ2R4cRwAAAABJRU5ErkJggg==");

    /** Uploads a public photo on the server; returns its id. */
    static int photo(String sid, String desc) throws Exception {
        // Parses the upload reply as JSON and takes its fID; a reply without that key throws a
        // JSONException, which the throws clause passes on to the test.
        return new org.json.JSONObject(upload(sid, "apiin/dc", IMAGE, "description", desc)).getInt("fID");
    }

    /** The like count the server holds for one of the owner's photos. */
    static int likes(String ownerSid, int id) {
        // Scans the owner's photo list for the matching fID and returns its lCo; -1 means the
        // photo is absent, which no waitFor comparison against 0 or 1 accepts, so polling simply
        // continues.
        try {
            JSONArray photos = new JSONArray(api(ownerSid, "apiin/ar"));
            for (int i = 0; i < photos.length(); i++)
                if (photos.getJSONObject(i).getInt("fID") == id) return photos.getJSONObject(i).getInt("lCo");
            return -1;
        } catch (Exception e) {
            // Wrapped as unchecked so the method keeps a signature without checked exceptions and
            // can be called inside the waitFor lambdas.
            throw new RuntimeException(e);
        }
    }

    /**
     * Casts unchecked: a missing view gives a NullPointerException and a view that is not a
     * TextView gives a ClassCastException, either of which fails the test.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts the list's rows on screen show in the view of this id, lower-cased. */
    static List<String> shown(ListView list, int id) {
        // Only children currently laid out are read, so rows scrolled off screen are missed;
        // lower-casing means callers compare against lower-cased expected text, as the comment
        // test does.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            if (v instanceof TextView) texts.add(((TextView) v).getText().toString().toLowerCase());
        }
        return texts;
    }

    private galleryAdapter adapter() {
        // Looked up from the app root on every call rather than cached, so after a later startAs
        // it reads whichever gallery controller is current.
        return ((galleryController) MainActivity.getController(MainActivity._appRoot, "galleryController")).getAdapter();
    }

    /** The gallery row on screen that shows this photo, or null. */
    private tGalleryItem row(int id) {
        // Only laid-out rows are children, so a photo scrolled off screen yields null; children of
        // other types are skipped by the instanceof check.
        ListView list = view("galleryController", R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i) instanceof tGalleryItem && ((tGalleryItem) list.getChildAt(i)).getPhotoID() == id)
                return (tGalleryItem) list.getChildAt(i);
        return null;
    }

    /** Waits for the photo's page, scrolls the gallery to it as the user would, and returns its row. */
    private tGalleryItem show(int id) {
        // Pages arrive asynchronously, and position returns -1 until the adapter holds the photo,
        // so scrolling must wait for it.
        waitFor(() -> position(id) >= 0);
        ((ListView) view("galleryController", R.id.listView)).setSelection(position(id));
        // Lets the list lay out after setSelection; without it, row may not yet find a child for
        // the photo.
        idle(100);
        return row(id);
    }

    private int position(int id) {
        // Linear scan by mID over the current adapter; -1 tells show the photo's page has not
        // loaded yet.
        for (int i = 0; i < adapter().getCount(); i++)
            if (adapter().getItem(i).mID == id) return i;
        return -1;
    }

    @Test
    public void galleryPagesNewestFirstAndLikesFromTheRow() throws Exception {
        // Photos are uploaded in order, so ids[11] is the newest; the browser likes ids[10]
        // through the API before starting, so that row should open already liked.
        String owner = name("shooter"), sid = signup(owner);
        int[] ids = new int[12];
        for (int i = 0; i < ids.length; i++) ids[i] = photo(sid, "pic " + i);
        String me = name("browser");
        api(signup(me), "apiin/bb", "id", "" + ids[10]);
        startAs(me);
        // The first page holds ten items, newest first: item 0 is ids[11] and item 9 is ids[2],
        // leaving ids[1] and ids[0] for the second page.
        waitFor(() -> adapter().getCount() == 10);
        assertEquals(ids[11], adapter().getItem(0).mID);
        assertEquals(ids[2], adapter().getItem(9).mID);

        tGalleryItem first = show(ids[11]);
        assertEquals("pic 11", text(first, R.id.desc));
        assertEquals("0", text(first, R.id.likes));
        // The count on the row changes from 0 to 1 at the tap itself; the server count is only
        // awaited afterwards.
        click(first.findViewById(R.id.thumb));
        assertEquals("1", text(first, R.id.likes));
        waitFor(() -> likes(sid, ids[11]) == 1);

        tGalleryItem liked = show(ids[10]);
        ImageView thumb = liked.findViewById(R.id.thumb);
        assertSame(DrawableMgr.getDrawable(R.drawable.ic_like_yes), thumb.getDrawable());
        assertEquals("1", text(liked, R.id.likes));
        click(thumb);
        assertEquals("0", text(liked, R.id.likes));
        assertSame(DrawableMgr.getDrawable(R.drawable.ic_like_no_black), thumb.getDrawable());
        waitFor(() -> likes(sid, ids[10]) == 0);

        // Selecting position 9, the last loaded item, puts the list at its end so the swipe
        // requests the next page with the two oldest photos.
        exListView list = view("galleryController", R.id.listView);
        list.setSelection(9);
        idle(100);
        swipe(list, true);
        waitFor(() -> adapter().getCount() >= 12);
        assertEquals(ids[1], adapter().getItem(10).mID);
        assertEquals(ids[0], adapter().getItem(11).mID);

        // A row view reused for another photo likes that photo at the first tap.
        tGalleryItem older = show(ids[2]);
        // The gallery reuses row views, so the view for ids[2] is one already seen for another
        // photo; its first tap must like ids[2], not the photo it showed before.
        assertTrue(older == first || older == liked);
        click(older.findViewById(R.id.thumb));
        waitFor(() -> likes(sid, ids[2]) == 1);

        // The next user signed in on this device sees only their own likes.
        String next = name("nextone");
        signup(next);
        startAs(next);
        assertSame(DrawableMgr.getDrawable(R.drawable.ic_like_no_black), ((ImageView) show(ids[11]).findViewById(R.id.thumb)).getDrawable());
    }

    @Test
    public void commentPostedFromTheRowShowsAndCountsUp() throws Exception {
        String sid = signup(name("poser"));
        int id = photo(sid, "talk about me");
        String me = name("talker");
        signup(me);
        startAs(me);
        tGalleryItem row = show(id);
        // A new photo's row starts with a comment count of 0.
        assertEquals("0", text(row, R.id.comments));

        // The comment must reach the list, the server's comment reply for this photo and the count
        // on the same row object held from before the comment screen opened.
        click(row.findViewById(R.id.comments));
        assertTrue(top() instanceof photoCommentController);
        String words = "lovely light " + me;
        type(view(R.id.edittext), words);
        press(view(R.id.btn));
        waitFor(() -> shown(view(R.id.listView), R.id.user_comment).contains(words));
        assertTrue(api(sid, "apiin/bq", "fid", "" + id).contains(words));
        assertEquals("1", text(row, R.id.comments));

        // Swiped again while the list is still on its way: the comment shows once.
        MainActivity.getRouter().handleBack();
        slowly(() -> { click(row.findViewById(R.id.comments)); idle(10000); swipe(view(R.id.listView), true); });
        assertEquals(Arrays.asList(words.toLowerCase()), shown(view(R.id.listView), R.id.user_comment));
    }

    @Test
    public void likersListShowsWhoLikedThePhoto() throws Exception {
        // Both fans like the photo before the viewer starts, fan1 first, so the row shows 2.
        int id = photo(signup(name("model")), "like me");
        String fan1 = name("fanone"), fan2 = name("fantwo"), me = name("looker");
        api(signup(fan1), "apiin/bb", "id", "" + id);
        api(signup(fan2), "apiin/bb", "id", "" + id);
        signup(me);
        startAs(me);
        tGalleryItem row = show(id);
        assertEquals("2", text(row, R.id.likes));

        click(row.findViewById(R.id.likes));
        assertTrue(top() instanceof photoLikerController);
        // Likers come newest first: fan2, who liked last, precedes fan1.
        waitFor(() -> shown(view(R.id.listView), R.id.user_name).size() == 2);
        assertEquals(Arrays.asList(fan2, fan1), shown(view(R.id.listView), R.id.user_name));

        // Swiped again while the list is still on its way: each liker shows once.
        MainActivity.getRouter().handleBack();
        // Equality with the two-name list fails if the second load appends any liker again.
        slowly(() -> { click(row.findViewById(R.id.likes)); idle(10000); swipe(view(R.id.listView), true); });
        assertEquals(Arrays.asList(fan2, fan1), shown(view(R.id.listView), R.id.user_name));
    }

    @Test
    public void aSecondSwipeWhileThePageIsOnItsWayLoadsItOnce() throws Exception {
        String sid = signup(name("slowshot"));
        int[] ids = new int[11];
        // Eleven photos make one full page of ten plus ids[0], the oldest, alone on the second
        // page.
        for (int i = 0; i < ids.length; i++) ids[i] = photo(sid, "");
        String me = name("swiper");
        signup(me);
        startAs(me);
        waitFor(() -> adapter().getCount() == 10);
        exListView list = view("galleryController", R.id.listView);
        list.setSelection(9);
        idle(100);
        // On a slow network the loader lapses after 10 s, and a second swipe gets through.
        slowly(() -> { swipe(list, true); idle(10000); swipe(list, true); });
        // ids[0] must sit at position 10, and the HashSet check fails at the first mID added
        // twice, catching a page that both swipes appended.
        assertEquals(ids[0], adapter().getItem(10).mID);
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < adapter().getCount(); i++) assertTrue("shown twice", seen.add(adapter().getItem(i).mID));
    }

    @Test
    public void zoomShowsTheRowsPhoto() throws Exception {
        int id = photo(signup(name("zoomed")), "");
        String me = name("zoomer");
        signup(me);
        startAs(me);
        ImageView photo = show(id).findViewById(R.id.photo);
        // The row starts with the placeholder drawable, so a change means the load finished;
        // checking against the broken drawable rules out a failed load. Both checks compare by
        // identity, relying on DrawableMgr handing back one instance per id.
        waitFor(() -> photo.getDrawable() != DrawableMgr.getDrawable(R.drawable.ic_placeholder_photo));
        Drawable image = photo.getDrawable();
        assertNotSame(DrawableMgr.getDrawable(R.drawable.ic_broken), image);

        // The zoom screen must show the very Drawable instance the row loaded, not a new copy.
        click(photo);
        assertTrue(top() instanceof zoomController);
        assertSame(image, ((ImageView) view(R.id.photo)).getDrawable());
    }
}
