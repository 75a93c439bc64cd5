/*
 * Shows gallery photos as rows and updates each photo's comment and like counts in place. getView
 * binds each photo into the recycled row, or into a freshly inflated row that is also kept in
 * _views. The counter methods change the count on the matching photo in the item list, then push
 * the new value to every kept row showing that photo. The item list and the visible rows therefore
 * agree without a full refresh.
 */
package com.obrobex.aod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrobex.aod.R;
import com.obrobex.aod.objects.oGallery;
import com.obrobex.aod.templates.tGalleryItem;

import java.util.ArrayList;
import java.util.List;

public class galleryAdapter extends ArrayAdapter
{
    private ArrayList<oGallery> _items;
    /**
     * Every row inflated so far; because rows are recycled, updates find them by getPhotoID rather
     * than by position.
     */
    private List<tGalleryItem> _views;
    private LayoutInflater _inflater;

    public galleryAdapter(Context context, ArrayList<oGallery> items)
    {
        super(context, 0, items);

        _views = new ArrayList<>();
        _items = items;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            oGallery item = getItem(position);
            // Unlike the cached adapters, this one reuses the platform's recycled row and rebinds
            // it through start.
            tGalleryItem view = (tGalleryItem) convertView;

            if (view == null)
            {
                // convertView is empty
                view = (tGalleryItem) _inflater.inflate(R.layout.template_gallery_item, null);
                _views.add(view);
            }

            view.start(item);

            return view;
        }
        catch (Exception e)
        {
            // Any failure while binding reaches the list as itself, not as a null row.
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getCount()
    {
        return _items.size();
    }

    @Override
    public oGallery getItem(int position)
    {
        return _items.get(position);
    }

    public void incrementCommentCount(String id)
    {
        try
        {
            // A non-numeric id throws NumberFormatException, which is caught below, and nothing
            // changes; for example, "42" matches the photo whose mID is 42.
            int photoID = Integer.parseInt(id);

            for (oGallery g : _items)
            {
                if (g.mID == photoID)
                {
                    // photo found!
                    tGalleryItem view;

                    g.mCmts += 1; // increment _cmts counter

                    // More than one kept row may carry this photo, so each matching row gets the
                    // new count.
                    for (int j = 0; j < _views.size(); j++)
                    {
                        view = _views.get(j);

                        if (view.getPhotoID() == photoID)
                        {
                            view.setCmtCount(g.mCmts); // _cmts counter updated
                        }
                    }

                    break;
                }
            }
        }
        catch (Exception e)
        {
            // not number photo id
        }
    }

    /**
     * Adds or removes one like on the matching photo, holds the count at zero or above, and
     * returns the new count; it returns 0 when no photo matches. For example, mLikers 0 with
     * isLiked false becomes -1 and is then reset to 0.
     */
    public int updateLikerCount(int photoID, boolean isLiked)
    {
        int count = 0;

        for (oGallery g : _items)
        {
            if (g.mID == photoID)
            {
                // photo found!
                tGalleryItem view;

                if (isLiked)
                    g.mLikers += 1; // increment likers counter
                else
                    g.mLikers -= 1; // decrement likers counter

                if (g.mLikers < 0)
                    // negative likers count is impossible
                    g.mLikers = 0;

                for (int j = 0; j < _views.size(); j++)
                {
                    view = _views.get(j);

                    if (view.getPhotoID() == photoID)
                    {
                        view.syncLikeWithNoAnimation(g.mLikers); // likers counter updated
                        view.setLikeDrawable(isLiked); // update the like drawable
                    }
                }

                count = g.mLikers;
                break;
            }
        }

        return count;
    }
}
