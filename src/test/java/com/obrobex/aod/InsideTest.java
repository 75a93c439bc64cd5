/*
 * Checks the inside screen's six tabs: selecting tab 2 must move the pager to page 2 and give that
 * tab its active icon while tab 0 turns idle; Back must then step the pager to page 1 and keep the
 * inside controller on top.
 */
package com.obrobex.aod;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.controllers.homeController;
import com.obrobex.aod.controllers.insideController;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The inside tabs swap their icons, and Back steps back through them. */
public class InsideTest extends AppTest {

    @Test
    public void tabsSwapIconsAndBackStepsThroughThem() {
        String user = name("tabber");
        signup(user);
        startAs(user);
        ViewPager pager = view(R.id.pager);
        TabLayout tabs = view(R.id.tabLayout);
        assertEquals(6, tabs.getTabCount());

        tabs.getTabAt(2).select();
        // Lets the pager finish switching before its current item and the tab icons are read.
        idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertSame(DrawableMgr.getDrawable(R.drawable.ic_mail_active), ((ImageView) tabs.getTabAt(2).getCustomView()).getDrawable());
        assertSame(DrawableMgr.getDrawable(R.drawable.ic_gallery_idle), ((ImageView) tabs.getTabAt(0).getCustomView()).getDrawable());

        // Back here moves from page 2 to page 1 instead of leaving the inside screen, which the
        // top() check confirms.
        activity.onBackPressed();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(top() instanceof insideController);
    }
}
