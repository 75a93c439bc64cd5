/*
 * Backs a spinner whose drop-down begins with a title row followed by the strings, and it marks
 * the selected string with a check drawable. Every position is shifted by one for the title:
 * getCount adds one and getItem subtracts one, so drop-down position n shows item n-1. The closed
 * spinner shows getItem's value in the chosen typeface. The check mark appears only after
 * setSelected has been given a string.
 */
package com.obrobex.aod.adapters;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obrobex.aod.Managers.UtilMgr;
import com.obrobex.aod.R;
import com.obrobex.aod.extensions.exSpinner;

import java.util.List;
import java.util.Objects;

public class stringAdapter extends ArrayAdapter<String>
{
    private String _title, _selectedText;
    private List<String> _items;
    private LayoutInflater _infalter;
    /**
     * Stays null when the four-argument constructor is used, so getView then passes null to
     * setTypeface.
     */
    private Typeface _typeface;

    public stringAdapter(exSpinner spinner, List<String> items, String title, int resource)
    {
        super(spinner.getContext(), resource, items);

        _title  = title;
        _items = items;
        _infalter = LayoutInflater.from(spinner.getContext());
    }

    public stringAdapter(exSpinner spinner, List<String> items, String title, int resource, String typeface)
    {
        super(spinner.getContext(), resource, items);

        _title  = title;
        _items = items;
        _infalter = LayoutInflater.from(spinner.getContext());
        _typeface = UtilMgr.getTypeface(typeface);
    }

    public void setSelected(String text)
    {
        _selectedText = text;
    }

    @Override
    public View getDropDownView(int _position, View _view, ViewGroup _parent)
    {
        View view;

        if (_position == 0)
        {
            // first row should be title
            view = _infalter.inflate(R.layout.spinner_title, _parent,false);

            ((TextView) view).setText(_title);
            // Removes the drop-down container's padding each time the title row is drawn.
            _parent.setPadding(0, 0, 0, 0);
        }
        else
        {
            // getItem reduces _position by 1 because
            // first row is for title, not an item
            String text = getItem(_position);

            // A null or empty item string yields an empty row.
            if (TextUtils.isEmpty(text)) text = "";

            // inflates R.layout.spinner_item_textview without attaching it to _parent
            view = _infalter.inflate(R.layout.spinner_item_textview, _parent,false);

            ((TextView) view).setText(text);

            // Only an exact string match gets the check; a null _selectedText never matches,
            // because text is at least empty here.
            if (Objects.equals(text, _selectedText))
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(
                        null
                        , null
                        , getContext().getResources().getDrawable(R.drawable.ic_done_black, null)
                        , null);
        }

        return view;
    }

    @Override
    public View getView(int _position, View _view, ViewGroup _parent)
    {
        // The base view calls the overridden getItem, so position 0 shows the first item; the cast
        // needs resource to inflate a plain TextView.
        View view = super.getView(_position, _view, _parent);

        ((TextView) view).setTypeface(_typeface);

        return view;
    }

    @Override
    public int getCount()
    {
        // add 1 because of title spinner
        return _items != null ? _items.size() + 1 : 0;
    }

    /**
     * Shifts past the title; for example, position 3 returns item 2, and position 0 is clamped to
     * item 0.
     */
    @Override
    public String getItem(int position)
    {
        // reduce 1 because of _title
        int itemPosition = position - 1;

        // if position is 0
        if (itemPosition < 0) itemPosition = 0;

        // With no list this returns an empty string instead of throwing.
        return _items != null ? _items.get(itemPosition) : "";
    }

    @Override
    public boolean isEnabled(int _position)
    {
        // Disables only the title row, so the user cannot pick it.
        return _position != 0;
    }
}
