/*
 * Loads .webp images from the app server into ImageViews with Picasso. Both methods build the URL
 * the same way. Each uses a user placeholder when the path is exactly "images/icons/" and a photo
 * placeholder otherwise, and puts a broken-image drawable in the view if loading fails.
 * addRemoteTask also drops the URL from Picasso's memory cache and skips its disk cache, so an
 * image changed on the server is downloaded again.
 */
package com.obrobex.aod.networks;

import android.widget.ImageView;

import com.obrobex.aod.Managers.DrawableMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.exApplication;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.Objects;

public class ImageLoader
{
    public static void addTask(ImageView _imgView, String path, String name)
    {
        // For example, path "images/public/" and name "42" give Server_Url_Root followed by
        // "images/public/42.webp". The name is passed without its extension.
        String fullPath = exApplication.Server_Url_Root + path + name + ".webp";

        // This is an exact, null-safe string match, so "images/icons" without the trailing slash
        // gets the photo placeholder.
        if (Objects.equals(path, "images/icons/"))
        {
            Picasso.get()
                    .load(fullPath)
                    .placeholder(DrawableMgr.getDrawable(R.drawable.ic_placeholder_user))
                    .into(_imgView, new Callback()
            {
                @Override
                public void onSuccess() {}
                @Override
                public void onError(Exception e)
                {
                    // Replaces the placeholder, so a failed load looks different from one still in
                    // progress.
                    _imgView.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_broken));
                }
            });
        }
        else
        {
            Picasso.get()
                    .load(fullPath)
                    .placeholder(DrawableMgr.getDrawable(R.drawable.ic_placeholder_photo))
                    .into(_imgView, new Callback()
            {
                @Override
                public void onSuccess() {}
                @Override
                public void onError(Exception e)
                {
                    _imgView.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_broken));
                }
            });
        }
    }

    /**
     * Same URL and placeholders as addTask, but forces a fresh download of the URL.
     */
    public static void addRemoteTask(ImageView _imgView, String path, String name)
    {
        String fullPath = exApplication.Server_Url_Root + path + name + ".webp";

        // Must run before load, or a bitmap already held in memory for this URL would be shown
        // instead of the server's current copy.
        Picasso.get().invalidate(fullPath);

        if (Objects.equals(path, "images/icons/"))
        {
            Picasso.get()
                    .load(fullPath)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(DrawableMgr.getDrawable(R.drawable.ic_placeholder_user))
                    .into(_imgView, new Callback()
                    {
                        @Override
                        public void onSuccess() {}
                        @Override
                        public void onError(Exception e)
                        {
                            _imgView.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_broken));
                        }
                    });
        }
        else
        {
            Picasso.get()
                    .load(fullPath)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(DrawableMgr.getDrawable(R.drawable.ic_placeholder_photo))
                    .into(_imgView, new Callback()
                    {
                        @Override
                        public void onSuccess() {}
                        @Override
                        public void onError(Exception e)
                        {
                            _imgView.setImageDrawable(DrawableMgr.getDrawable(R.drawable.ic_broken));
                        }
                    });
        }
    }
}
