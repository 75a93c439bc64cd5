/*
 * Shows the landing screen with sign-up and login entries and, when auto-login is saved, logs in
 * silently before revealing them. onCreateView inflates the layout once and reuses it. onAttach
 * wires the listeners and starts the login on the first attach only, using a null _actionBox as
 * the signal. A loader covers the action box until the saved-credential check fails or there is
 * nothing to try; on success the router root is replaced with insideController. Every attach also
 * schedules a slow back-and-forth pan of the background image, and onDetach cancels it.
 */
package com.obrobex.aod.controllers;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.obrobex.aod.Managers.ViewMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.attributes.PrefAttrs;
import com.obrobex.aod.attributes.ResponseAttrs;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exStringRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

import java.util.HashMap;
import java.util.Map;

public class homeController extends Controller
{
    /**
     * Inflated once and kept for the life of the controller, so the listeners and fields set on it
     * stay valid across attaches.
     */
    private View _rootView;
    private ViewGroup _actionBox;
    /**
     * Built on the first delayed run after each attach and set back to null on detach, so the pan
     * range is measured again each time.
     */
    private ObjectAnimator _animation;
    private ImageView _bgImage;
    private HorizontalScrollView _scroller;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        if(_rootView == null)
            _rootView = inflater.inflate(R.layout.controller_home, container, false);
        return _rootView;
    }

    @Override
    public void onAttach(@NonNull View view)
    {
        super.onAttach(view);

        // _actionBox doubles as a first-attach flag: this setup, including the auto-login request,
        // runs only once per controller instance.
        if(_actionBox == null)
        {
            _actionBox = _rootView.findViewById(R.id.box);
            // The loader stays visible until a branch below hides it, so every auto-login path
            // must end by calling this with false.
            ViewMgr.showLoaderInCenter(_actionBox, true);

            _rootView.findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Pushing keeps home on the back stack, so Back returns here from sign-up or
                    // login.
                    getRouter().pushController(RouterTransaction.with(new signupController())
                                .pushChangeHandler(new HorizontalChangeHandler())
                                .popChangeHandler(new HorizontalChangeHandler()));
                }
            });
            _rootView.findViewById(R.id.txt_login).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getRouter().pushController(RouterTransaction.with(new loginController())
                            .pushChangeHandler(new HorizontalChangeHandler())
                            .popChangeHandler(new HorizontalChangeHandler()));
                }
            });

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_rootView.getContext());
            // Auto-login needs the flag plus a non-empty saved name and password. loginController
            // saves the flag and the password only when its checkbox is checked, so an empty
            // password here means there is nothing to try.
            if(prefs.getBoolean(PrefAttrs.Pref_Auto_Login, false))
            {
                final String _name = prefs.getString(PrefAttrs.Pref_Username, "");
                final String _psd = prefs.getString(PrefAttrs.Pref_Password, "");

                if(TextUtils.isEmpty(_name) || TextUtils.isEmpty(_psd))
                    ViewMgr.showLoaderInCenter(_actionBox, false);
                else
                {
                    // Uses the same endpoint and the same name and psd parameters as
                    // loginController, so the server answers with the same status strings.
                    Map<String, String> params = new HashMap<>();
                    params.put("name", _name);
                    params.put("psd", _psd);

                    RequestQueue queue = exApplication.Request_Queue;
                    exStringRequest ar = new exStringRequest("apiout/aa", params, new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            // Either success string leads inside. Any other reply, such as
                            // Login_On_Hold, just hides the loader and leaves the buttons usable,
                            // with no message.
                            switch (response)
                            {
                                case ResponseAttrs.Login_Success:
                                case ResponseAttrs.Action_Response_True: {
                                    // Set before the root is replaced, because insideController
                                    // checks Username when it attaches and otherwise makes login
                                    // the root.
                                    exApplication.Username = _name;

                                    // setRoot drops home from the back stack, so Back from inside
                                    // does not return here.
                                    getRouter().setRoot(RouterTransaction.with(new insideController())
                                            .pushChangeHandler(new FadeChangeHandler())
                                            .popChangeHandler(new FadeChangeHandler()));

                                    break;
                                }
                                default:
                                {
                                    ViewMgr.showLoaderInCenter(_actionBox, false);
                                    break;
                                }
                            }
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            // Network failures are silent here; the user simply falls back to the
                            // manual buttons.
                            ViewMgr.showLoaderInCenter(_actionBox, false);
                        }
                    });

                    queue.add(ar);
                }
            }
            else
                ViewMgr.showLoaderInCenter(_actionBox, false);

            _bgImage = _rootView.findViewById(R.id.img_bg);
            _scroller = _rootView.findViewById(R.id.scroller);
            // Consuming every touch stops the user from scrolling the background, so only the
            // animator moves it.
            _scroller.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    return true;
                }
            });
        }
        // The one-second delay gives layout time to measure _bgImage and _rootView, whose widths
        // set the pan range.
        _rootView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Detached within the second: no animation now; the next attach posts again.
                if(!isAttached())
                    return;
                if(_animation == null)
                {
                    // Pans from 0 to the overflow width. For example, a 2400 px image in a 1080 px
                    // view scrolls through 1320 px.
                    _animation = ObjectAnimator.ofInt(_scroller, "scrollX",
                            0, _bgImage.getWidth() - _rootView.getWidth());
                }

                // Each sweep lasts 40 s at constant speed and reverses forever, so one full trip
                // out and back takes 80 s.
                _animation.setDuration(40000);
                _animation.setRepeatCount(ValueAnimator.INFINITE);
                _animation.setRepeatMode(ValueAnimator.REVERSE);
                _animation.setInterpolator(new LinearInterpolator());
                _animation.start();
            }
        }, 1000);
    } // end onAttach()

    @Override
    protected void onDetach(View view)
    {
        super.onDetach(view);

        if(_animation != null)
        {
            // Cancelling stops the infinite animator from driving a detached view. Nulling it
            // makes the next attach build a fresh one.
            _animation.cancel();
            _animation = null;
        }
    }
}
