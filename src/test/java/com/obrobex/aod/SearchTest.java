/*
 * Exercises both search pages of tab 3 against the server. The advanced test signs up three users
 * in one county who differ only in age or gender, sets every filter through the spinners, and
 * expects just the match, whose row opens a profile. The username tests check case-blind exact
 * search, partial search via the second radio button, local refusal of bad input shown in red, and
 * the list footer that marks no results.
 */
package com.obrobex.aod;

import android.support.design.widget.TabLayout;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrobex.aod.Managers.ResourceMgr;
import com.obrobex.aod.controllers.inside.userController;
import com.obrobex.aod.extensions.exEditComp;
import com.obrobex.aod.extensions.exListView;

import org.junit.Test;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Advanced search and username search, whose result rows open the profile. */
public class SearchTest extends AppTest {

    /**
     * Page 0 is advanced search and page 1 username search, as the tests use them.
     */
    private void openSearch(int page) {
        ((TabLayout) view(R.id.tabLayout)).getTabAt(3).select();
        idle(300);
        ((TabLayout) view("searchController", R.id.tabLayout)).getTabAt(page).select();
        idle(300);
    }

    private void pick(int spinner, String text) {
        Spinner s = view("searchFullController", spinner);
        // Scans from the last item down, so the last entry with this text wins; if none matches,
        // the selection stays as it was and the assert below fails.
        for (int i = s.getCount() - 1; i >= 0; i--)
            if (s.getItemAtPosition(i).toString().equals(text)) {
                s.setSelection(i);
                break;
            }
        idle(200);
        assertEquals(text, s.getSelectedItem().toString());
    }

    @Test
    public void advancedSearchFiltersByAgeGenderAndPlace() {
        start();
        String city = ResourceMgr.getIndexByStateCounty("Alaska", "Anchorage Municipality").County;
        String match = name("match"), older = name("older"), male = name("male");
        // City is the County index for Anchorage. The three users share it and every field except
        // age or gender, so older (40, outside 25 to 35) and male (gender 0) are filtered out.
        signup(match, "age", "30", "gender", "1", "sex", "0", "sts", "0", "stt", "1", "city", city);
        signup(older, "age", "40", "gender", "1", "sex", "0", "sts", "0", "stt", "1", "city", city);
        signup(male, "age", "30", "gender", "0", "sex", "0", "sts", "0", "stt", "1", "city", city);
        String me = name("seeker");
        signup(me);
        startAs(me);
        openSearch(0);

        pick(R.id.search_age_from, "25");
        pick(R.id.search_age_to, "35");
        pick(R.id.search_gender, "Female");
        pick(R.id.search_sexualiy, "Straight");
        pick(R.id.search_type, "Single");
        pick(R.id.search_state, "Alaska");
        pick(R.id.search_city, "Anchorage Municipality");
        // Left unchecked so that users without photos, as these are, may match.
        assertFalse(((CheckBox) view("searchFullController", R.id.search_photo)).isChecked());
        press(view("searchFullController", R.id.btn));
        waitFor(() -> rows("searchFullController").containsKey(match));
        assertFalse(rows("searchFullController").containsKey(older));
        assertFalse(rows("searchFullController").containsKey(male));

        click(rows("searchFullController").get(match));
        assertTrue(top() instanceof userController);
    }

    @Test
    public void usernameSearchFindsExactAndPartialNames() {
        String target = name("target"), me = name("finder");
        signup(target);
        signup(me);
        startAs(me);
        openSearch(1);

        // Upper case still finds the name, and only that row comes back.
        type(view("searchUserController", R.id.search_name), target.toUpperCase());
        press(view("searchUserController", R.id.btn));
        waitFor(() -> rows("searchUserController").containsKey(target));
        assertEquals(1, rows("searchUserController").size());

        ((RadioButton) view("searchUserController", R.id.search_radioBtn2)).setChecked(true);
        // The second radio button switches to partial search; dropping the first two letters
        // leaves a piece of the name.
        type(view("searchUserController", R.id.search_name), target.substring(2));
        press(view("searchUserController", R.id.btn));
        waitFor(() -> rows("searchUserController").containsKey(target));

        click(rows("searchUserController").get(target));
        assertTrue(top() instanceof userController);
    }

    @Test
    public void usernameSearchRefusesBadNamesAndEndMarkerLeavesWithNewResults() {
        String me = name("checker");
        signup(me);
        startAs(me);
        openSearch(1);
        exEditComp edit = view("searchUserController", R.id.search_name);
        // The error text is the first child of exEditComp's second child.
        TextView error = (TextView) ((ViewGroup) edit.getChildAt(1)).getChildAt(0);
        exListView list = view("searchUserController", R.id.listView);

        // The hyphen is refused with no wait: the hint shows in red right after the press.
        type(edit, "bad-name");
        press(view("searchUserController", R.id.btn));
        assertEquals(activity.getString(R.string.hint_username), error.getText().toString());
        assertEquals(Color.RED, error.getCurrentTextColor());

        ((RadioButton) view("searchUserController", R.id.search_radioBtn2)).setChecked(true);
        // Switching to partial search swaps the hint text; three letters are still shown in red as
        // refused.
        assertEquals(activity.getString(R.string.search_user_like), error.getText().toString());
        type(edit, "che");
        press(view("searchUserController", R.id.btn));
        assertEquals(Color.RED, error.getCurrentTextColor());

        type(edit, "zzzz_nobody");
        press(view("searchUserController", R.id.btn));
        // A search with no result shows one footer and no rows; the next search with results
        // removes it.
        waitFor(() -> list.getFooterViewsCount() == 1);
        assertTrue(rows("searchUserController").isEmpty());
        type(edit, me);
        press(view("searchUserController", R.id.btn));
        waitFor(() -> rows("searchUserController").containsKey(me));
        assertEquals(0, list.getFooterViewsCount());
    }
}
