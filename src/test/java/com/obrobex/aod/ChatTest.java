/*
 * Tests the chat tab end to end. Messages posted through the chat controller must appear in its
 * list, be written to the chat history file, and still arrive after a restart or after logging out
 * and back in. openChat clears FirebaseDatabase's listener list, so each start behaves like a new
 * process.
 */
package com.obrobex.aod;

import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;
import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.controllers.inside.settingController;
import com.obrobex.aod.controllers.insideController;
import com.obrobex.aod.objects.oChatIndexed;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The chat room on the Firebase stand-in. */
public class ChatTest extends AppTest {

    @Test
    public void postedMessagesShowAreSavedAndStillArriveAfterRestart() {
        String user = name("chatter");
        signup(user);
        openChat(user);
        for (int i = 1; i <= 4; i++) {
            String msg = user + " #" + i;
            post(msg);
            // No error on the field means the post was accepted.
            assertNull(msg, ((EditText) view("chatController", R.id.edit)).getError());
            waitFor(() -> shows(msg));
        }
        // Posting the same text as the previous message is refused with an error on the field.
        post(user + " #4");
        assertNotNull(((EditText) view("chatController", R.id.edit)).getError());
        // Polled until the history file holds the last message.
        waitFor(() -> FileMgr.readChatHistory().contains(user + " #4"));

        // A later start (a new process) shows the saved history first, and new messages still arrive.
        openChat(user);
        // Checked at once, without waiting: the saved history is shown on opening.
        assertTrue(shows(user + " #4"));
        post(user + " #5");
        waitFor(() -> shows(user + " #5"));
    }

    @Test
    public void afterLogoutAndLoginNewMessagesStillShow() {
        String user = name("returner");
        // The extra profile pair city=1 is sent with the signup.
        signup(user, "city", "1");
        openChat(user);
        post(user + " before");
        waitFor(() -> shows(user + " before"));

        // Log out from Settings and in again: the first chat screen is gone and must not take the new messages.
        for (int sound : new int[]{R.raw.sound1, R.raw.sound2})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.obrobex.aod/" + sound), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ((TabLayout) view(R.id.tabLayout)).getTabAt(5).select();
        idle(500);
        click(view("meController", R.id.btn_setting));
        waitFor(() -> top() instanceof settingController);
        click(view(R.id.action_logout));
        click(view(R.id.txt_login));
        type(view(R.id.edit_username), user);
        type(view(R.id.edit_password), "secret1");
        // Logging out leaves the home screen, from which login is opened as a user would.
        press(view(R.id.btn));
        waitFor(() -> top() instanceof insideController);
        ((TabLayout) view(R.id.tabLayout)).getTabAt(4).select();
        idle(500);
        post(user + " after");
        waitFor(() -> shows(user + " after"));
    }

    /** Starts the app as a new process would: no chat listener of an earlier process is left. */
    private void openChat(String user) {
        try {
            // _listenings is a private field reached by reflection; clearing it drops listeners
            // left over from the earlier start.
            Field listenings = FirebaseDatabase.class.getDeclaredField("_listenings");
            listenings.setAccessible(true);
            ((List<?>) listenings.get(FirebaseDatabase.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        startAs(user);
        ((TabLayout) view(R.id.tabLayout)).getTabAt(4).select();
        idle(500);
    }

    private void post(String msg) {
        type(view("chatController", R.id.edit), msg);
        press(view("chatController", R.id.btn));
    }

    /** Whether the chat list, as the ListView was told of it, holds the message. */
    private boolean shows(String msg) {
        ListView list = view("chatController", R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof oChatIndexed && msg.equals(((oChatIndexed) row).getM())) return true;
        }
        return false;
    }
}
