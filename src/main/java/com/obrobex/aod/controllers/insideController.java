/*
 * Hosts the signed-in area: a ViewPager of six tabs, each backed by its own Conductor router whose
 * root controller is built by reflection from a class name. The constructor fills _data and
 * creates the adapter before any view exists. onAttachedtoContainer then binds the pager, tab
 * strip and adapter, and gives each tab an icon view. Selecting a page swaps every tab icon
 * between its active and idle drawable. moveBack lets the host step the pager one page left before
 * leaving.
 */
package com.obrobex.aod.controllers;

import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.Managers.ValidatorMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.adapters.routerPagerAdapter;
import com.obrobex.aod.attributes.TabAttrs;
import com.obrobex.aod.controllers.base.baseController;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.objects.oController;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class insideController extends baseController
{
    private ViewGroup _rootView;
    private ViewPager _pager;
    private TabLayout _tabLayout;

    /**
     * The order of this list is the pager order: index p in _data must line up with tab p and page
     * p for icons and routers to match.
     */
    private ArrayList<oController> _data = new ArrayList<>();

    private routerPagerAdapter _adapter;

    public insideController()
    {
        _data.add(new oController(TabAttrs.Gallery, R.drawable.ic_gallery_active, R.drawable.ic_gallery_idle,
                "com.obrobex.aod.controllers.inside.galleryController"));
        _data.add(new oController("Fav", R.drawable.ic_favs_active, R.drawable.ic_favs_idle,
                "com.obrobex.aod.controllers.inside.favController"));
        _data.add(new oController(TabAttrs.Message, R.drawable.ic_mail_active, R.drawable.ic_mail_idle,
                "com.obrobex.aod.controllers.inside.msgController"));
        _data.add(new oController(TabAttrs.Search, R.drawable.ic_search_active, R.drawable.ic_search_idle,
                "com.obrobex.aod.controllers.inside.searchController"));
        _data.add(new oController(TabAttrs.Chat, R.drawable.ic_chat_active, R.drawable.ic_chat_idle,
                "com.obrobex.aod.controllers.inside.chatController"));
        _data.add(new oController(TabAttrs.Profile, R.drawable.ic_me_active, R.drawable.ic_me_idle,
                "com.obrobex.aod.controllers.inside.meController"));

        _adapter = new routerPagerAdapter(this)
        {
            @Override
            public void configureRouter(@NonNull Router router, int position)
            {
                // Each page keeps its router, so the root is created only the first time that
                // router is configured, which preserves the tab's history.
                if (!router.hasRootController())
                {
                    try
                    {
                        // Each ClassName must be a fully qualified baseController subclass with a
                        // public no-argument constructor.
                        router.setRoot(RouterTransaction.with((baseController)Class.forName(_data.get(position).ClassName).getConstructor().newInstance()));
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

            @Override
            public CharSequence getPageTitle(int position)
            {
                // Titles are blank because each tab shows only an icon in a custom view.
                return "";
            }
        };
    }

    @Override
    protected View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container)
    {
        if (_rootView == null)
            _rootView = (ViewGroup) inflater.inflate(R.layout.controller_inside, container, false);
        return _rootView;
    }

    @Override
    public void onAttachedtoContainer()
    {
        // Makes login the root if this screen is reached without a username that passes
        // ValidatorMgr.
        if(TextUtils.isEmpty(exApplication.Username) || !ValidatorMgr.ValidateUser(exApplication.Username))
            getRouter().setRoot(RouterTransaction.with(new loginController()));

        _pager = _rootView.findViewById(R.id.pager);
        _pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Every tab is refreshed, not just the old and new ones, so the loop needs no
                // memory of the previous page.
                for(int p = 0; p < _data.size(); p++)
                {
                    ImageView img = (ImageView)(_tabLayout.getTabAt(p)).getCustomView();
                    if(p == position)
                        img.setImageDrawable(DrawableMgr.getDrawable(_data.get(p).Activie_Icon));
                    else
                        img.setImageDrawable(DrawableMgr.getDrawable(_data.get(p).Idle_Icon));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        _tabLayout = _rootView.findViewById(R.id.tabLayout);
        // The tab strip is linked before the adapter is set, and it builds its tabs from the
        // adapter once that is set, so getTabCount matches _data in the loop below.
        _tabLayout.setupWithViewPager(_pager);
        _pager.setAdapter(_adapter);

        LayoutInflater layoutInflater = LayoutInflater.from(_rootView.getContext());

        // Custom icon views are attached only after setAdapter, because the tab strip rebuilds its
        // tabs from the adapter and would drop views set earlier.
        for(int p = 0; p < _tabLayout.getTabCount(); p++)
        {
            ImageView img = (ImageView)layoutInflater.inflate(R.layout.template_tab_textview, null);
            // Page 0 starts selected, so only its icon begins in the active state.
            if(p == 0)
                img.setImageDrawable(DrawableMgr.getDrawable(_data.get(p).Activie_Icon));
            else
                img.setImageDrawable(DrawableMgr.getDrawable(_data.get(p).Idle_Icon));

            _tabLayout.getTabAt(p).setCustomView(img);
        }
    }

    @Override
    protected void onDetach(View view)
    {
        MainActivity activity = (MainActivity) getActivity();
        MainActivity.getController(_rootView, TabAttrs.Gallery);
    }

    public boolean moveBack()
    {
        // Returns true when it moved the pager, so a caller can consume Back; for example, from
        // Chat at index 4 it goes to Search at index 3. On the first page it returns false and
        // leaves Back to the caller.
        int pos = _pager.getCurrentItem();
        if(pos > 0)
        {
            _pager.setCurrentItem(pos - 1);
            return true;
        }
        return false;
    }
}
