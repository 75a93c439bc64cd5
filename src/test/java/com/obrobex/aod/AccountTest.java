/*
 * Drives the account screens as a user would and checks each result against both the app's state
 * and the server. Each test starts a fresh activity with start() and acts through view lookups on
 * the top controller. It waits on asynchronous replies with waitFor. Any account a test needs is
 * created first on the server with signup(), each under a new name.
 */
package com.obrobex.aod;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrobex.aod.controllers.homeController;
import com.obrobex.aod.controllers.insideController;
import com.obrobex.aod.controllers.loginController;
import com.obrobex.aod.controllers.signupController;
import com.obrobex.aod.extensions.exViewFlipper;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home screen with auto-login, signing up and logging in. */
public class AccountTest extends AppTest {

    @Test
    public void homeShowsButtonsAndAutoLoginOpensTabs() {
        start();
        assertTrue(top() instanceof homeController);
        click(view(R.id.txt_login));
        assertTrue(top() instanceof loginController);

        // The account must exist on the server before startAs saves its credentials for
        // auto-login.
        String user = name("auto");
        signup(user);
        startAs(user);
        assertEquals(user, exApplication.Username);
    }

    @Test
    public void signupWalksThePagesAndCreatesTheAccount() {
        start();
        click(view(R.id.btn_signup));
        assertTrue(top() instanceof signupController);
        String user = name("newbie");
        type(view(R.id.edit_username), user);
        type(view(R.id.edit_password), "secret1");
        type(view(R.id.edit_password2), "secret1");
        exViewFlipper pages = view(R.id.viewPager);
        Spinner gender = view(R.id.Spinner_gender);
        // Gender item 1 is what the later profile check expects to find as Gdr "1".
        gender.setSelection(1);
        // Each of the first eight presses shows the next page, so after press n the displayed
        // child is n; the ninth press below finishes sign-up.
        for (int page = 1; page <= 8; page++) {
            press(view(R.id.btn_next));
            assertEquals(page, pages.getDisplayedChild());
        }
        press(view(R.id.btn_next));
        waitFor(() -> top() instanceof insideController);
        assertEquals(user, exApplication.Username);
        // Read through a separate login, so the check sees what the server stored rather than what
        // the app holds.
        String profile = api(loginSid(user), "apiin/aa");
        assertTrue(profile, profile.contains("\"Gdr\":\"1\""));
    }

    @Test
    public void loginTellsErrorsApartThenRemembersTheUser() {
        String user = name("logger");
        signup(user);
        start();
        click(view(R.id.txt_login));
        TextView error = view(R.id.error_result);

        type(view(R.id.edit_username), "nobody_here");
        type(view(R.id.edit_password), "secret1");
        press(view(R.id.btn));
        // An unknown name and a wrong password must give different messages; both come back
        // asynchronously, hence waitFor.
        waitFor(() -> error.getText().toString().contains("does not exist"));

        type(view(R.id.edit_username), user);
        type(view(R.id.edit_password), "wrong12");
        press(view(R.id.btn));
        waitFor(() -> error.getText().toString().contains("incorrect"));

        // Without the remember box no password is kept; with it, it is.
        type(view(R.id.edit_password), "secret1");
        press(view(R.id.btn));
        waitFor(() -> top() instanceof insideController);
        // The default "x" tells a stored empty password apart from no entry at all.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_password", "x"));
        // A new activity shows the home screen again, so login is reached the same way as before.
        start();
        click(view(R.id.txt_login));
        type(view(R.id.edit_username), user);
        type(view(R.id.edit_password), "secret1");
        ((android.widget.CheckBox) view(R.id.chk)).setChecked(true);
        press(view(R.id.btn));
        waitFor(() -> top() instanceof insideController);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_auto_login", false));
        assertEquals(user, PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_username", ""));
        assertEquals("secret1", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_password", ""));
    }

    @Test
    public void loginChecksFieldsBeforeAskingTheServer() {
        start();
        click(view(R.id.txt_login));
        // With both fields empty, the name check fails first, and only its error is checked.
        press(view(R.id.btn));
        assertEquals(activity.getString(R.string.hint_username), error(R.id.edit_username));
        type(view(R.id.edit_username), "Some_User");
        type(view(R.id.edit_password), "short");
        press(view(R.id.btn));
        assertEquals(activity.getString(R.string.hint_password), error(R.id.edit_password));
        // The button not rotating shows that no request was sent.
        assertFalse(((com.obrobex.aod.extensions.exButtonComp) view(R.id.btn)).isRotating());
        assertTrue(top() instanceof loginController);

        // A tap in the text just left of the eye icon keeps the password hidden; a tap on the icon shows it.
        EditText psd = (EditText) ((com.obrobex.aod.extensions.exEditComp) view(R.id.edit_password)).getChildAt(0);
        // Index 2 of getCompoundDrawables() is the right-hand drawable, the eye icon.
        int icon = psd.getCompoundDrawables()[2].getBounds().width();
        // Example: a width of 300 and an icon of 40 put this tap at 246, 14 pixels left of the
        // icon, and the next tap at 280, the icon's middle.
        tap(psd, psd.getWidth() - icon - 14);
        assertTrue(psd.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(psd, psd.getWidth() - icon / 2);
        assertFalse(psd.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    /** A finger tap on the screen, x pixels from the view's left edge. */
    private void tap(View v, int x) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View screen = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Both events share down time t and go through the decor view, so they reach the field
        // after hit testing, as a real touch would.
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + v.getHeight() / 2, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + v.getHeight() / 2, 0));
        idle(100);
    }

    @Test
    public void signupFirstPageChecksNameAndPasswords() {
        String taken = name("taken");
        signup(taken);
        start();
        click(view(R.id.btn_signup));
        exViewFlipper pages = view(R.id.viewPager);
        type(view(R.id.edit_username), "abc");
        press(view(R.id.btn_next));
        // "abc" is refused with the username hint and "amateur_1" with the offensive-name tip;
        // neither reaches the password checks.
        assertEquals(activity.getString(R.string.hint_username), error(R.id.edit_username));
        type(view(R.id.edit_username), "amateur_1");
        press(view(R.id.btn_next));
        assertEquals(activity.getString(R.string.tip_offensive_username), error(R.id.edit_username));
        type(view(R.id.edit_username), name("fresh"));
        type(view(R.id.edit_password), "no");
        press(view(R.id.btn_next));
        assertEquals(activity.getString(R.string.hint_password), error(R.id.edit_password));
        type(view(R.id.edit_password), "secret1");
        type(view(R.id.edit_password2), "other12");
        press(view(R.id.btn_next));
        assertEquals(activity.getString(R.string.hint_password_match), error(R.id.edit_password2));
        // All four failures leave the wizard on its first page.
        assertEquals(0, pages.getDisplayedChild());

        // Leaving the name field asks the server whether the name is free.
        com.obrobex.aod.extensions.exEditComp nameEdit = view(R.id.edit_username);
        type(nameEdit, taken);
        android.view.View field = nameEdit.getChildAt(0);
        // Focusing and then clearing focus fires the focus loss that triggers the name check.
        field.requestFocus();
        field.clearFocus();
        waitFor(() -> activity.getString(R.string.Signup_Username_In_Use).equals(error(R.id.edit_username)));
    }

    private String error(int editId) {
        com.obrobex.aod.extensions.exEditComp edit = view(editId);
        // exEditComp's child 1 is a group whose first child is the TextView showing the field's
        // error.
        return ((TextView) ((android.view.ViewGroup) edit.getChildAt(1)).getChildAt(0)).getText().toString();
    }
}
