/*
 * Hosts a two-page pager with tabs, "Inbox" and "Sent". Each page is a router whose root
 * controller is created by reflection from the class name stored in its oController entry. Each
 * tab's title is a custom TextView: the selected tab gets color dark0 and the others nav_idle,
 * both at start-up and on every page change. The adapter is attached after setupWithViewPager, and
 * the custom tab views are installed after that because the loop reads getTabCount.
 */
package com.obrobex.aod.controllers.inside;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrobex.aod.R;
import com.obrobex.aod.adapters.routerPagerAdapter;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.objects.oController;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class msgController extends baseController {

    private View _rootView;
    private ViewPager _pager;
    private TabLayout _tabLayout;

    /**
     * Page descriptors in tab order; the adapter's page count, each page's controller class and
     * each tab title all come from this list.
     */
    private ArrayList<oController> _data;
    private routerPagerAdapter _adapter;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container) {
        if (_rootView == null) {
            _rootView = inflater.inflate(R.layout.controller_message, container, false);
        }
        return _rootView;
    }

    @Override
    public void onStart() {
        _data = new ArrayList<>();
        _data.add(new oController("Inbox", 0, 0, "com.obrobex.aod.controllers.inside.inboxController"));
        _data.add(new oController("Sent", 0, 0, "com.obrobex.aod.controllers.inside.sentController"));

        _adapter = new routerPagerAdapter(this) {
            @Override
            public void configureRouter(@NonNull Router router, int position) {
                // A router keeps its root once set, so revisiting a page reuses the existing
                // controller instead of creating a new one.
                if (!router.hasRootController()) {
                    try {
                        // The named class needs a public no-argument constructor; any reflection
                        // failure is swallowed and that page is left with no controller.
                        Object object = Class.forName(_data.get(position).ClassName).getConstructor().newInstance();
                        router.setRoot(RouterTransaction.with((baseController) object));
                    } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
                    }
                }
            }

            @Override
            public int getCount() {
                return _data.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles are left empty here because each tab shows the custom TextView installed
                // in onStart.
                return "";
            }
        };

        _pager = (ViewPager) _rootView.findViewById(R.id.pager);
        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Every tab is recolored on each selection, so exactly one tab has the selected
                // color. The loop relies on the custom views set in onStart existing for each
                // index.
                for (int i = 0; i < _data.size(); i++) {
                    TextView textView = (TextView) _tabLayout.getTabAt(i).getCustomView();
                    if (i == position) {
                        textView.setTextColor(getResources().getColor(R.color.dark0, null));
                    } else {
                        textView.setTextColor(getResources().getColor(R.color.nav_idle, null));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        _tabLayout = (TabLayout) _rootView.findViewById(R.id.tabLayout);
        _tabLayout.setupWithViewPager(_pager);
        _pager.setAdapter(_adapter);

        LayoutInflater layoutInflater = LayoutInflater.from(_rootView.getContext());
        for (int i = 0; i < _tabLayout.getTabCount(); i++) {
            TextView textView = (TextView) layoutInflater.inflate(R.layout.template_tab_textview_sub, null);
            textView.setText(_data.get(i).Title);
            // Tab 0 starts in the selected color to match the pager's initial page at position 0.
            if (i == 0) {
                textView.setTextColor(getResources().getColor(R.color.dark0, null));
            } else {
                textView.setTextColor(getResources().getColor(R.color.nav_idle, null));
            }
            _tabLayout.getTabAt(i).setCustomView(textView);
        }
    }
}
