/*
 * Turns a failed network request into a message for the user, and sends requests whose outcome is
 * never read. Each error handler checks whether the device has a connected active network. If it
 * has, the handler shows a please-try-again message; if not, it asks the user to turn on a
 * connection. The message appears as a snackbar when a view is given and as a toast when a context
 * is given. Requests that need no response go onto the shared application queue with listeners
 * that do nothing.
 */
package com.obrobex.aod.Managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.aod.R;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exSnackBar;
import com.obrobex.aod.extensions.exStringRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class WebMgr
{
    /**
     * Shown only when there is no connected active network; every other failure gets Try_Again.
     */
    private static final String Network_Disconnected = "No Internet connection detected on your mobile device. Please turn on your WIFI or cellular data connection.";
    private static final String Try_Again = "We are having some difficulities in processing your request. Please try again.";

    // region Public Methods
    public static void handleVolleyError(View view, VolleyError error)
    {
        // view is required
        if (!(view instanceof ViewGroup))
        {
            return;
        }

        // Delegates with the default black alert layout; the check above already proves the cast.
        handleVolleyError((ViewGroup) view, error, R.layout.snackbar_alert_black);
    }

    public static void handleVolleyError(View view, VolleyError error, int layout)
    {
        // view is required
        if (!(view instanceof ViewGroup))
        {
            return;
        }

        ViewGroup container = (ViewGroup) view;

        // Connectivity is read from the container's context, and the VolleyError is never
        // consulted, so a connected device always gets Try_Again.
        ConnectivityManager cm = (ConnectivityManager) container.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        boolean isConnected = netInfo != null && netInfo.isConnected();

        String msg = isConnected ? Try_Again : Network_Disconnected;
        exSnackBar.CreateAlert(container, msg, layout);
    }

    public static void handleVolleyError(Context context, VolleyError error)
    {
        // Uses the same connected test as the view overloads, but shows the message as a toast
        // instead of a snackbar.
        boolean isConnected = isNetworkConnected(context);
        String msg = isConnected ? Try_Again : Network_Disconnected;
        UtilMgr.showToast(msg);
    }

    public static void createRequestForNoResponse(Map<String, String> params, String url)
    {
        // The app's one queue, made on the application context, so the request holds no Activity.
        RequestQueue queue = exApplication.Request_Queue;

        exStringRequest request = new exStringRequest(url, params, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // no need to handle this
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // no need to handle this
            }
        });

        // Both listeners are empty, so the response and any failure are dropped silently.
        queue.add(request);
    }
    // endregion

    // region Private Methods
    private static boolean isNetworkConnected(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        return netInfo != null && netInfo.isConnected();
    }
    // endregion
}
