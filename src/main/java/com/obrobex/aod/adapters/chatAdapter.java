/*
 * Shows chat entries as rows, placing the logged-in user's own entries on the right and everyone
 * else's on the left. Each row it builds is kept and returned again for any later entry with the
 * same timestamp, so the platform's recycled convertView is never used.
 */
package com.obrobex.aod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrobex.aod.R;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.objects.oChatIndexed;
import com.obrobex.aod.templates.tChat;

import java.util.ArrayList;
import java.util.List;

public class chatAdapter extends ArrayAdapter
{
    private ArrayList<oChatIndexed> _items;
    /**
     * Every row built so far, searched linearly by timestamp in getView; the shown code never
     * removes a row.
     */
    private List<tChat> _views;
    private LayoutInflater _inflater;

    public chatAdapter(Context context, ArrayList<oChatIndexed> items)
    {
        super(context, 0, items);

        _views = new ArrayList<>();
        _items = items;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        oChatIndexed item = getItem(position);
        tChat view;

        for (int i = 0; i < _views.size(); i++)
        {
            view = _views.get(i);

            // The timestamp acts as the row key, so two entries sharing one timestamp get the same
            // row.
            if (view.getTimeStamp() == item.getT()) return view;
        }

        // A name equal to exApplication.Username picks the right-hand layout; any other name,
        // including null, goes left.
        if (exApplication.Username.equals(item.getU()))
            view = (tChat) _inflater.inflate(R.layout.template_chat_right, null);
        else
            view = (tChat) _inflater.inflate(R.layout.template_chat_left, null);

        view.start(item);
        _views.add(view);

        return view;
    }

    @Override
    public int getCount()
    {
        return _items != null ? _items.size() : 0;
    }

    @Override
    public oChatIndexed getItem(int position)
    {
        return _items != null ? _items.get(position) : null;
    }
}
