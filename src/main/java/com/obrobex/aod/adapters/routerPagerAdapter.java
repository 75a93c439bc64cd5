package com.obrobex.aod.adapters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.aod.controllers.base.baseController;
import com.bluelinelabs.conductor.Controller;
import com.bluelinelabs.conductor.Router;
import com.bluelinelabs.conductor.RouterTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * PagerAdapter whose pages are Conductor child Routers of _host. Only the primary page's
 * controllers show options menus, and its root controller is initiated each time it becomes
 * primary.
 */
public abstract class routerPagerAdapter extends PagerAdapter
{
    @NonNull
    private final Controller _host;
    /**
     * Saved router state keyed by position; an entry is consumed the first time that position is
     * instantiated with an empty router.
     */
    private SparseArray<Bundle> _savedPages = new SparseArray<>();
    private SparseArray<Router> _visibleRouters = new SparseArray<>();
    private ArrayList<Integer> _savedPageHistory = new ArrayList<>();
    private Router _currentPrimaryRouter;

    /**
     * @param host Controller has the instance of PagerAdapter
     */
    public routerPagerAdapter(@NonNull Controller host)
    {
        _host = host;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        long itemId = getItemId(position);
        // The same container and item ID always give the same name, so getChildRouter returns the
        // existing router. Example: container 2131 and item 4 give "2131:4".
        String name = makeRouterName(container.getId(), itemId);

        Router router = _host.getChildRouter(container, name);

        // Saved state is applied only to a router with no root yet, then removed so it is restored
        // at most once.
        if (!router.hasRootController())
        {
            Bundle bundle = _savedPages.get(position);

            if (bundle != null)
            {
                router.restoreInstanceState(bundle);
                _savedPages.remove(position);
                // The cast makes remove take an object, not an index.
                _savedPageHistory.remove((Integer) position);
            }
        }

        // Reattaches the router's existing backstack to its container before the page is
        // configured.
        router.rebindIfNeeded();
        // This runs on every instantiate, not only when a router is new, so implementations must
        // check hasRootController before setting a root.
        configureRouter(router, position);

        // Non-primary pages start with their menus hidden; setPrimaryItem shows them later.
        if (router != _currentPrimaryRouter)
        {
            List<RouterTransaction> transactions = router.getBackstack();
            Controller controller;

            for (RouterTransaction transaction : transactions)
            {
                controller = transaction.controller();
                controller.setOptionsMenuHidden(true);
            }
        }

        // A later router at the same position replaces the earlier entry.
        _visibleRouters.put(position, router);

        return router;
    }

    /**
     * Pages are neither removed from the container nor saved when the pager drops them.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        // none
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object)
    {
        Router router = (Router) object;

        if (router != _currentPrimaryRouter)
        {
            // A new page has become the current page: hide the options menu of
            // the previous page, show the new one's and initiate its root controller

            if (_currentPrimaryRouter != null)
            {
                List<RouterTransaction> transactions = _currentPrimaryRouter.getBackstack();
                Controller controller;

                for (RouterTransaction transaction : transactions)
                {
                    controller = transaction.controller();
                    controller.setOptionsMenuHidden(true);
                }
            }

            if (router != null)
            {
                List<RouterTransaction> transactions = router.getBackstack();
                Controller controller;

                for (RouterTransaction transaction : transactions)
                {
                    controller = transaction.controller();
                    controller.setOptionsMenuHidden(false);
                }
            }

            _currentPrimaryRouter = router;

            // A null object means the pager has no current page, so there is no root to initiate.
            if (router == null) return;
            List<RouterTransaction> transactions = _currentPrimaryRouter.getBackstack();

            if (transactions.size() > 0)
            {
                // Index 0 is the backstack root and must be a baseController. initiate runs again
                // whenever this page becomes primary after another page.
                baseController controller = (baseController) transactions.get(0).controller();
                controller.initiate();
            }
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // A page matches a view when any controller in its backstack owns that view.
        List<RouterTransaction> transactions = ((Router) object).getBackstack();

        for (RouterTransaction transaction : transactions)
        {
            if (transaction.controller().getView() == view)
                return true;
        }

        return false;
    }

    /**
     * Translates position to an ID that remains consistent even after position changes.
     * This is used to generate the Router tag so that Routers can always be associated with the
     * same data, even if the data moves position. If your data is not affected by position changes,
     * the default implementation of identity mapping is sufficient.
     *
     * @param position The visible position of the item whose ID is desired.
     * @return The identification for this item
     */
    public long getItemId(int position)
    {
        // Identity mapping: position 3 gives ID 3, so a router stays tied to a position, not to
        // its data.
        return position;
    }

    /**
     * Called when a new Router is created. It is recommended to initialize the Router with a
     * RouterTransaction that will be displayed.
     *
     * @param router The Router that has been newly created
     * @param position The position that the new Router will appear at
     */
    public abstract void configureRouter(@NonNull Router router, int position);

    private static String makeRouterName(int parentId, long itemId)
    {
        return parentId + ":" + itemId;
    }
}
