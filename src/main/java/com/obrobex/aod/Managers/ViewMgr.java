/*
 * Shows and hides loading indicators inside a container by inserting the indicator as its first
 * child and hiding the other children, then reverses both steps. Hidden children are marked with a
 * tag, so a restore shows only children that were hidden this way. It also searches the activity's
 * view tree for views by class name.
 */
package com.obrobex.aod.Managers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrobex.aod.MainActivity;
import com.obrobex.aod.R;
import com.obrobex.aod.extensions.exImageRotator;
import com.obrobex.aod.extensions.exLoader;

public class ViewMgr {

    private ViewMgr() {
    }

    /**
     * Returns false when the view is not a ViewGroup, or when a loader is already the first child.
     * Otherwise it returns true after showing or removing the loader.
     */
    public static boolean showLoaderInCenter(View input_view, boolean _visible) {

        if (input_view instanceof ViewGroup) {
            ViewGroup _viewGroup = (ViewGroup) input_view;
            if (_visible) {

                if (_viewGroup.getChildCount() > 0 && _viewGroup.getChildAt(0) instanceof exLoader) {
                    return false;
                } else {
                    // Runs before the loader is added, so the loader itself is not hidden.
                    hideChildren(_viewGroup, _visible);
                    exLoader _loader = (exLoader) LayoutInflater.from(_viewGroup.getContext()).inflate(R.layout.ex_loader, _viewGroup, false);
                    _viewGroup.addView(_loader, 0);
                }

            } else {
                if (_viewGroup.getChildCount() > 0) {
                    View _view = _viewGroup.getChildAt(0);
                    if (_view instanceof exLoader) {
                        _viewGroup.removeView(_view);
                    }
                }
                hideChildren(_viewGroup, _visible);
            }

            return true;
        } else {
            return false;
        }
    }
    /**
     * Each show call inserts a new rotator at index 0. Hiding stops and removes only the one at
     * index 0.
     */
    public static void showLoaderAtStart(View input_view, boolean _visible) {

        if (input_view instanceof ViewGroup) {
            ViewGroup _viewGroup = (ViewGroup) input_view;
            if (_visible) {
                hideChildren(_viewGroup, _visible);

                exImageRotator _loader = (exImageRotator) LayoutInflater.from(_viewGroup.getContext()).inflate(R.layout.ex_loader_image, _viewGroup, false);

                _viewGroup.addView(_loader, 0);

                _loader.rotate();
            } else {
                if (_viewGroup.getChildCount() > 0) {
                    View _view = _viewGroup.getChildAt(0);
                    if (_view instanceof exImageRotator) {
                        exImageRotator _c_img_rot = (exImageRotator) _view;
                        _c_img_rot.stop();
                        _viewGroup.removeView(_view);
                    }
                }
                hideChildren(_viewGroup, _visible);
            }
        }
    }

    /**
     * true hides the visible children and tags them; false shows every tagged child that is GONE.
     * The tag is left set, so such a child is shown again on later restores.
     */
    private static void hideChildren(ViewGroup _viewGroup, boolean _visiblilty) {

        for (int i = 0; i < _viewGroup.getChildCount(); i++) {
            View child = _viewGroup.getChildAt(i);
            if (_visiblilty) {
                if (child.getVisibility() == View.VISIBLE) {
                    child.setVisibility(View.GONE);
                    child.setTag(_visiblilty);
                }
            } else {
                if (child.getTag() != null && child.getVisibility() == View.GONE) {
                        child.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Searches from MainActivity._appRoot, not from input_view. The view's context must be a
     * MainActivity because of the cast.
     */
    public static void findView(View input_view,String view_name, iOnViewFound viewFound) {
        MainActivity activity = (MainActivity)input_view.getContext();
        findView(MainActivity._appRoot,view_name,viewFound);


    }
    /**
     * A child matches when its class string, e.g. "class android.widget.TextView", contains
     * view_name. The callback fires for every match, and a matching group is not searched further.
     */
    private static void findView(ViewGroup _viewGroup,String view_name, iOnViewFound viewFound) {

        for (int i = 0; i < _viewGroup.getChildCount(); i++) {
            View child = _viewGroup.getChildAt(i);
            String classString = child.getClass().toString();
            if (classString.contains(view_name)){
                viewFound.onViewFound(child);
            }
            else
                if (child instanceof ViewGroup) {
                    findView((ViewGroup)child ,view_name, viewFound);
            }
        }
    }

    public interface iOnViewFound {
        void onViewFound(View obj);
    }
}
