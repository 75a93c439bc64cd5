/*
 * Base for the UI tests: a shared stub server, a fresh MainActivity per start(), and helpers that
 * reach views through the Conductor router's top controller. Direct HTTP calls prepare users on
 * the server. Time is driven by hand: idle() advances the main looper in 20 ms steps, and
 * waitFor() alternates looper steps with real sleeps so Volley's network threads can reply. The
 * server helpers keep their own cookies, separate from the app's.
 */
package com.obrobex.aod;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.templates.tSimpProfile;
import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app under Robolectric against the stub server, as a user would drive it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppTest.TestApp.class)
public abstract class AppTest {

    /** exApplication, with Picasso's once-per-process singleton cleared and the last test's request queue stopped for each test's new app. */
    public static class TestApp extends exApplication {
        @Override
        public void onCreate() {
            // The queue is a static of exApplication, so the previous test's queue is still there;
            // stopping it keeps its threads from delivering into the new app.
            if (Request_Queue != null) Request_Queue.stop();
            try {
                Field singleton = Picasso.class.getDeclaredField("singleton");
                singleton.setAccessible(true);
                singleton.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
            // Cleared before super.onCreate, so any Picasso setup in it sees an empty singleton.
            super.onCreate();
        }
    }

    /**
     * Started once, lazily, and shared by every test in the JVM; it is never stopped here.
     */
    private static StubServer server;
    private static final HttpClient HTTP = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private static int count;
    protected MainActivity activity;

    @Before
    public void startServer() {
        synchronized (AppTest.class) {
            if (server == null) server = StubServer.start(0);
        }
        // Set for each test, before any start(), so the app points at this server.
        System.setProperty("aod.server", "http://127.0.0.1:" + server.port() + "/");
    }

    /** A new valid user name. */
    protected static String name(String prefix) {
        // Example: prefix "auto", time part 12345 and count 7 give "auto_123457"; the counter
        // keeps names apart within a run.
        return prefix + "_" + (System.currentTimeMillis() % 100000) + (count++);
    }

    //region App

    protected MainActivity start() {
        // setup() takes the activity through create, start and resume; the idle lets its first
        // layout and posted work run.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(200);
        return activity;
    }

    /** Saves the user for auto-login, then starts the app and waits for the inside tabs. */
    protected MainActivity startAs(String user) {
        // commit() writes synchronously, so the values are in place before the activity reads
        // them.
        android.preference.PreferenceManager.getDefaultSharedPreferences(exApplication.App_Context).edit()
                .putString("pref_username", user).putString("pref_password", "secret1")
                .putBoolean("pref_auto_login", true).commit();
        start();
        waitFor(() -> top() instanceof com.obrobex.aod.controllers.insideController);
        idle(300);
        return activity;
    }

    protected void idle(long ms) {
        // Runs in 20 ms steps, rounding up: idle(30) advances 40 ms.
        for (long t = 0; t < ms; t += 20) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper while the network works, until the condition holds (10 s at most). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) break;
            // The timeout is in real time and is checked only after the condition fails, so a
            // condition met on the last step still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The real sleep gives network threads time, since the looper steps take almost
                // none.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle(100);
    }

    protected Controller top() {
        List<RouterTransaction> stack = MainActivity.getRouter().getBackstack();
        // The last backstack entry is the controller on screen.
        return stack.get(stack.size() - 1).controller();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) top().getView().findViewById(id);
    }

    /** The view of a registered controller (the inside tabs' pages), by class name. */
    @SuppressWarnings("unchecked")
    protected <T extends View> T view(String controller, int id) {
        // Looked up from _appRoot by class name, so pages that are not on top, such as the inside
        // tabs, can still be reached.
        baseController c = MainActivity.getController(MainActivity._appRoot, controller);
        return (T) c.getView().findViewById(id);
    }

    /** The user rows (tSimpProfile) a registered page's list shows, by the shown name lower-cased; each name once. */
    protected Map<String, View> rows(String controller) {
        ListView list = view(controller, R.id.listView);
        ListAdapter adapter = list.getAdapter();
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with no convert view builds a new row each time, so this works for rows that
            // are not on screen.
            View row = adapter.getView(i, null, list);
            if (row instanceof tSimpProfile)
                assertNull("shown twice", rows.put(((TextView) row.findViewById(R.id.user_name)).getText().toString().toLowerCase(), row));
        }
        return rows;
    }

    protected void click(View v) {
        // performClick is true only when a click listener ran, so clicking a view without one
        // fails the test.
        assertTrue(v.performClick());
        idle(100);
    }

    /** Presses an exButtonComp once its button shows again: the button is child 1. */
    protected void press(View buttonComp) {
        View button = ((android.view.ViewGroup) buttonComp).getChildAt(1);
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        click(button);
    }

    protected void type(View edit, String text) {
        // Both paths replace the text directly; neither sends the key events that typing would.
        if (edit instanceof exEditComp) ((exEditComp) edit).setText(text);
        else ((EditText) edit).setText(text);
    }

    /** Swipes a list as a finger would: up to load below, down to load above (starting below the first row, which takes a touch that starts on it). */
    protected void swipe(View list, boolean up) {
        long t = SystemClock.uptimeMillis();
        // Up moves the finger from y 300 to 50, down from 300 to 420, both at x 100.
        int[] ys = up ? new int[]{300, 280, 200, 120, 50} : new int[]{300, 320, 350, 380, 420};
        // Events are 10 ms apart: the first is a down, the last an up, and the rest are moves.
        for (int i = 0; i < ys.length; i++)
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
    }

    /** Runs the steps while the app's requests go unanswered, as on a slow network; then waits until all are answered. */
    protected void slowly(Runnable steps) {
        // With the queue stopped, requests made by the steps wait in it instead of being sent.
        exApplication.Request_Queue.stop();
        steps.run();
        exApplication.Request_Queue.start();
        // cancelAll's filter visits every unfinished request: here it counts them and cancels none
        int[] open = new int[1];
        waitFor(() -> {
            // The count restarts at zero on each check, and the wait ends when no request is left.
            open[0] = 0;
            exApplication.Request_Queue.cancelAll(r -> ++open[0] < 0);
            return open[0] == 0;
        });
    }

    //endregion

    //region Server

    /** Signs a user up on the server with password "secret1" and returns the session cookie. */
    protected static String signup(String user, String... profile) {
        String[] kv = new String[profile.length + 4];
        // The fixed name and psd come first, then the extra profile pairs: for example ("city",
        // "1") adds city=1.
        kv[0] = "name"; kv[1] = user; kv[2] = "psd"; kv[3] = "secret1";
        System.arraycopy(profile, 0, kv, 4, profile.length);
        // Index 1 of post's result is the session cookie from the signup reply.
        return post(null, "apiout/ab", kv)[1];
    }

    /** Logs a user in on the server and returns the session cookie. */
    protected static String loginSid(String user) {
        return post(null, "apiout/aa", "name", user, "psd", "secret1")[1];
    }

    /** Calls the server outside the app (its own cookie, not the app's); returns the reply. */
    protected static String api(String sid, String path, String... kv) {
        return post(sid, path, kv)[0];
    }

    /** Uploads a photo as the app does (multipart part "avatar") outside the app; returns the reply. */
    protected static String upload(String sid, String path, byte[] photo, String... kv) {
        return post(sid, path, photo, kv)[0];
    }

    private static String[] post(String sid, String path, String... kv) {
        return post(sid, path, null, kv);
    }

    private static String[] post(String sid, String path, byte[] photo, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            String part = "--aodtest\r\nContent-Disposition: form-data; name=\"";
            // Pairs are read two at a time, so kv needs an even length. With no photo they are
            // URL-encoded with & between pairs; otherwise each becomes its own text part.
            for (int i = 0; i < kv.length; i += 2)
                if (photo == null) body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
                else body.append(part).append(kv[i]).append("\"\r\n\r\n").append(kv[i + 1]).append("\r\n");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            if (photo != null) {
                // The photo part always comes last, named avatar, with the closing boundary after
                // it.
                out.write((part + "avatar\"; filename=\"photo.webp\"\r\n\r\n").getBytes("UTF-8"));
                out.write(photo);
                out.write("\r\n--aodtest--\r\n".getBytes("UTF-8"));
            }
            // HttpClient, not HttpURLConnection: it keeps off the app's CookieHandler, which the app's network threads use meanwhile
            HttpRequest.Builder req = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.port() + "/" + path))
                    .header("Content-Type", photo == null ? "application/x-www-form-urlencoded" : "multipart/form-data; boundary=aodtest")
                    .POST(HttpRequest.BodyPublishers.ofByteArray(out.toByteArray()));
            // With no sid, the request carries no cookie.
            if (sid != null) req.header("Cookie", "sid=" + sid);
            HttpResponse<String> reply = HTTP.send(req.build(), HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
            String cookie = reply.headers().firstValue("Set-Cookie").orElse(null);
            // Example: "sid=abc; Path=/" gives "abc", the text between the four-character prefix
            // and the first ';'. With no Set-Cookie header, the given sid is kept.
            String newSid = cookie == null ? sid : cookie.substring(4, cookie.indexOf(';'));
            return new String[]{reply.body(), newSid};
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //endregion
}
