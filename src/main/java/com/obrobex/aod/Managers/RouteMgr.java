/*
 * Navigates through the activity's Conductor router. Each route first pops back to the root
 * controller, then pushes a user or compose screen with horizontal transitions for both push and
 * pop, so the stack ends up as the root plus that one screen.
 */
package com.obrobex.aod.Managers;

import android.view.View;

import com.obrobex.aod.MainActivity;
import com.obrobex.aod.controllers.inside.composeController;
import com.obrobex.aod.controllers.inside.userController;
import com.obrobex.aod.objects.oMsg;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

public class RouteMgr {

    public static void RouteUser(View view, String clicked_user) {
        MainActivity.getRouter(view).popToRoot();
        MainActivity.getRouter(view).pushController(
                RouterTransaction.with(new userController(clicked_user))
                        .pushChangeHandler(new HorizontalChangeHandler())
                        .popChangeHandler(new HorizontalChangeHandler()));
    }

    /**
     * _reci, msg and _reply pass straight to composeController; nothing is checked here.
     */
    public static void RouteCompose(View view, String _reci,
                                    oMsg msg, boolean _reply) {
        MainActivity.getRouter(view).popToRoot();
        MainActivity.getRouter(view).pushController(
                RouterTransaction.with(new composeController(_reci, msg,_reply))
                        .pushChangeHandler(new HorizontalChangeHandler())
                        .popChangeHandler(new HorizontalChangeHandler()));
    }

}
