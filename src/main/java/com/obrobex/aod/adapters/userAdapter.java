/*
 * Shows simple profiles as rows, inflating and binding a fresh profile row on every getView call.
 * Unlike the other list adapters here, it keeps no cache and ignores the recycled convertView, so
 * each redraw builds new rows.
 */
package com.obrobex.aod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrobex.aod.R;
import com.obrobex.aod.objects.oSimpProfile;
import com.obrobex.aod.templates.tSimpProfile;

import java.util.ArrayList;

public class userAdapter extends ArrayAdapter
{
    private ArrayList<oSimpProfile> _items;
    private LayoutInflater _inflater;

    public userAdapter(Context context, ArrayList<oSimpProfile> items)
    {
        super(context, 0, items);

        _items = items;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        oSimpProfile item = getItem(position);
        tSimpProfile view;

        // With a null root, the row's top-level layout attributes are not applied.
        view  = (tSimpProfile) _inflater.inflate(R.layout.template_simp_profile, null);
        view.start(item);

        return view;
    }
    
    @Override
    public int getCount()
    {
        return _items != null ? _items.size() : 0;
    }

    @Override
    public oSimpProfile getItem(int position)
    {
        // Returns null when there is no list; getCount is then 0, so the list never asks for an
        // item.
        return _items != null ? _items.get(position) : null;
    }
}
