/*
 * Checks app rules without the UI, plus one login against a dead server. State and county names
 * map to indexes and back, and misses decode to empty strings. The repeated-message check
 * remembers only recent messages, and a failed request shows an error toast.
 */
package com.obrobex.aod;

import android.widget.TextView;

import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.objects.oGeo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the app rests on: location indexes, repeated messages, network errors. */
public class RulesTest extends AppTest {

    @Test
    public void geoIndexesRoundTripAndMissesGiveEmpty() {
        List<String> states = ResourceMgr.getUSStates();
        assertEquals(50, states.size());
        assertTrue(ResourceMgr.getUSCountiesByState("Iowa").contains("O'Brien County"));

        oGeo geo = ResourceMgr.getIndexByStateCounty("Iowa", "O'Brien County");
        // State comes back as Iowa's position in getUSStates, as a string, and County as a key
        // that alone recovers both names.
        assertEquals(String.valueOf(states.indexOf("Iowa")), geo.State);
        oGeo back = ResourceMgr.getUSStateAndCountyByIndex(geo.County);
        assertEquals("Iowa", back.State);
        assertEquals("O'Brien County", back.County);
        assertEquals("O'Brien County, Iowa", ResourceMgr.decodeLocation(geo.County));

        oGeo miss = ResourceMgr.getIndexByStateCounty("Iowa", "Nowhere County");
        assertEquals("", miss.County);
        // Both a non-number and an index out of range decode to an empty string, as a missing
        // county gives an empty County.
        assertEquals("", ResourceMgr.decodeLocation("x"));
        assertEquals("", ResourceMgr.decodeLocation("999999"));
    }

    @Test
    public void repeatedMessageCheckKeepsTheLastThree() {
        UtilMgr.isRepeatedMsg(UUID.randomUUID().toString());
        String[] m = new String[4];
        for (int i = 0; i < 4; i++) {
            m[i] = UUID.randomUUID().toString();
            assertFalse(m[i], UtilMgr.isRepeatedMsg(m[i]));
        }
        // After m0 to m3 the three kept are m1, m2 and m3: m3 itself and a 17-character piece of
        // m2 match, while m0 has been pushed out.
        assertTrue(UtilMgr.isRepeatedMsg(m[3]));
        assertTrue(UtilMgr.isRepeatedMsg(m[2].substring(3, 20)));
        assertFalse(UtilMgr.isRepeatedMsg(m[0]));
    }

    @Test
    public void networkErrorShowsTheSnackBarMessage() {
        start();
        // Port 1 on the loopback address, where no server is expected, so the login request fails.
        exApplication.Server_Url_Root = "http://127.0.0.1:1/";
        click(view(R.id.txt_login));
        type(view(R.id.edit_username), "someone1");
        type(view(R.id.edit_password), "secret1");
        press(view(R.id.btn));
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String shown = ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
        assertTrue(shown, shown.startsWith("We are having some difficulities"));
    }
}
