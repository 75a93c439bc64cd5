/*
 * Runs a multi-page sign-up form inside a view flipper as a Conductor controller. The first page
 * checks the username and passwords on the device, and the username is also checked against the
 * server whenever its field loses focus. Later pages are only stepped through, and the final Next
 * click posts every field to the server. onCreateView builds and wires the view once and caches it
 * in _rootView, so all listeners share that single view tree. signup() depends on _name and _psd
 * having been set by the page-0 check; on success it saves the credentials and replaces the router
 * root.
 */
package com.obrobex.aod.controllers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.Managers.ValidatorMgr;
import com.obrobex.aod.Managers.WebMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.extensions.exButtonComp;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.extensions.exHeader;
import com.obrobex.aod.extensions.exSnackBar;
import com.obrobex.aod.extensions.exSpinner;
import com.obrobex.aod.extensions.exStringRequest;
import com.obrobex.aod.extensions.exViewFlipper;
import com.obrobex.aod.objects.oGeo;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler;
import com.bluelinelabs.conductor.changehandler.HorizontalChangeHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class signupController extends Controller
{
	/**
	 * Holds the inflated form; once set, later onCreateView calls reuse it instead of inflating
	 * and wiring listeners again.
	 */
	private ViewGroup _rootView;
	private com.obrobex.aod.extensions.exViewFlipper _viewPager;
	private com.obrobex.aod.extensions.exEditComp _nameEdit;
	private com.obrobex.aod.extensions.exEditComp _psdEdit,_psdEdit2;
	/**
	 * Assigned after the previous-button listener is registered; that listener only reads it at
	 * click time, by which point it is set.
	 */
	private com.obrobex.aod.extensions.exButtonComp _nextBtn;
	@NonNull
	@Override
	protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
	{
		// All inflation and listener wiring happen only on the first call, so the pages and the
		// values already entered survive later view creations.
		if (_rootView == null)
		{
			_rootView = (ViewGroup) inflater.inflate(R.layout.controller_signup, container, false);

			((exHeader) _rootView.findViewById(R.id.header)).setTitle("Create Account");

			// Pushes the login controller with horizontal transitions both ways, so going back
			// pops to this form unchanged.
			_rootView.findViewById(R.id.tip_login).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getRouter().pushController(RouterTransaction.with(new loginController())
							.pushChangeHandler(new HorizontalChangeHandler())
							.popChangeHandler(new HorizontalChangeHandler()));
				}
			});

			_viewPager = (com.obrobex.aod.extensions.exViewFlipper) _rootView.findViewById(R.id.viewPager);
			_nameEdit = (com.obrobex.aod.extensions.exEditComp) _rootView.findViewById(R.id.edit_username);
			_psdEdit = (com.obrobex.aod.extensions.exEditComp) _rootView.findViewById(R.id.edit_password);
			_psdEdit2 = (com.obrobex.aod.extensions.exEditComp) _rootView.findViewById(R.id.edit_password2);


			// Links the state and city spinners through ResourceMgr, using empty strings for its
			// two text arguments and a bordered item layout; signup() reads both selections back
			// later.
			ResourceMgr.bindGeoSpinners((com.obrobex.aod.extensions.exSpinner)_rootView.findViewById(R.id.Spinner_state)
			,(com.obrobex.aod.extensions.exSpinner)_rootView.findViewById(R.id.Spinner_city)
			,"","",com.obrobex.aod.R.layout.spinner_textview_border);

			// The username is checked only when the field loses focus: format first, then
			// offensive words, then a server lookup. The error is cleared first so a stale message
			// does not remain once the value passes.
			_nameEdit.setOnCustomEditFocusedChange(new com.obrobex.aod.extensions.exEditComp.iEditFocusedChanged() {
				@Override
				public void onEditFocusedChange(boolean isFocused) {
					if(!isFocused)
					{
						_nameEdit.setError("");
						// Lowercased so the same form is checked here and sent later, e.g. "Alice"
						// becomes "alice".
						String username = _nameEdit.getText().toLowerCase();
						if(!ValidatorMgr.ValidateUser(username))
						{
							_nameEdit.setError(_rootView.getContext().getString(R.string.hint_username));
						}
						else if(!ValidatorMgr.ValidateBlackUsername(username))
						{
							_nameEdit.setError(_rootView.getContext().getString(R.string.tip_offensive_username));
						}
						else
						{

							// Posts the name to "apiout/ac"; the check runs asynchronously, so its
							// result can arrive after the user has moved on.
							RequestQueue queue = exApplication.Request_Queue;
							Map<String, String> params = new HashMap<>();
							params.put("name", username);
							exStringRequest objRequest = new exStringRequest("apiout/ac", params, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {

									// Only the exact reply "Signup_User_Exist" marks the name as
									// taken; any other reply clears the error.
									switch (response) {
										case "Signup_User_Exist":
											_nameEdit.setError(_rootView.getContext().getString(R.string.Signup_Username_In_Use));
											break;
										default:
											_nameEdit.setError("");
											break;
									}
								}
							}, new Response.ErrorListener() {
								// Network failures are ignored, which leaves the field without an
								// error because it was cleared before the request.
								@Override
								public void onErrorResponse(VolleyError volleyError) {
								}
							});
							queue.add(objRequest);
						}
					}
				}
			});

			/***If user click the previous button**/
			((exButtonComp) _rootView.findViewById(R.id.btn_previous)).addOnButtonClick(new exButtonComp.iOnButtonClick() {
				// Leaving any page means the user is no longer on the final page, so the icon
				// reverts to the next arrow before the page changes.
				@Override
				public void onButtonClick(exButtonComp buttonObj) {
					//reset the button to next state
					_nextBtn.setRightDrawable(R.drawable.ic_next_white);

					//hide the soft keyboard if output
					UtilMgr.hideSoftKeyboard(buttonObj, true);

					//show the previous page,if on the first page then close this view
					if (_viewPager.getDisplayedChild() > 0)
						_viewPager.showPrevious();
					else
						getActivity().onBackPressed();
				}
			});

			/***If user click the next button,then check valuate the validator of each component,go to next page if pass**/
			_nextBtn = (exButtonComp) _rootView.findViewById(R.id.btn_next);
			// The icon switches to done when the displayed index is at least childCount - 2. With
			// 10 children, clicking on index 8 or 9 sets it. The switch runs before validation.
			_nextBtn.addOnButtonClick(new exButtonComp.iOnButtonClick() {
				@Override
				public void onButtonClick(exButtonComp buttonObj) {
					//hide the soft keyboard if output
					UtilMgr.hideSoftKeyboard(buttonObj, true);

					//too see if is the final page ,if is change the button image
					if (_viewPager.getDisplayedChild() >= (_viewPager.getChildCount() - 2))
						_nextBtn.setRightDrawable(R.drawable.ic_done_white);

						/*** validate form will stop at the invalidate point
						 if all validate pass then show next page**/
					switch (_viewPager.getDisplayedChild()) {
						// Clears all three errors, then runs the checks in order and breaks at the
						// first failure, so at most one error shows and the page advances only
						// when every check passes.
						case 0:
							_nameEdit.setError("");
							_psdEdit.setError("");
							_psdEdit2.setError("");

							// Stored in fields because signup() reads them later, and only this
							// case sets them.
							_name = _nameEdit.getText().toLowerCase();
							if (!ValidatorMgr.ValidateUser(_name)) {
								_nameEdit.setError(_rootView.getContext().getString(R.string.hint_username));
								break;
							} else if(!ValidatorMgr.ValidateBlackWords(_name)) {
								_nameEdit.setError(_rootView.getContext().getString(R.string.tip_offensive_username));
								break;
							} else
								_nameEdit.setError("");

							_psd = _psdEdit.getText();
							if (!ValidatorMgr.ValidatePassword(_psd)) {
								_psdEdit.setError(_rootView.getContext().getString(R.string.hint_password));
								break;
							} else
								_psdEdit.setError("");

							// Compares the raw, untrimmed texts, and the comparison is null-safe;
							// "abc" and "abc " count as different.
							if (!Objects.equals(_psd, _psdEdit2.getText())) {
								_psdEdit2.setError(_rootView.getContext().getString(R.string.hint_password_match));
								break;
							} else
								_psdEdit2.setError("");

							_viewPager.showNext();
							break;
						// Pages 1 to 7 have no checks, so Next only advances.
						case 1:
							_viewPager.showNext();
							break;
						case 2:
							_viewPager.showNext();
							break;
						case 3:
							_viewPager.showNext();
							break;
						case 4:
							_viewPager.showNext();
							break;
						case 5:
							_viewPager.showNext();
							break;
						case 6:
							_viewPager.showNext();
							break;
						case 7:
							_viewPager.showNext();
							break;
						// Index 8 is treated as the last page: instead of advancing, it submits
						// the form.
						case 8:
							com.obrobex.aod.Managers.UtilMgr.hideSoftKeyboard(buttonObj, true);
							signup();
							break;
						default:
							break;
					}
				}
			});
		}

		return _rootView;
	}

	private String _name,_psd;
	/**
	 * Builds the request from every page and posts it; it must be called after the page-0 check
	 * has filled _name and _psd.
	 */
	private void signup()
	{
		// The rotation doubles as an in-flight flag, so repeated clicks during a pending request
		// do nothing. Each failure path stops it with stopErrorRotation, while success replaces
		// the whole view.
		if (!_nextBtn.isRotating()) {
			_nextBtn.startRotation();

			// Age is sent as its display text, while the other options go through
			// getArrayIndexByStr against their matching string arrays.
			String agep = ((com.obrobex.aod.extensions.exSpinner) _rootView.findViewById(R.id.Spinner_age)).getSelectedItem().toString();
			String stus = ResourceMgr.getArrayIndexByStr(R.array.option_status,getSpinnerValue(R.id.Spinner_status));
			String gend = ResourceMgr.getArrayIndexByStr(R.array.option_gender,getSpinnerValue(R.id.Spinner_gender));
			String sxlt = ResourceMgr.getArrayIndexByStr(R.array.option_sexuality,getSpinnerValue(R.id.Spinner_sexuality));
			String smok = ResourceMgr.getArrayIndexByStr(R.array.option_smoke,getSpinnerValue(R.id.Spinner_smoke));
			String dirn = ResourceMgr.getArrayIndexByStr(R.array.option_drink,getSpinnerValue(R.id.Spinner_drink));
			String drug = ResourceMgr.getArrayIndexByStr(R.array.option_drug,getSpinnerValue(R.id.Spinner_drug));
			String ethn = ResourceMgr.getArrayIndexByStr(R.array.option_ethcs,getSpinnerValue(R.id.Spinner_eth));
			String rlgs = ResourceMgr.getArrayIndexByStr(R.array.option_religions,getSpinnerValue(R.id.Spinner_religion));
			String incm = ResourceMgr.getArrayIndexByStr(R.array.option_income,getSpinnerValue(R.id.Spinner_income));

			Spinner stateSpnr = (Spinner)_rootView.findViewById(R.id.Spinner_state);
			Spinner citySpnr = (Spinner)_rootView.findViewById(R.id.Spinner_city);
			// Maps the selected state and city names to an oGeo, whose State and County are sent
			// as "stt" and "city".
			oGeo geo = ResourceMgr.getIndexByStateCounty(stateSpnr.getSelectedItem().toString()
					,citySpnr.getSelectedItem().toString());

			// Free-text fields come back trimmed, with offensive words filtered by getEditValue.
			String bodyType = getEditValue(R.id.edit_appearance);
			String personal = getEditValue(R.id.edit_personality);
			String educatin = getEditValue(R.id.edit_education);
			String occupation = getEditValue(R.id.edit_work);
			String interests = getEditValue(R.id.edit_interest);
			String partnear = getEditValue(R.id.edit_look4);
			String extrase = getEditValue(R.id.edit_other);


			RequestQueue queue = exApplication.Request_Queue;
			Map<String, String> params = new HashMap<>();
			params.put("name", _name);
			params.put("psd", _psd);
			params.put("age", agep);
			params.put("gender", gend);
			params.put("sex", sxlt);
			// A fixed value of 1, sent as the "vsn" parameter.
			int vsn = 1;
			params.put("smk", smok);
			params.put("drk", dirn);
			params.put("drg", drug);
			params.put("eth", ethn);
			params.put("rlg", rlgs);
			params.put("icm", incm);
			params.put("sts", stus);

			params.put("stt", geo.State);
			params.put("city", geo.County);
			params.put("app", bodyType);
			params.put("psn", personal);
			params.put("edu", educatin);
			params.put("work", occupation);
			params.put("intr", interests);
			params.put("look", partnear);
			params.put("other", extrase);
			params.put("vsn", String.valueOf(vsn));

			exStringRequest objRequest = new exStringRequest("apiout/ab", params, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {

					// If the name was taken in the meantime, the user jumps back to page 0 with
					// the error shown, and the icon reverts because the form is no longer on its
					// last page.
					if (Objects.equals(response, "Signup_User_Exist")) {
						_nextBtn.stopErrorRotation();
						_viewPager.setDisplayedChild(0);
						_nameEdit.setError(_nameEdit.getContext().getString(R.string.Signup_Username_In_Use));
						_nextBtn.setRightDrawable(R.drawable.ic_next_white);
					} else if (Objects.equals(response, "true")) {

						// On "true", the password, username and auto-login flag are written with
						// commit, which saves synchronously, before the app-wide Username is set.
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_rootView.getContext()).edit();
						editor.putString("pref_password", _psd);
						editor.putString("pref_username", _name);
						editor.putBoolean("pref_auto_login", true);
						editor.commit();

						exApplication.Username = _name;
						Router router = getRouter();

						// Making insideController the root removes this form from the back stack,
						// so Back cannot return to it.
						router.setRoot(RouterTransaction.with(new insideController()).pushChangeHandler(new FadeChangeHandler()).popChangeHandler(new FadeChangeHandler()));
					} else {
						_nextBtn.stopErrorRotation();
						exSnackBar.CreateAlert(_rootView, _rootView.getContext().getString(R.string.error_unknown));
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Transport or HTTP failures stop the spinner and pass the error to WebMgr to
					// show in a black snackbar.
					_nextBtn.stopErrorRotation();
					WebMgr.handleVolleyError(_rootView, volleyError, R.layout.snackbar_alert_black);
				}
			});
			queue.add(objRequest);
		}
	}

	/**
	 * Requires the spinner to have a selected item, because the selection is converted with
	 * toString.
	 */
	private String getSpinnerValue(int id)
	{
		return ((Spinner) _rootView.findViewById(id)).getSelectedItem().toString();
	}

	/**
	 * Trims the text first and filters only non-empty values, so a blank field is sent as an empty
	 * string.
	 */
	private String getEditValue(int id)
	{
		String ret = ((exEditComp)_rootView.findViewById(id)).getText().trim();
		if(!TextUtils.isEmpty(ret))
			ret = ValidatorMgr.FilterBlackWords(ret);
		return ret;
	}
}
