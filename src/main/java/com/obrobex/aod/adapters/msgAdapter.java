/*
 * Shows messages as rows for either an inbox or another box. That choice is fixed at construction
 * and passed to each row's start. One row is built per message ID and reused for any later
 * position with that ID. notifyDataSetChanged puts the list into descending ID order before the
 * redraw.
 */
package com.obrobex.aod.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obrobex.aod.R;
import com.obrobex.aod.objects.oMsg;
import com.obrobex.aod.templates.tMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class msgAdapter extends ArrayAdapter
{
    private LayoutInflater _inflater;
    private ArrayList<oMsg> _items;
    private ArrayList<tMessage> _msgs;
    /**
     * Fixed for the adapter's whole life; every row is started with this same value.
     */
    private boolean _isInbox;

    public msgAdapter(Context context, ArrayList<oMsg> items, boolean isInbox)
    {
        super(context, 0, items);

        _msgs = new ArrayList<>();
        _items = items;
        _isInbox = isInbox;
        _inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            oMsg item = getItem(position);
            tMessage msg;

            for (int i = 0; i < _msgs.size(); i++)
            {
                msg = _msgs.get(i);

                // Matches on the ID in the row's bound data, so each message ID gets at most one
                // row.
                if (item.mId == msg.getData().mId) return msg;
            }

            msg = (tMessage) _inflater.inflate(R.layout.template_message, null);
            _msgs.add(msg);
            msg.start(item, _isInbox);
            return msg;
        }
        catch (Exception e)
        {
            // item or view could not be resolved for this position: the list gets the real error,
            // not a null row
            throw new RuntimeException(e);
        }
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
    public boolean isEnabled(int _position)
    {
        // Every position reports enabled, so each row can take clicks.
        return true;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Higher mId first; for example, 10, 12, 11 become 12, 11, 10.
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

        // Reorders the constructor's list in place, so positions change before the base notify
        // triggers the redraw.
        Collections.sort(_items, comparator);
        super.notifyDataSetChanged();
    }
}
