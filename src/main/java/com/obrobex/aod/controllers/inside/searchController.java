/*
 * Hosts two search pages in a swipeable pager with a tab strip, one for advanced criteria and one
 * for name lookup. onStart builds the page list, where each entry names a controller class. The
 * router pager adapter creates that class by reflection the first time a page's router has no
 * root. The tab strip is bound to the pager, each tab gets a custom text view whose color marks
 * the selected page, and a page change listener recolors the tabs. The view is inflated once and
 * reused.
 */
package com.obrobex.aod.controllers.inside;

import android.os.Bundle;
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

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class searchController extends baseController
{
    public searchController()
    {
    }

    public searchController(Bundle args)
    {
        super(args);
    }

    private View _rootView;
    private routerPagerAdapter _adapter;
    private TabLayout _tabLayout;
    private ViewPager _pager;
    /**
     * Page descriptors; entry i is pager position i and tab i, so list order sets tab order and
     * titles.
     */
    private ArrayList<oController> _data;

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        if (_rootView == null)
        {
            _rootView = inflater.inflate(R.layout.controller_search, container, false);
        }
        return _rootView;
    }

    /**
     * Rebuilds the page list and adapter and rebinds the pager and tabs each time it runs.
     */
    public void onStart()
    {
        _data = new ArrayList<>();
        // Each class name must name a baseController subclass with a public no-argument
        // constructor, because configureRouter builds it through getConstructor(). Both search
        // controllers in this package have one.
        _data.add(new oController("Advanced", 0, 0, "com.obrobex.aod.controllers.inside.searchFullController"));
        _data.add(new oController("User", 0, 0, "com.obrobex.aod.controllers.inside.searchUserController"));

        _adapter = new routerPagerAdapter(this)
        {
            @Override
            public void configureRouter(@NonNull Router router, int position)
            {
                // A router that already has a root keeps its controller, so returning to a page
                // does not create a new instance.
                if (!router.hasRootController())
                {
                    try
                    {
                        Class cls = Class.forName(_data.get(position).ClassName);
                        Constructor constructor = cls.getConstructor();
                        baseController controller = (baseController) constructor.newInstance();

                        RouterTransaction transaction = RouterTransaction.with(controller);
                        router.setRoot(transaction);
                    }
                    catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e)
                    {

                    }
                }
            }

            @Override
            public int getCount()
            {
                return _data.size();
            }

            // Adapter titles are empty; the visible tab text comes from the custom views set after
            // setup.
            @Override
            public CharSequence getPageTitle(int position)
            {
                return "";
            }
        };

        // pager
        _pager = _rootView.findViewById(R.id.pager);
        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Recolors every tab, not just the old and new one, so exactly one tab carries the
                // active color after any selection.
                for (int i = 0; i < _data.size(); i++)
                {
                    TextView textView = (TextView) _tabLayout.getTabAt(i).getCustomView();
                    if (i == position)
                        textView.setTextColor(getResources().getColor(R.color.dark0, null));
                    else
                        textView.setTextColor(getResources().getColor(R.color.nav_idle, null));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });

        // tab layout
        _tabLayout = _rootView.findViewById(R.id.tabLayout);
        // The loop below relies on the tabs having been created from the adapter's count, which
        // must equal _data.size() because it indexes _data.
        _tabLayout.setupWithViewPager(_pager);
        _pager.setAdapter(_adapter);

        LayoutInflater inflater = LayoutInflater.from(_rootView.getContext());
        for (int i = 0; i < _tabLayout.getTabCount(); i++)
        {
            // Inflated without a parent because setCustomView attaches it to the tab.
            TextView textView = (TextView) inflater.inflate(R.layout.template_tab_textview_sub, null);
            textView.setText(_data.get(i).Title);

            // Tab 0 starts active because the pager opens on position 0 and the listener is not
            // called for that first page.
            if (i == 0)
            {
                textView.setTextColor(getResources().getColor(R.color.dark0, null));
            }
            else
            {
                textView.setTextColor(getResources().getColor(R.color.nav_idle, null));
            }

            _tabLayout.getTabAt(i).setCustomView(textView);
        }
    }
}
