/*
 * Tests favourites, other users' profiles, reports and contact messages against the server. Likes
 * are set up with direct apiin/bu calls under the liker's session, then the app is started as the
 * user and driven through tabs, rows and router pushes. The title helper reads the header text of
 * whatever screen is on top, and several waits cover pages that load after a screen shows.
 */
package com.obrobex.aod;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrobex.aod.Managers.RouteMgr;
import com.obrobex.aod.controllers.inside.composeController;
import com.obrobex.aod.controllers.inside.reportController;
import com.obrobex.aod.controllers.inside.settingController;
import com.obrobex.aod.controllers.inside.userController;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.extensions.exLoader;
import com.bluelinelabs.conductor.RouterTransaction;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Favourites, another user's profile, reporting a user and contacting us. */
public class UserTest extends AppTest {

    private void openFavTab() {
        ((TabLayout) view(R.id.tabLayout)).getTabAt(1).select();
        idle(300);
    }

    private String title() {
        // The title is the first child of the first child of the top screen's root view.
        return ((TextView) ((ViewGroup) ((ViewGroup) top().getView()).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    @Test
    public void favouritesListWhoLikedMeAndWhoILiked() {
        String me = name("fav"), fan = name("fan"), crush = name("crush");
        signup(fan, "age", "25");
        signup(crush, "age", "31");
        String sid = signup(me);
        // fan likes me and me likes crush, so each list should show exactly one row.
        api(loginSid(fan), "apiin/bu", "name", me);
        api(sid, "apiin/bu", "name", crush);
        startAs(me);

        openFavTab();
        waitFor(() -> rows("favLikerController").containsKey(fan));
        assertEquals(1, rows("favLikerController").size());

        ((TabLayout) view("favController", R.id.tabLayout)).getTabAt(1).select();
        waitFor(() -> rows("favLikedController").containsKey(crush));
        assertEquals(1, rows("favLikedController").size());

        // Swiped again while the pages are still on their way: each row shows once.
        startAs(me);
        // The 10 s idles run inside slowly, so the swipes overlap each page's load.
        slowly(() -> {
            openFavTab();
            idle(10000);
            swipe(view("favLikerController", R.id.listView), true);
            ((TabLayout) view("favController", R.id.tabLayout)).getTabAt(1).select();
            idle(10000);
            swipe(view("favLikedController", R.id.listView), true);
        });
        assertEquals(1, rows("favLikerController").size());
        assertEquals(1, rows("favLikedController").size());
        String fan2 = name("fan");
        signup(fan2);
        // A new liker added on the server must reach the liker list after two swipes with false,
        // giving 2 rows.
        api(loginSid(fan2), "apiin/bu", "name", me);
        ListView likers = view("favLikerController", R.id.listView);
        slowly(() -> { swipe(likers, false); idle(10000); swipe(likers, false); });
        assertEquals(2, rows("favLikerController").size());
    }

    @Test
    public void profileFromFavShowsFieldsLikesAndOpensCompose() {
        String me = name("viewer"), other = name("liker");
        // gender 1, sts 0 and city 1 show as Female, Single and Baldwin County below; age and work
        // show as given.
        signup(other, "age", "33", "gender", "1", "sts", "0", "city", "1", "work", "Baker");
        signup(me);
        api(loginSid(other), "apiin/bu", "name", me);
        startAs(me);

        openFavTab();
        waitFor(() -> rows("favLikerController").containsKey(other));
        // other liked me, so the row is under the liker tab.
        click(rows("favLikerController").get(other));
        assertTrue(top() instanceof userController);
        TextView gender = view(R.id.user_gender);
        waitFor(() -> gender.getText().length() > 0);
        assertEquals("Female", gender.getText().toString());
        assertEquals("33", ((TextView) view(R.id.user_age)).getText().toString());
        assertEquals("Single", ((TextView) view(R.id.user_status)).getText().toString());
        assertEquals("Baldwin County", ((TextView) view(R.id.user_county)).getText().toString());
        assertEquals("Baker", ((TextView) ((ViewGroup) view(R.id.user_work)).getChildAt(1)).getText().toString());

        // "Who I liked" is attached but was never shown: liking must not crash on it.
        ImageView heart = view(R.id.btn_like);
        click(heart);
        // Drawables are compared by constant state, which is the same for one resource; the heart
        // turns red at once, before the server shows the like.
        assertSame(activity.getDrawable(R.drawable.ic_heart_red).getConstantState(), heart.getDrawable().getConstantState());
        waitFor(() -> api(loginSid(me), "apiin/by").contains("\"Nam\":\"" + other + "\""));

        click(view(R.id.btn_message));
        assertTrue(top() instanceof composeController);
        // The title capitalises the first letter of the name.
        assertEquals("Messaging " + other.substring(0, 1).toUpperCase() + other.substring(1), title());

        // "Who I liked" shows the liked user once, when its first load is done.
        MainActivity.getRouter().handleBack();
        idle(300);
        ((TabLayout) view("favController", R.id.tabLayout)).getTabAt(1).select();
        ListView liked = view("favLikedController", R.id.listView);
        // Waits until there is more than one row and the last one is not an exLoader, so the first
        // load has finished.
        waitFor(() -> liked.getCount() > 1 && !(liked.getAdapter().getView(liked.getCount() - 1, null, liked) instanceof exLoader));
        assertEquals(Collections.singleton(other), rows("favLikedController").keySet());
    }

    @Test
    public void lockedPrivatePhotoOffersToWriteForAccess() {
        String me = name("peeker"), other = name("shy");
        // Three bytes sent to apiin/dd under other's session; the private count then reads (1).
        upload(signup(other), "apiin/dd", new byte[]{1, 2, 3});
        signup(me);
        startAs(me);

        RouteMgr.RouteUser(view(R.id.pager), other);
        idle(300);
        TextView count = view(R.id.pvt_photo_count);
        waitFor(() -> count.getText().toString().equals("(1)"));
        click(((ViewGroup) view(R.id.thumb_private)).getChildAt(0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Yes on the dialog over the locked photo opens compose.
        click(dialog.findViewById(R.id.btn_yes));
        idle(300);
        assertTrue(top() instanceof composeController);
    }

    @Test
    public void reportFromProfileNeedsTenCharactersThenIsSaved() {
        String me = name("reporter"), other = name("rude");
        signup(other);
        signup(me);
        startAs(me);

        RouteMgr.RouteUser(view(R.id.pager), other);
        idle(300);
        View report = view(R.id.btn_report);
        // The button may lack a listener at first, so the test waits for one.
        waitFor(report::hasOnClickListeners);
        click(report);
        assertTrue(top() instanceof reportController);
        assertTrue(title().startsWith("Report "));

        exEditComp edit = view(R.id.edittext);
        TextView tip = (TextView) ((ViewGroup) edit.getChildAt(1)).getChildAt(0);
        // Pressed empty: the short-words tip shows and the result stays GONE.
        press(view(R.id.btn));
        assertEquals(activity.getString(R.string.tip_short_words), tip.getText().toString());
        TextView result = view(R.id.textNotification);
        assertEquals(View.GONE, result.getVisibility());

        // 22 characters, past the ten the test name asks for; once the report is saved the text
        // box is disabled.
        type(edit, "He keeps sending spam.");
        press(view(R.id.btn));
        waitFor(() -> result.getText().toString().startsWith("Thanks for reporting!"));
        assertFalse(edit.isEnabled());

        // Conductor rebuilds a screen from its args alone: the profile, then its report screen.
        String shown = title();
        // Back pops the report. The profile is then rebuilt from its args alone and pushed, and
        // the same is done to the report screen opened from it, whose title must match.
        MainActivity.getRouter().handleBack();
        MainActivity.getRouter().pushController(RouterTransaction.with(new userController(top().getArgs())));
        idle(300);
        View again = view(R.id.btn_report);
        waitFor(again::hasOnClickListeners);
        click(again);
        // top() is the report opened from the rebuilt profile, so this one carries its args.
        MainActivity.getRouter().pushController(RouterTransaction.with(new reportController(top().getArgs())));
        idle(300);
        assertEquals(shown, title());
    }

    @Test
    public void contactUsFromSettingsIsSaved() {
        String me = name("contact");
        signup(me, "city", "1");
        startAs(me);
        // Robolectric fires the sound spinner's listener twice, so opening Setting plays its sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obrobex.aod/" + R.raw.sound1),
                new ShadowMediaPlayer.MediaInfo(100, 0));

        ((TabLayout) view(R.id.tabLayout)).getTabAt(5).select();
        View settings = view("meController", R.id.btn_setting);
        // The tab is not idled; the test waits for the Setting button's listener instead.
        waitFor(settings::hasOnClickListeners);
        click(settings);
        assertTrue(top() instanceof settingController);
        click(view(R.id.action_feedback));
        assertTrue(top() instanceof reportController);
        assertEquals("Contact Us", title());

        // Over ten characters, enough to be accepted, as in the report test.
        type(view(R.id.edittext), "Please add a dark theme.");
        press(view(R.id.btn));
        TextView result = view(R.id.textNotification);
        waitFor(() -> result.getText().toString().startsWith("Thanks for contacting us!"));
    }
}
