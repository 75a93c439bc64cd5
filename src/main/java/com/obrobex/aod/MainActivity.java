/*
 * Hosts the app's one screen: a Conductor router on the app_root view with a homeController root,
 * plus a registry of live controllers keyed by strings. Static helpers find this activity by
 * casting a view's context, so views reach the router and registry directly. Back presses pop the
 * router stack until only the root is left, then ask the registered insideController to step back,
 * sending the task to the background when it can't.
 */
package com.obrobex.aod;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.controllers.homeController;
import com.obrobex.aod.controllers.insideController;
import com.bluelinelabs.conductor.Conductor;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.google.firebase.FirebaseApp;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MainActivity extends Activity {

    /**
     * Static so getRouter() without a view can find the activity; null until onCreate runs.
     */
    public static ViewGroup _appRoot;
    private Router _rootRouter;

    /**
     * Keys are whatever the caller passes; the static addController uses Class.toString(), and
     * every lookup or removal matches by substring.
     */
    private Map<String, baseController> _controllers = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setStatusBarColor(getResources().getColor(R.color.action900, null));
        _appRoot = findViewById(R.id.app_root);

        // Later java.net connections in the process store and resend cookies through this
        // in-memory manager, so cookies last only as long as the process.
        CookieHandler.setDefault(new CookieManager());

        exApplication.Server_Url_Root = System.getProperty("aod.server", "http://server.example/");
        FirebaseApp.initializeApp(this);

        if (_rootRouter == null) {
            _rootRouter = Conductor.attachRouter(this, _appRoot, savedInstanceState);
            _rootRouter.setRoot(RouterTransaction.with(new homeController()));
        }
    }

    @Override
    public void onBackPressed() {
        if (_rootRouter.getBackstackSize() > 1) {
            _rootRouter.popCurrentController();
        } else {
            // Only the root is left here. If no such key is registered the press does nothing;
            // moveBack returning false means there is nothing to go back to, so the task moves to
            // the background instead of finishing.
            for(String key : _controllers.keySet()) {
                // Keys come from Class.toString(), such as "class
                // com.obrobex.aod.controllers.insideController", so only a substring match
                // finds them.
                if (key.contains("insideController")) {
                    if (!((insideController) _controllers.get(key)).moveBack()) {
                        moveTaskToBack(true);
                    }
                }
            }
        }
    }

    //region Router

    public static Router getRouter() {
        return getRouter(_appRoot);
    }

    public static Router getRouter(View view) {
        // The cast needs the view's context to be this activity itself; a wrapped context throws
        // ClassCastException.
        MainActivity activity = (MainActivity) view.getContext();
        return activity._rootRouter;
    }

    public static ViewGroup getRootView(View view) {
        MainActivity activity = (MainActivity) view.getContext();
        return _appRoot;
    }

    //endregion

    //region Controller
    public void addController(String className, baseController controller) {
        _controllers.put(className, controller);
    }

    /**
     * Removes every key containing the trimmed text, e.g. "Controller" would clear all
     * class-string keys; the iterator's remove avoids ConcurrentModificationException.
     */
    public void removeController(String baseClass) {
        String baseClassTrimmed = baseClass.trim();
        for(Iterator<String> it = _controllers.keySet().iterator(); it.hasNext();) {
            if (it.next().contains(baseClassTrimmed)) {
                it.remove();
            }
        }
    }

    public static void addController(View view, baseController controller) {
        MainActivity activity = (MainActivity) view.getContext();
        activity._controllers.put(controller.getClass().toString(), controller);
    }

    public static void removeController(View view, String baseClass) {
        MainActivity activity = (MainActivity) view.getContext();
        activity.removeController(baseClass);
    }

    public static baseController getController(View view, String baseClass) {
        // It returns the first matching key in HashMap order, which is unspecified when several
        // keys match, and returns null when none match.
        String baseClassTrimmed = baseClass.trim();
        MainActivity activity = (MainActivity) view.getContext();
        for(String key : activity._controllers.keySet()) {
            if (key.contains(baseClassTrimmed)) {
                return activity._controllers.get(key);
            }
        }
        return null;
    }
    //endregion

    //region Logout
    public static void logoutUser(View view) {
        Router router = getRouter(view);
        if (router == null) {
            System.exit(0);
        } else {
            router.setRoot(RouterTransaction.with(new homeController()));
        }
    }
    //endregion
}
