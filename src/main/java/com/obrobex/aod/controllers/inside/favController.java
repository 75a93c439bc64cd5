/*
 * Shows a two-page pager under a tab bar, where each page hosts its own router. onStart builds the
 * page list and an adapter that creates each page's root controller by reflection from a class
 * name. It also builds custom tab labels whose colour marks the selected page.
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

public class favController extends baseController
{
    private TabLayout _tabLayout;
    private ViewPager _pager;
    private routerPagerAdapter _adapter;
    /**
     * Page list; its order fixes both the tab order and which controller each page gets.
     */
    private ArrayList<oController> _data;
    private View _rootView;

    public favController(){}
    public favController(Bundle args){
        super(args);
    }

    @NonNull
    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        if(_rootView == null)
            _rootView = inflater.inflate(R.layout.controller_fav, container, false);
        return _rootView;
    }

    @Override
    public void onStart()
    {
        // Rebuilt on every start, together with the adapter, so the pages are set up again from
        // this list each time.
        _data = new ArrayList<>();
        _data.add(new oController("Who Liked me", 0, 0, "com.obrobex.aod.controllers.inside.favLikerController"));
        _data.add(new oController("Who I liked", 0, 0, "com.obrobex.aod.controllers.inside.favLikedController"));

        _adapter = new routerPagerAdapter(this)
        {
            @Override
            public void configureRouter(@NonNull Router router, int position)
            {
                // Only an empty router gets a root, so a page that already has one is left alone.
                // The class needs a public no-arg constructor, and the reflection errors listed
                // are swallowed, leaving that page blank.
                if(!router.hasRootController())
                {
                    try
                    {
                        Class<?> cls = Class.forName(_data.get(position).ClassName);
                        Constructor<?> ctor = cls.getConstructor();
                        baseController _controller = (baseController)ctor.newInstance();
                        router.setRoot(RouterTransaction.with(_controller));
                    }
                    catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e){}
                }
            }

            @Override
            public int getCount() {
                return _data.size();
            }

            // Empty because each tab shows a custom label set in onStart instead.
            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
        };

        _pager = _rootView.findViewById(R.id.pager);
        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
            public void onPageSelected(int position)
            {
                // Recolours every tab label on each page change: dark for the selected page, idle
                // for the rest.
                for(int i=0; i<_data.size(); i++)
                {
                    TextView _title = (TextView)_tabLayout.getTabAt(i).getCustomView();
                    if(i == position)
                        _title.setTextColor(getResources().getColor(R.color.dark0, null));
                    else
                        _title.setTextColor(getResources().getColor(R.color.nav_idle, null));
                }
            }
        });

        _tabLayout = _rootView.findViewById(R.id.tabLayout);
        // Tabs are linked before the adapter is set; the tabs come from the adapter, so labels can
        // only be attached after setAdapter below.
        _tabLayout.setupWithViewPager(_pager);

        _pager.setAdapter(_adapter);
        LayoutInflater _inflater = LayoutInflater.from(_rootView.getContext());
        for(int i=0; i<_tabLayout.getTabCount(); i++)
        {
            TextView _label = (TextView)_inflater.inflate(R.layout.template_tab_textview_sub, null);
            _label.setText(_data.get(i).Title);

            // The first tab starts highlighted, matching the pager's initial page.
            if(i == 0)
                _label.setTextColor(getResources().getColor(R.color.dark0, null));
            else
                _label.setTextColor(getResources().getColor(R.color.nav_idle, null));
            _tabLayout.getTabAt(i).setCustomView(_label);
        }
    }
}
