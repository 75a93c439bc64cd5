/*
 * Drives the photo viewer against the server. A new user's two photos are opened from Me's public
 * strip and flung through, the second is liked, then deleted via the header and a confirm dialog,
 * and Me's strip and count lose it. A second user's photo is then opened: a long hold on it raises
 * no new dialog, and the server answers "false" to a call on it made with the first user's
 * session.
 */
package com.obrobex.aod;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.controllers.inside.photosController;
import com.obrobex.aod.extensions.exHeader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.obrobex.aod.GalleryTest.likes;
import static com.obrobex.aod.GalleryTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The photo viewer browses a user's photos, likes one and deletes one of one's own, and only one's own. */
public class PhotoTest extends AppTest {

    /** A one-finger fling leftwards over the view. */
    private void flingLeft(View v) {
        // All four events share one down time while x falls from 250 to 40 in 30 ms, about 7 px
        // per ms at a fixed y, fast enough to count as a fling.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 180, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 110, 200, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 40, 200, 0));
        idle(500);
    }

    @Test
    public void viewerBrowsesLikesAndDeletesOwnPhotos() throws Exception {
        String me = name("owner"), sid = signup(me, "city", "0");
        int first = photo(sid, "first shot"), second = photo(sid, "second shot");
        startAs(me);
        ((TabLayout) view(R.id.tabLayout)).getTabAt(5).select();
        idle(300);
        ViewGroup strip = view("meController", R.id.thumb_public);
        // Three children for two photos: child 0 is not a thumbnail, so child 1 opens the first
        // shot and the count after the delete is 2.
        waitFor(() -> strip.getChildCount() == 3);

        click(strip.getChildAt(1));
        waitFor(() -> top() instanceof photosController);
        TextView desc = view(R.id.desc);
        waitFor(() -> desc.getText().toString().equals("first shot"));
        flingLeft(view(R.id.photo));
        waitFor(() -> desc.getText().toString().equals("second shot"));

        click(view(R.id.icon_like));
        // The count reads 1 at once, before the server is seen to store the like.
        assertEquals("1", ((TextView) view(R.id.txt_like)).getText().toString());
        waitFor(() -> likes(sid, second) == 1);

        // Child 1 of the viewer's root is its exHeader, whose right image asks to delete the shown
        // photo.
        click(((exHeader) ((ViewGroup) top().getView()).getChildAt(1)).getRightImg());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        ViewGroup thumbs = view(R.id.thumb_container);
        waitFor(() -> thumbs.getChildCount() == 1);
        // A deleted photo gives -1 here, while the first photo, kept and unliked, gives 0.
        waitFor(() -> likes(sid, second) == -1);
        assertEquals(0, likes(sid, first));

        // Me's strip and count drop the deleted photo.
        MainActivity.getRouter().handleBack();
        waitFor(() -> strip.getChildCount() == 2);
        assertEquals("(1)", ((TextView) view("meController", R.id.public_photo_count)).getText().toString());

        // No delete is offered on another user's photo, and the server refuses one.
        String other = name("other");
        int theirs = photo(signup(other), "not yours");
        RouteMgr.RouteUser(view(R.id.pager), other);
        TextView count = view(R.id.public_photo_count);
        waitFor(() -> count.getText().toString().equals("(1)"));
        click(((ViewGroup) view(R.id.thumb_public)).getChildAt(0));
        waitFor(() -> top() instanceof photosController);
        Dialog shown = ShadowDialog.getLatestDialog();
        long t = SystemClock.uptimeMillis();
        // A 1000 ms hold at one point, past Android's default 500 ms long-press timeout; the same
        // dialog must still be the latest after it.
        view(R.id.photo).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        idle(1000);
        view(R.id.photo).dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 100, 0));
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertEquals("false", api(sid, "apiin/cq2", "id", "" + theirs));
    }
}
