/*
 * Shows one photo full screen in a zoomable PhotoView, with a back icon that hands off to the
 * activity's back handling. The path and image name go into the args, while a drawable given to
 * the first constructor is kept only in a field.
 */
package com.obrobex.aod.controllers.inside;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.obrobex.aod.Managers.BundleMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.networks.ImageLoader;
import com.bluelinelabs.conductor.Controller;
import com.github.chrisbanes.photoview.PhotoView;

public class zoomController extends Controller {
    private PhotoView _photoView;
    private Drawable _drawable;

    public zoomController(String path, String imgName, Drawable drawable) {
        // Only the name and path go into the Bundle; the drawable is set after delegating.
        this(new BundleMgr(new Bundle()).putString("name", imgName).putString("path", path).build());

        _drawable = drawable;
    }

    public zoomController(Bundle args) {
        super(args);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull final ViewGroup container) {
        RelativeLayout rParent = (RelativeLayout) inflater.inflate(R.layout.controller_zoom, container, false);

        _photoView = rParent.findViewById(R.id.photo);
        // Shows the drawable given to the constructor; rebuilt from its args, it loads the photo
        // from the path and name instead.
        if (_drawable != null) _photoView.setImageDrawable(_drawable);
        else ImageLoader.addTask(_photoView, getArgs().getString("path"), getArgs().getString("name"));

        rParent.findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        return rParent;
    }
}
