/*
 * Exercises the Me tab (tab 5) for a freshly signed-up user. Signup fields must show in its
 * spinners and sections. Edits must reach both the cached profile read through FileMgr and the
 * server reply of apiin/aa. Saves happen in the background, so each check polls until the value
 * arrives. The photo strip must lead through the crop screen to an upload. openMe starts the app
 * as the user again, so the second call also shows that the edits survive a fresh start.
 */
package com.obrobex.aod;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrobex.aod.Managers.FileMgr;
import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.controllers.inside.cropController;
import com.obrobex.aod.extensions.exSpinner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile (view, edit, location) and crop and upload from Me. */
public class MeTest extends AppTest {

    @Test
    public void showsMyProfileAndKeepsEditsAndTheNewLocation() {
        String user = name("myself");
        // County values are stored as the index entry's County field rather than the shown name,
        // so expected values are always taken from ResourceMgr.
        String polk = ResourceMgr.getIndexByStateCounty("Iowa", "Polk County").County;
        // The test ties the status codes to their labels: sts 2 must show as Married, and choosing
        // Single must store 0.
        signup(user, "age", "25", "sts", "2", "city", polk, "app", "Tall and kind");
        openMe(user);
        exSpinner status = view("meController", R.id.user_status);
        waitFor(() -> "Married".equals(status.getSelectedItem().toString()));
        assertEquals("Tall and kind", section(R.id.user_appearance).getText().toString());
        assertEquals("Polk County", ((exSpinner) view("meController", R.id.user_county)).getSelectedItem().toString());

        // Each edit is saved to the cached profile in the background: one at a time, so none overwrites another.
        status.setSelected("Single");
        waitFor(() -> "0".equals(FileMgr.getProfileAttr(user, "Sts")));
        View appearance = view("meController", R.id.user_appearance);
        click(appearance);
        // The first tap opens the section's editor at child 2, the second closes it, after which
        // child 1 must show the new text.
        type(((ViewGroup) appearance).getChildAt(2), "Short and bold");
        click(appearance);
        assertEquals("Short and bold", section(R.id.user_appearance).getText().toString());
        waitFor(() -> "Short and bold".equals(FileMgr.getProfileAttr(user, "App")));
        String sid = loginSid(user);
        // The server copy is matched as a raw substring of the JSON reply, so the key and value
        // must appear exactly as quoted.
        waitFor(() -> api(sid, "apiin/aa").contains("\"App\":\"Short and bold\""));
        assertTrue(api(sid, "apiin/aa").contains("\"Sts\":\"0\""));

        ((exSpinner) view("meController", R.id.user_state)).setSelected("Texas");
        String first = ResourceMgr.getIndexByStateCounty("Texas", ResourceMgr.getUSCountiesByState("Texas").get(0)).County;
        waitFor(() -> first.equals(FileMgr.getProfileAttr(user, "Cty")));
        ((exSpinner) view("meController", R.id.user_county)).setSelected("Travis County");
        String travis = ResourceMgr.getIndexByStateCounty("Texas", "Travis County").County;
        waitFor(() -> travis.equals(FileMgr.getProfileAttr(user, "Cty")));
        waitFor(() -> api(sid, "apiin/aa").contains("\"Cty\":\"" + travis + "\""));

        openMe(user);
        exSpinner county = view("meController", R.id.user_county);
        // After reopening, the county spinner may have no selection until its list loads, hence
        // the null check before comparing.
        waitFor(() -> county.getSelectedItem() != null && "Travis County".equals(county.getSelectedItem().toString()));
        assertEquals("Texas", ((exSpinner) view("meController", R.id.user_state)).getSelectedItem().toString());

        // Edits made right after one another all reach the cached profile.
        for (int id : new int[]{R.id.user_smoke, R.id.user_drink, R.id.user_drug}) ((exSpinner) view("meController", id)).setSelected("Often");
        waitFor(() -> (FileMgr.getProfileAttr(user, "Smk") + FileMgr.getProfileAttr(user, "Drk") + FileMgr.getProfileAttr(user, "Drg")).equals("222"));
    }

    @Test
    public void cropsAndUploadsAPublicPhotoThatMeThenShows() {
        String user = name("snapper");
        signup(user, "city", ResourceMgr.getIndexByStateCounty("Iowa", "Polk County").County);
        // Both permissions are granted before the first pass; the second pass denies the camera to
        // follow the interrupted-request path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        openMe(user);
        ViewGroup strip = view("meController", R.id.thumb_public);
        // A new user's public strip holds a single child, the tile that opens the crop screen;
        // after the upload it holds two.
        waitFor(() -> strip.getChildCount() == 1);
        click(strip.getChildAt(0));
        waitFor(() -> top() instanceof cropController);
        assertEquals(View.VISIBLE, view(R.id.box1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_local).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.btn_camera).getVisibility());

        click(view(R.id.btn_local));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 60x40 PNG is registered on the content resolver under the Uri the result returns, so
        // the crop screen can read it back; the request Intent is taken from the activity's record
        // and answered with RESULT_OK.
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        idle(200);
        assertEquals(View.VISIBLE, view(R.id.box2).getVisibility());

        // Save moves from box2 to box3, where the description is typed and sent; the crop screen
        // closes once the upload is done.
        click(view(R.id.crop_btn_save));
        waitFor(() -> view(R.id.box3).getVisibility() == View.VISIBLE);
        type(view(R.id.edit), "My first view");
        press(view(R.id.btn));
        waitFor(() -> !(top() instanceof cropController));

        // strip is the view found before the upload, so a count of 2 shows Me updated it in place.
        assertTrue(api(loginSid(user), "apiin/ar").contains("\"fDe\":\"My first view\""));
        assertEquals(2, strip.getChildCount());
        assertEquals("(1)", ((TextView) view("meController", R.id.public_photo_count)).getText().toString());

        // A permission request that is interrupted brings no results: the user is asked again, and No leaves.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(strip.getChildAt(0));
        waitFor(() -> top() instanceof cropController);
        // RESULT_CANCELED with no data stands for the interrupted permission request; answering
        // the following dialog with btn_no must close the crop screen.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_no));
        assertFalse(top() instanceof cropController);
    }

    private void openMe(String user) {
        startAs(user);
        ((TabLayout) view(R.id.tabLayout)).getTabAt(5).select();
        idle(500);
    }

    /** The text of a description section (child 1). */
    private TextView section(int id) {
        // Assumes the section is a ViewGroup whose child 1 is a TextView; its editor sits at child
        // 2.
        return (TextView) ((ViewGroup) view("meController", id)).getChildAt(1);
    }
}
