/*
 * Base class for the app's Conductor controllers. It keeps each view through detach, registers the
 * controller with MainActivity on every attach, and removes that registration when the view is
 * destroyed. It also offers two one-shot hooks: onAttachedtoContainer runs on the first attach,
 * and onStart runs on the first call to initiate(), which callers must invoke themselves.
 */
package com.obrobex.aod.controllers.base;

import android.os.Bundle;
import android.view.View;

import com.obrobex.aod.MainActivity;
import com.obrobex.aod.Managers.ViewMgr;
import com.bluelinelabs.conductor.Controller;

import io.reactivex.annotations.Nullable;

public abstract class baseController extends Controller
{
    private boolean _isInitiated = false;
    private boolean _isAttached = false;

    protected baseController()
    {
        // RETAIN_DETACH keeps the view when the controller detaches, so subclasses can reuse the
        // root view they cached in onCreateView.
        this.setRetainViewMode(RetainViewMode.RETAIN_DETACH);
    }

    protected baseController(Bundle args)
    {
        super(args);
        this.setRetainViewMode(RetainViewMode.RETAIN_DETACH);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onAttach(@Nullable View view)
    {
        super.onAttach(view);
        // Registration with MainActivity runs on every attach, since onDestroyView removes it.
        // _isAttached is never cleared, so onAttachedtoContainer runs only on the first attach of
        // this instance.
        MainActivity.addController(view, this);
        if(!_isAttached)
        {
            _isAttached = true;
            onAttachedtoContainer();
        }
    }

    @Override
    public void onDestroyView(View view)
    {
        // Registration is added with the instance but removed by class name.
        MainActivity.removeController(view, this.getClass().toString());
        super.onDestroyView(view);
    }

    protected void onStart()
    {

    }

    protected void onAttachedtoContainer()
    {

    }

    public final void initiate()
    {
        // The flag is set before onStart runs, so a nested or repeated initiate() call does
        // nothing.
        if(!_isInitiated)
        {
            _isInitiated = true;
            onStart();
        }
    }

    public void showLoader(boolean visible)
    {
        ViewMgr.showLoaderInCenter(this.getView(), visible);
    }
}
