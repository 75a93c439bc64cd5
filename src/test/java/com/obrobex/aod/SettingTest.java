/*
 * Covers the Setting screen reached from Me: logout, account deletion, the notification switch and
 * sound, a declined account deletion after a denied permission, and changing the password. Each
 * test signs a user up with a known Iowa county and calls openSettings, which registers
 * five-second sound media with Robolectric before starting the app as that user. Outcomes are
 * checked on the router, in shared preferences, in the notification file and with a direct login
 * call to the server.
 */
package com.obrobex.aod;

import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.controllers.homeController;
import com.obrobex.aod.controllers.inside.changePasswordController;
import com.obrobex.aod.controllers.inside.cropController;
import com.obrobex.aod.controllers.inside.settingController;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings (logout, delete account, notification switch and sound) and change password. */
public class SettingTest extends AppTest {

    @Test
    public void logoutReturnsHomeAndLeavesNoInsideScreen() {
        String user = name("leaver");
        signupInIowa(user);
        openSettings(user);
        click(view(R.id.action_logout));
        assertTrue(top() instanceof homeController);
        // Logout leaves only home on the back stack, drops insideController, and writes false for
        // auto login, since the default read here is true.
        assertEquals(1, MainActivity.getRouter().getBackstackSize());
        assertNull(MainActivity.getController(MainActivity._appRoot, "insideController"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_auto_login", true));

        // Back on that lone home screen must not finish the activity.
        activity.onBackPressed();
        idle(200);
        assertTrue(top() instanceof homeController);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void deleteAccountRemovesTheUserFromTheServer() {
        String user = name("goner");
        signupInIowa(user);
        openSettings(user);
        click(view(R.id.action_delete_account));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes));
        assertTrue(top() instanceof homeController);
        // Polled until a login with the old password reports the user gone.
        waitFor(() -> api(null, "apiout/aa", "name", user, "psd", "secret1").equals("Login_User_Not_Exist"));
        // The default x proves that an empty name was written, not merely absent.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_username", "x"));
    }

    @Test
    public void notificationSwitchIsSavedAndTheChosenSoundPlays() {
        String user = name("listener");
        signupInIowa(user);
        openSettings(user);
        Switch toggle = view(R.id.notification_switch);
        // Each click waits until the file holds the new value and the switch is enabled again, so
        // the next click reaches an enabled switch.
        waitFor(toggle::isEnabled);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        waitFor(() -> "1".equals(FileMgr.readFile("notification")) && toggle.isEnabled());
        toggle.performClick();
        waitFor(() -> "0".equals(FileMgr.readFile("notification")) && toggle.isEnabled());

        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer made from here on is recorded, and the last one is the sample the
        // spinner played.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Spinner sound = (Spinner) ((ViewGroup) view(R.id.action_notification_sound)).getChildAt(1);
        // Item 2 maps to the name sound2 in preferences and to the R.raw.sound2 resource.
        sound.setSelection(2);
        idle(200);
        assertEquals("sound2", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_notification_sound", ""));
        MediaPlayer played = players.get(players.size() - 1);
        assertEquals(sound(R.raw.sound2), ((ShadowMediaPlayer) Shadow.extract(played)).getDataSource());
        assertTrue(played.isPlaying());
        // 5100 ms is past the 5000 ms length given in openSettings, by which time the player has
        // reached END, the state after release.
        idle(5100);
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(played)).getState());
    }

    @Test
    public void cancelledDeletionJustClosesAfterADeniedPermission() {
        String user = name("denier");
        signupInIowa(user);
        openSettings(user);
        activity.onBackPressed();
        idle(300);
        ViewGroup strip = view("meController", R.id.thumb_public);
        // With no photos the strip holds one child, and it opens cropController rather than a
        // viewer.
        waitFor(() -> strip.getChildCount() == 1);
        click(strip.getChildAt(0));
        waitFor(() -> top() instanceof cropController);
        // Request code 10001 with both permissions denied, the permission names left null; the
        // dialog this raises is closed with no.
        top().onRequestPermissionsResult(10001, new String[2], new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no));
        click(view("meController", R.id.btn_setting));
        waitFor(() -> top() instanceof settingController);
        click(view(R.id.action_delete_account));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no));
        assertTrue(top() instanceof settingController);
    }

    @Test
    public void changePasswordRejectsAWrongOldOneThenChangesIt() {
        String user = name("rekeyer");
        signupInIowa(user);
        openSettings(user);
        click(view(R.id.action_change_password));
        assertTrue(top() instanceof changePasswordController);

        // Old password wrong, new and repeat equal, so only the old one can cause the refusal.
        type(view(R.id.edit1), "wrong12");
        type(view(R.id.edit2), "newpass1");
        type(view(R.id.edit3), "newpass1");
        press(view(R.id.btn));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Your old password does not match with the one of your account.",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // Only the old field changes; edit2 and edit3 keep newpass1.
        type(view(R.id.edit1), "secret1");
        press(view(R.id.btn));
        ViewGroup root = (ViewGroup) top().getView();
        // Child 2 of the screen's root turns visible on success, and the server then accepts
        // newpass1.
        waitFor(() -> root.getChildAt(2).getVisibility() == android.view.View.VISIBLE);
        assertEquals("Login_Success", api(null, "apiout/aa", "name", user, "psd", "newpass1"));
    }

    /** Me needs a known location, as every sign-up through the app gives. */
    private static void signupInIowa(String user) {
        signup(user, "city", ResourceMgr.getIndexByStateCounty("Iowa", "Polk County").County);
    }

    private static DataSource sound(int id) {
        // Resource URI built from the app's package and the raw id, the form ShadowMediaPlayer
        // matches data sources on.
        return DataSource.toDataSource("android.resource://com.obrobex.aod/" + id);
    }

    /** Opens Setting from Me; the sounds are made playable first. */
    private void openSettings(String user) {
        // MediaInfo gives a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(sound(R.raw.sound1), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.addMediaInfo(sound(R.raw.sound2), new ShadowMediaPlayer.MediaInfo(5000, 0));
        startAs(user);
        ((TabLayout) view(R.id.tabLayout)).getTabAt(5).select();
        idle(500);
        click(view("meController", R.id.btn_setting));
        waitFor(() -> top() instanceof settingController);
    }
}
