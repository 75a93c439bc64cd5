package com.obrobex.aod;

import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.google.firebase.database.FirebaseDatabase;
import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.objects.oChatIndexed;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 12: the chat room on the Firebase stand-in. */
public class ChatTest extends AppTest {

    @Test
    public void postedMessagesShowAreSavedAndStillArriveAfterRestart() {
        String user = name("chatter");
        signup(user);
        openChat(user);
        for (int i = 1; i <= 4; i++) {
            String msg = user + " #" + i;
            post(msg);
            assertNull(msg, ((EditText) view("chatController", R.id.edit)).getError());
            waitFor(() -> shows(msg));
        }
        post(user + " #4");
        assertNotNull(((EditText) view("chatController", R.id.edit)).getError());
        waitFor(() -> FileMgr.readChatHistory().contains(user + " #4"));

        // A later start (a new process) shows the saved history first, and new messages still arrive.
        openChat(user);
        assertTrue(shows(user + " #4"));
        post(user + " #5");
        waitFor(() -> shows(user + " #5"));
    }

    /** Starts the app as a new process would: no chat listener of an earlier process is left. */
    private void openChat(String user) {
        try {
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
