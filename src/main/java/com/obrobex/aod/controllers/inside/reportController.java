/*
 * Shows one text box that sends either a report about a named user or a general contact message,
 * chosen by the type string given at construction. Type and name travel in the Bundle, so both
 * constructors end in the same state. onAttachedtoContainer wires the header, button, result text
 * and editor. A click runs submit, which checks the text, starts the button spinner and posts it
 * through the shared Volley queue to an endpoint picked by type. The success listener passes the
 * reply to onAsync, which clears the editor and shows a thanks or failure message.
 */
package com.obrobex.aod.controllers.inside;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrobex.aod.exApplication;
import com.obrobex.aod.Managers.BundleMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.extensions.exStringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class reportController extends baseController
{
    /**
     * Allowed values for the type argument; submit compares against them exactly, and any other
     * string sends nothing.
     */
    public static final String Type_Report = "Type_Report";
    public static final String Type_Contact_Us = "Type_Contact_Us";

    private String _type;
    private String _name;

    /**
     * Packs both values into a Bundle and delegates, so this path and the Bundle constructor read
     * the same keys.
     */
    public reportController(String type, String name)
    {
        this(new BundleMgr(new Bundle()).putString("type", type).putString("name", name).build());
    }

    public reportController(Bundle args)
    {
        super(args);
        // A missing key leaves the field null; with a null type the title becomes Contact Us and
        // submit sends no request.
        _type = args.getString("type");
        _name = args.getString("name");
    }

    private exHeader _header;
    private exEditComp _editText;
    private exButtonComp _btn;
    private TextView _resultView;

    private LinearLayout _rootView;

    @NonNull
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        // The view is inflated only on the first call and reused afterwards, so the editor text
        // and result message stay across detach and reattach.
        if (_rootView == null)
        {
            _rootView = (LinearLayout) inflater.inflate(R.layout.controller_report, container, false);
        }
        return _rootView;
    }

    protected void onAttachedtoContainer()
    {
        // The header is taken as the root's first child, so the layout must keep it at index 0 or
        // the cast fails.
        _header = (exHeader) _rootView.getChildAt(0);

        if (Objects.equals(_type, Type_Report))
        {
            _header.setTitle("Report " + UtilMgr.capitalizeString(_name));
        }
        else
        {
            _header.setTitle("Contact Us");
        }

        // Objects.toString turns a null type into an empty string that matches no case, since a
        // switch on a null String throws.
        switch (Objects.toString(_type, ""))
        {
            case Type_Report:
                _header.setTitle("Report " + UtilMgr.capitalizeString(_name));
                break;

            case Type_Contact_Us:
                _header.setTitle("Contact Us");
                break;
        }

        _btn = _rootView.findViewById(R.id.btn);
        _btn.addOnButtonClick(new exButtonComp.iOnButtonClick() {
            @Override
            public void onButtonClick(exButtonComp btn)
            {
                submit();
            }
        });

        _resultView = _rootView.findViewById(R.id.textNotification);

        _editText = _rootView.findViewById(R.id.edittext);

        // Clicking the editor hides the result text again, so an old message does not sit beside
        // new input.
        _editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _resultView.setText("");
                _resultView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Ignores clicks while the button rotates, because rotation lasts until a listener stops it.
     * Content is trimmed before the length check: "  hello  " becomes "hello", 5 characters, which
     * is under 10, so the short-text tip shows and nothing is sent.
     */
    private void submit()
    {
        if (_btn.isRotating())
        {
            return;
        }

        String content = _editText.getText().trim();

        if (content.length() < 10)
        {
            _editText.setError(getResources().getString(R.string.tip_short_words));
            return;
        }
        else _editText.setError("");

        // Rotation starts only after validation, and every path below stops it: OK or error from
        // the listeners, or a plain stop when the type matches neither constant.
        _btn.startRotation();

        if (Objects.equals(_type, Type_Contact_Us))
        {
            Map<String, String> params = new HashMap<>();
            params.put("content", content);

            // On a network error the text stays in the editor and WebMgr reports the failure; a
            // reply of any kind goes to onAsync.
            exApplication.Request_Queue.add(new exStringRequest("apiin/bt", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String data)
                {
                    _btn.stopOKRotation();
                    onAsync(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    _btn.stopErrorRotation();
                    WebMgr.handleVolleyError(_rootView, error);
                }
            }));
        }
        else if (Objects.equals(_type, Type_Report))
        {
            Map<String, String> params = new HashMap<>();
            // Report requests also carry the reported name.
            params.put("reported", _name);
            params.put("content", content);

            exApplication.Request_Queue.add(new exStringRequest("apiin/bs", params, new Response.Listener<String>() {
                @Override
                public void onResponse(String data)
                {
                    _btn.stopOKRotation();
                    onAsync(data);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    _btn.stopErrorRotation();
                    WebMgr.handleVolleyError(_rootView, error);
                }
            }));
        }
        else
        {
            _btn.stopRotation();
        }
    }

    /**
     * Clears the editor whatever the reply is. Only the exact string "true" counts as success: it
     * shows the thanks text in the dark color and disables the editor. Any other reply, "false" or
     * JSON included, shows the red error text. In every case the result view becomes visible.
     */
    public void onAsync(String data)
    {
        _editText.setText("");

        // send success
        if (java.util.Objects.equals(data, "true"))
        {
            switch (_type)
            {
                case Type_Report:
                   _resultView.setTextColor(getResources().getColor(R.color.dark600, null));
                    _resultView.setText("Thanks for reporting! Your message is saved. We will touch it as soon as possible.");
                    break;

                case Type_Contact_Us:
                    _resultView.setTextColor(getResources().getColor(R.color.dark600, null));
                    _resultView.setText("Thanks for contacting us! Your message is saved. We will touch it as soon as possible.");
                    break;
            }

            _editText.setEnabled(false);
        }
        else
        {
            _resultView.setTextColor(Color.RED);
            _resultView.setText("An error occured! Your message was not saved. Will you try again?");
        }
        _resultView.setVisibility(View.VISIBLE);
    }
}
