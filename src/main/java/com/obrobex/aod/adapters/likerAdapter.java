/*
 * Shows likers as profile rows, with one cached row per user name. Whenever notifyDataSetChanged
 * runs, the rows are reordered by liker ID, largest first. getView searches the kept rows for the
 * item's user name, and inflates and binds a new profile row only when none matches.
 */
package com.obrobex.aod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrobex.aod.R;
import com.obrobex.aod.objects.oLiker;
import com.obrobex.aod.templates.tSimpProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class likerAdapter extends ArrayAdapter
{
    private ArrayList<oLiker> _items;
    /**
     * Every profile row built so far, keyed by getUsername; the same user at two positions shares
     * one row.
     */
    private ArrayList<tSimpProfile> _profiles;
    private LayoutInflater _inflater;

    public likerAdapter(Context context, ArrayList<oLiker> items)
    {
        super(context, 0, items);

        _profiles = new ArrayList<>();
        _items = items;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        oLiker item = getItem(position);
        tSimpProfile view;

        for (int i = 0; i < _profiles.size(); i++)
        {
            view = _profiles.get(i);

            // Calls equals on the item's name, so each item needs a non-null mUsername.
            if (item.mUsername.equals(view.getUsername())) return view;
        }

        view  = (tSimpProfile) _inflater.inflate(R.layout.template_simp_profile, null);
        _profiles.add(view);
        view.start(item);

        return view;
    }
    
    @Override
    public int getCount()
    {
        return _items != null ? _items.size() : 0;
    }

    @Override
    public oLiker getItem(int position)
    {
        return _items != null ? _items.get(position) : null;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Larger mID first; for example, IDs 2, 7, 4 become 7, 4, 2.
        final Comparator<oLiker> comparator = new Comparator<oLiker>()
        {
            @Override
            public int compare(oLiker m1, oLiker m2)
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

        // Sorts the constructor's list in place before the base class redraws from it.
        Collections.sort(_items, comparator);
        super.notifyDataSetChanged();
    }
}
