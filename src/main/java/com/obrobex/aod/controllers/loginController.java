/*
 * Runs the manual login screen: it prefills saved credentials, validates input locally, posts the
 * name and password to the server and reacts to the returned status string. The view is inflated
 * once and retained across detach, so listeners and field references are set up a single time in
 * onCreateView. On success it records the username globally, saves the credentials according to
 * the checkbox, and replaces the router root with insideController. On failure it stops the button
 * spinner in an error state and may show a message in the error_result view.
 */
package com.obrobex.aod.controllers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.ValidatorMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.attributes.PrefAttrs;
import com.obrobex.aod.attributes.ResponseAttrs;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.extensions.exStringRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

import java.util.HashMap;
import java.util.Map;

public class loginController extends Controller
{
    private ViewGroup _rootView;

    private exEditComp _nameView;
    private exEditComp _psdView;

    private exButtonComp _btn;

    public loginController()
    {
        // RETAIN_DETACH keeps the inflated view while the controller is detached. This is why
        // onCreateView can reuse _rootView and why typed text survives a push to sign-up and back.
        setRetainViewMode(RetainViewMode.RETAIN_DETACH);
    }

    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        // Setup happens inside this null check, so listeners are added only once even if
        // onCreateView runs again.
        if(_rootView == null)
        {
            _rootView = (ViewGroup)inflater.inflate(R.layout.controller_login, container, false);
            _rootView.findViewById(R.id.text_signup).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    getRouter().pushController(RouterTransaction.with(new signupController())
                            .pushChangeHandler(new HorizontalChangeHandler())
                            .popChangeHandler(new HorizontalChangeHandler()));
                }
            });

            ((exHeader)_rootView.getChildAt(0)).setTitle("Login");
            _nameView = _rootView.findViewById(R.id.edit_username);
            _psdView = _rootView.findViewById(R.id.edit_password);
            _btn = _rootView.findViewById(R.id.btn);

            //if previous login information is available, let them populate them to let user ready to login(not login for them)
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_rootView.getContext());
            String savedUsername = prefs.getString(PrefAttrs.Pref_Username, "");
            String savedPassword = prefs.getString(PrefAttrs.Pref_Password, "");

            // Both values must be present. After a login with the checkbox off, the password is
            // saved empty, so both fields stay blank.
            if(!TextUtils.isEmpty(savedUsername) && !TextUtils.isEmpty(savedPassword))
            {
                _nameView.setText(savedUsername);
                _psdView.setText(savedPassword);
            }

            _btn.addOnButtonClick(new exButtonComp.iOnButtonClick()
            {
                @Override
                public void onButtonClick(exButtonComp sender)
                {
                    UtilMgr.hideSoftKeyboard(sender, true);
                    login();
                }
            });
        }

        return _rootView;
    }

    private void login()
    {
        // While the button spins, a request is in flight, so repeated taps are ignored instead of
        // sending duplicate logins.
        if(_btn.isRotating())
            return;

        // Clears any earlier server message before the new attempt.
        showLoginError("");

        // The name is lower-cased before validation and sending, so it is also saved and stored in
        // exApplication.Username in lower case. The password is sent exactly as typed.
        final String _name = _nameView.getText().toLowerCase();
        final String _psd = _psdView.getText();

        // Validation stops at the first bad field, so a password error shows only once the
        // username passes.
        if(!ValidatorMgr.ValidateUser(_name))
        {
            _nameView.setError(_rootView.getContext().getString(R.string.hint_username));
            return;
        }
        else
            _nameView.setError("");

        if(!ValidatorMgr.ValidatePassword(_psd))
        {
            _psdView.setError(_rootView.getContext().getString(R.string.hint_password));
            return;
        }
        else
            _psdView.setError("");

        // The spinner starts only after the local checks pass. Every response branch and the error
        // listener stop it, which lets isRotating admit the next login().
        _btn.startRotation();
        Map<String, String> params = new HashMap<>();
        params.put("name", _name);
        params.put("psd", _psd);

        RequestQueue queue = exApplication.Request_Queue;
        exStringRequest ar = new exStringRequest("apiout/aa", params, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                switch (response)
                {
                    case ResponseAttrs.Login_Success:
                    {
                        _btn.stopOKRotation();
                        // The checkbox decides both whether the password is kept and whether
                        // homeController logs in automatically next time.
                        CheckBox checkBox = _rootView.findViewById(R.id.chk);
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_rootView.getContext()).edit();
                        // The password is kept only when the user asks to be remembered.
                        editor.putString(PrefAttrs.Pref_Password, checkBox.isChecked() ? _psd : "");
                        // The username is saved whether or not the checkbox is checked.
                        editor.putString(PrefAttrs.Pref_Username, _name);
                        editor.putBoolean(PrefAttrs.Pref_Auto_Login, checkBox.isChecked());
                        // commit writes synchronously, so the preferences are stored before the
                        // root is replaced.
                        editor.commit();

                        exApplication.Username = _name;
                        getRouter().setRoot(RouterTransaction.with(new insideController())
                                .pushChangeHandler(new HorizontalChangeHandler())
                                .popChangeHandler(new HorizontalChangeHandler()));
                        break;
                    } case ResponseAttrs.Action_Response_True: {
                    // A "true" reply logs in without touching preferences, so the saved
                    // credentials and the auto-login flag stay as they were.
                    _btn.stopOKRotation();
                    exApplication.Username = _name;
                    getRouter().setRoot(RouterTransaction.with(new insideController())
                            .pushChangeHandler(new HorizontalChangeHandler())
                            .popChangeHandler(new HorizontalChangeHandler()));
                    break;
                } case ResponseAttrs.Parameter_Invalid_Or_Empty:
                {
                    _btn.stopErrorRotation();
                    showLoginError("Invalid username/password.");
                    break;
                } case ResponseAttrs.Login_On_Hold :
                {
                    _btn.stopErrorRotation();
                    showLoginError("Your account is on hold for security reasons.");
                    break;
                } case ResponseAttrs.Login_User_Not_Exist :
                {
                    _btn.stopErrorRotation();
                    // Echoes the lower-cased name; for example, typing User1 shows "The user user1
                    // does not exist."
                    showLoginError("The user " + _name + " does not exist.");
                    break;
                } case ResponseAttrs.Login_Invalid_Password_Username :
                {
                    _btn.stopErrorRotation();
                    showLoginError("The passowrd/username is incorrect. Do you forget them?");
                    break;
                } default :
                {
                    // Unknown status strings end the spinner in the error state without any
                    // message.
                    _btn.stopErrorRotation();
                    break;
                }
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                _btn.stopErrorRotation();
                // Transport failures go to WebMgr instead of the error_result text.
                WebMgr.handleVolleyError(_rootView, error);
            }
        });
        queue.add(ar);
    }

    private void showLoginError(String msg)
    {
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the view;
        // login() relies on this to clear old messages.
        TextView errorView = _rootView.findViewById(R.id.error_result);
        if(TextUtils.isEmpty(msg))
            errorView.setVisibility(View.GONE);
        else
        {
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(msg);
        }
    }
}
