/*
 * Settings screen that wires rows for logout, password change, account deletion and feedback, plus
 * a notification switch and a notification-sound spinner. The view is inflated once together with
 * a Handler, which carries results from FileMgr's executor tasks back to the views. The switch
 * stays disabled while its state is read from the "notification" file and while each toggle is
 * written, so toggles do not overlap. The sound spinner keeps its choice in the default
 * SharedPreferences under "pref_notification_sound", shared between the listener and the initial
 * selection.
 */
package com.obrobex.aod.controllers.inside;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.stringAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.extensions.exAlertBuilder;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.extensions.exSpinner;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

import java.util.HashMap;
import java.util.Objects;

public class settingController extends baseController {

    private ViewGroup _rootView;
    private exHeader _header;
    private Switch _switch;
    private Handler _handler;
    private exSpinner _spinner;
    private boolean _isSoundChanged = false;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        if (_rootView == null) {
            _rootView = (ViewGroup) inflater.inflate(R.layout.controller_setting, container, false);
            // Created with the view on the inflating thread, so Runnables posted from executor
            // tasks change the views on that thread.
            _handler = new Handler();
        }
        return _rootView;
    }

    @Override
    protected void onAttachedtoContainer() {
        // The header is taken to be the first child of the root layout.
        _header = (exHeader) _rootView.getChildAt(0);
        _header.setTitle("Setting");

        _rootView.findViewById(R.id.action_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_rootView.getContext()).edit();

                // Only auto-login is switched off here; the stored credentials stay, unlike in
                // account deletion below.
                editor.putBoolean("pref_auto_login", false);
                // commit writes synchronously, so the flag is stored before logoutUser runs.
                editor.commit();

                MainActivity.logoutUser(view);
            }
        });

        _rootView.findViewById(R.id.action_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRouter().pushController(RouterTransaction.with(new changePasswordController()).pushChangeHandler(new HorizontalChangeHandler()).popChangeHandler(new HorizontalChangeHandler()));
            }
        });

        _rootView.findViewById(R.id.action_delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exAlertBuilder.create(_rootView.getContext(), R.drawable.ic_warning_red, "Account Deletion", "Are you sure that you want to delete your account permanently from our server?", false);
                exAlertBuilder.setNo("Cancel");
                exAlertBuilder.setYes("Proceed", new exAlertBuilder.iOnYes() {
                    @Override
                    public void onYes() {
                        // The deletion request is fired without waiting for a reply; credentials
                        // are cleared and the user is logged out whatever the outcome.
                        WebMgr.createRequestForNoResponse(null, "apiin/db");

                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_rootView.getContext()).edit();
                        // Empty strings overwrite the saved username and password.
                        editor.putString("pref_password", "");
                        editor.putString("pref_username", "");
                        editor.commit();

                        MainActivity.logoutUser(_rootView);
                    }
                });
            }
        });

        _rootView.findViewById(R.id.action_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRouter().pushController(RouterTransaction.with(new reportController("Type_Contact_Us", "contact")).pushChangeHandler(new HorizontalChangeHandler()).popChangeHandler(new HorizontalChangeHandler()));
            }
        });

        _switch = (Switch) _rootView.findViewById(R.id.notification_switch);
        // Disabled until the stored state has been applied, so a user toggle cannot race the
        // initial read.
        _switch.setEnabled(false);
        FileMgr.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                String value = FileMgr.readFile("notification");
                // Any value other than "1", including null, leaves the switch off.
                if (Objects.equals(value, "1")) {
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _switch.setChecked(true);
                        }
                    });
                } else {
                    _handler.post(new Runnable() {
                        @Override
                        public void run() {
                            _switch.setChecked(false);
                        }
                    });
                }

                // Posted after the setChecked Runnable and run in order on the same Handler, so
                // the listener is attached only once the initial state is set and that state is
                // never written back.
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        _switch.setEnabled(true);
                        _switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Stays disabled until the executor task finishes and posts the
                                // re-enable, so a second toggle waits for the first write.
                                _switch.setEnabled(false);
                                if (isChecked) {
                                    FileMgr.getExecutor().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileMgr.saveFile("notification", "1");

                                            // When turning on, the server is told only if a
                                            // non-empty firebase_id is stored; turning off always
                                            // sends the request.
                                            if (!TextUtils.isEmpty(FileMgr.readFile("firebase_id"))) {
                                                FileMgr.saveFile("notification", "1");
                                                WebMgr.createRequestForNoResponse(new HashMap<String, String>(), "apiin/cx");
                                            }

                                            _handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    _switch.setEnabled(true);
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    FileMgr.getExecutor().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            FileMgr.saveFile("notification", "0");
                                            WebMgr.createRequestForNoResponse(new HashMap<String, String>(), "apiin/cx");

                                            _handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    _switch.setEnabled(true);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        });

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_rootView.getContext());
        // Saved choice, read once for the initial selection; "no sound" when nothing is stored.
        String currentSelected = prefs.getString("pref_notification_sound", "no sound");

        LinearLayout item = (LinearLayout) _rootView.findViewById(R.id.action_notification_sound);
        _spinner = (exSpinner) item.getChildAt(1);
        // Lists the sounds from ResourceMgr; the listener below also uses it to mark the newly
        // saved choice.
        final stringAdapter _adpater = new stringAdapter(_spinner, ResourceMgr.getSounds(), "Sound Notification", R.layout.spinner_textview_unborder2);
        _spinner.addOnValueChanged(new exSpinner.iValueChanged() {
            @Override
            public void onValueChanged(exSpinner sppinner) {
                // The first value change only sets _isSoundChanged. Later changes to a sound other
                // than the saved one save the choice, mark it in the adapter and play the sound, so
                // applying the saved selection plays nothing.
                if (_isSoundChanged && !Objects.equals(sppinner.getSelectedItem().toString(), prefs.getString("pref_notification_sound", "no sound"))) {
                    // commit stores the choice synchronously, so the next change compares against
                    // it.
                    SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(_rootView.getContext()).edit();
                    edit.putString("pref_notification_sound", sppinner.getSelectedItem().toString());
                    edit.commit();

                    _adpater.setSelected(sppinner.getSelectedItem().toString());

                    // Plays the sound just chosen.
                    UtilMgr.playNotification();
                } else {
                    _isSoundChanged = true;
                }
            }
        });
        _spinner.setAdapter(_adpater);
        // Restores the sound read from preferences above, after the adapter and the listener are
        // in place.
        ResourceMgr.setSpinnerSelection(_spinner, currentSelected);
    }
}
