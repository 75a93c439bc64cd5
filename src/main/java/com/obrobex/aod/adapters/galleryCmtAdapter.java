/*
 * Shows gallery comments as rows, keeping one cached row per comment ID, newest ID first.
 * notifyDataSetChanged sorts the item list before the list redraws. getView returns the cached row
 * whose comment ID matches, and inflates and binds a new row only the first time an ID is seen.
 */
package com.obrobex.aod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrobex.aod.R;
import com.obrobex.aod.objects.oGalleryComment;
import com.obrobex.aod.templates.tGalleryCmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class galleryCmtAdapter extends ArrayAdapter
{
    private ArrayList<oGalleryComment> _items;
    /**
     * Gains one row per distinct comment shown; rows are found by getCmtID, not by position.
     */
    private ArrayList<tGalleryCmt> _cmts;

    public galleryCmtAdapter(Context context, ArrayList<oGalleryComment> items)
    {
        super(context, 0, items);

        _cmts = new ArrayList<>();
        _items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        oGalleryComment item = getItem(position);
        tGalleryCmt view;

        for (int i = 0; i < _cmts.size(); i++)
        {
            view = _cmts.get(i);

            if (item.mID == view.getCmtID()) return view;
        }

        view  = (tGalleryCmt) LayoutInflater.from(getContext()).inflate(R.layout.template_gallery_comment, null);
        _cmts.add(view);
        view.start(item);

        return view;
    }
    
    @Override
    public int getCount()
    {
        return _items != null ? _items.size() : 0;
    }

    @Override
    public oGalleryComment getItem(int position)
    {
        return _items != null ? _items.get(position) : null;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Orders by mID, largest first; for example, IDs 3, 9, 5 sort to 9, 5, 3.
        final Comparator<oGalleryComment> comparator = new Comparator<oGalleryComment>()
        {
            @Override
            public int compare(oGalleryComment m1, oGalleryComment m2)
            {
                if (m1 == null)
                    // null should be small below all else
                    return 1;
                else if (m2 == null)
                    // null should be small below all else
                    return 1;
                else
                    return m1.mID > m2.mID ? -1 : 1;
            }
        };

        // The sort runs before the base notify so that the redraw reads the new order; it
        // reorders, in place, the list passed to the constructor.
        Collections.sort(_items, comparator);
        super.notifyDataSetChanged();
    }
}
