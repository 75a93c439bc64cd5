/*
 * Shows a private conversation as message rows. A message whose user name equals the logged-in
 * name uses the right-hand layout, and every other message uses the left-hand one. Rows are cached
 * per message ID and returned again on later calls. notifyDataSetChanged sorts the list by
 * descending ID before the redraw.
 */
package com.obrobex.aod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrobex.aod.R;
import com.obrobex.aod.exApplication;
import com.obrobex.aod.objects.oMsg;
import com.obrobex.aod.templates.tMessagePvt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

public class msgPvtAdapter extends ArrayAdapter
{
    private LayoutInflater _inflater;
    private ArrayList<oMsg> _items;
    private ArrayList<tMessagePvt> _views;

    public msgPvtAdapter(Context context, ArrayList<oMsg> items)
    {
        super(context, 0, items);

        _items = new ArrayList<>();
        _views = new ArrayList<>();

        // _items is the caller's own list, so the sort in notifyDataSetChanged reorders it for the
        // caller as well.
        _items = items;
        // getContext returns the context just handed to super, so this is the same as inflating
        // from context.
        _inflater = LayoutInflater.from(getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        oMsg item = getItem(position);

        tMessagePvt view;

        for (int i = 0; i < _views.size(); i++)
        {
            view = _views.get(i);

            if (view.getMsgID() == item.mId)
                return view;
        }

        // Objects.equals tolerates a null mUsername, which lands on the left layout unless the
        // logged-in name is also null.
        if (Objects.equals(item.mUsername, exApplication.Username))
            view = (tMessagePvt) _inflater.inflate(R.layout.template_message_right, null);
        else
            // template_message_left is default
            view = (tMessagePvt) _inflater.inflate(R.layout.template_message_left, null);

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
    public oMsg getItem(int position)
    {
        return _items != null ? _items.get(position) : null;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Descending mId; for example, 4, 8, 6 become 8, 6, 4.
        final Comparator<oMsg> comparator = new Comparator<oMsg>()
        {
            @Override
            public int compare(oMsg m1, oMsg m2)
            {
                if (m1 == null)
                    // null should be small below all else
                    return 1;
                else if (m2 == null)
                    // null should be small below all else
                    return 1;
                else
                    return m1.mId > m2.mId ? -1 : 1;
            }
        };

        Collections.sort(_items, comparator);
        super.notifyDataSetChanged();
    }
}
