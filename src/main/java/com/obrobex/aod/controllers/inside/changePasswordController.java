/*
 * A change-password screen that reads the old password and two copies of the new one, validates
 * them locally, and posts them through the shared Volley queue. The button's rotation doubles as a
 * busy flag: change() does nothing while the button spins, and every exit path stops the rotation.
 * A server reply of "true" hides child 1 of the root layout and shows child 2. The replies "false"
 * and "Password_Unmatch" show snack-bar alerts instead.
 */
package com.obrobex.aod.controllers.inside;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.Managers.ValidatorMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.extensions.exSnackBar;
import com.obrobex.aod.extensions.exStringRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class changePasswordController extends baseController
{
    private LinearLayout _rootView;
    private exHeader _header;
    private exEditComp _oldText, _newText1, _newText2;
    private exButtonComp _btn;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        // The root view is inflated only once and then reused on later calls, so the views looked
        // up in onAttachedtoContainer stay valid after a reattach.
        if(_rootView == null)
            _rootView = (LinearLayout) inflater.inflate(R.layout.controller_change_password, container, false);
        return _rootView;
    }

    @Override
    protected void onAttachedtoContainer()
    {
        // The layout must put the header at child 0; children 1 and 2 are the views toggled on
        // success.
        _header = (exHeader) _rootView.getChildAt(0);
        _header.setTitle("Change Password");
        _oldText = (exEditComp) _rootView.findViewById(R.id.edit1);
        _newText1 = (exEditComp) _rootView.findViewById(R.id.edit2);
        _newText2 = (exEditComp) _rootView.findViewById(R.id.edit3);
        _btn = (exButtonComp) _rootView.findViewById(R.id.btn);
        _btn.addOnButtonClick(new exButtonComp.iOnButtonClick()
        {
            @Override
            public void onButtonClick(exButtonComp source)
            {
                change();
            }
        });
    }

    private void change()
    {
        // A click while a request is pending is ignored, because the button is still rotating.
        if(!_btn.isRotating())
        {
            _btn.startRotation();
            final String psd1 = _oldText.getText();
            final String psd2 = _newText1.getText();
            final String psd3 = _newText2.getText();
            // The checks run in order: old password, new password, confirmation. The first failure
            // stops the rotation, marks that field and returns without sending anything.
            if (!ValidatorMgr.ValidatePassword(psd1))
            {
                _btn.stopRotation();
                _oldText.setError(this.getResources().getString(R.string.hint_password));
                return;
            }
            if (!ValidatorMgr.ValidatePassword(psd2))
            {
                _btn.stopRotation();
                _newText1.setError(this.getResources().getString(R.string.hint_password));
                return;
            }
            // Objects.equals tolerates null text; the confirmation must equal the new password
            // exactly.
            if (!Objects.equals(psd2, psd3))
            {
                _btn.stopRotation();
                _newText2.setError(this.getResources().getString(R.string.hint_password_match));
                return;
            }
            // Only the old and the new password are sent; the confirmation is checked only on the
            // device.
            Map<String, String> map = new HashMap<>();
            map.put("psd1", psd1);
            map.put("psd2", psd2);

            RequestQueue queue = exApplication.Request_Queue;
            queue.add(new exStringRequest("apiin/da", map, new Response.Listener<String>()
            {
                @Override
                public void onResponse(String sig)
                {
                    _btn.stopRotation();
                    // Any reply other than these three stops the rotation and shows nothing.
                    switch(sig)
                    {
                        case "true":
                            _rootView.getChildAt(1).setVisibility(View.GONE);
                            _rootView.getChildAt(2).setVisibility(View.VISIBLE);
                            break;
                        case "false":
                            exSnackBar.CreateAlert(_rootView, "Failed to update your password. Please try again.");
                            break;
                        case "Password_Unmatch":
                            exSnackBar.CreateAlert(_rootView, "Your old password does not match with the one of your account.");
                            break;
                    }
                }
            },
            new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Network and HTTP errors use stopErrorRotation instead of stopRotation, and
                    // WebMgr reports the error against the root view.
                    _btn.stopErrorRotation();
                    WebMgr.handleVolleyError(_rootView, error);
                }
            }));
        }
    }
}
