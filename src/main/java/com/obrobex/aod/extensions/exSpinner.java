/*
 * Routes Spinner selection events through one internal listener. That listener calls the one set
 * by setOnItemSelectedListener first, then the iValueChanged callback. The override of
 * setOnItemSelectedListener only stores the listener, so the internal one is never replaced.
 * setSelected and setAdapterSelected pick items by their text.
 */
package com.obrobex.aod.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;

import com.obrobex.aod.adapters.stringAdapter;

/**
 * Spinner that reports every selection, the first one included, to one iValueChanged listener.
 * A listener set with setOnItemSelectedListener still gets its calls, before iValueChanged.
 */
public class exSpinner extends Spinner {
    private exSpinner                       _self;
    private iValueChanged                   _listener;
    private OnItemSelectedListener          _itemListener;

    public interface iValueChanged {
        void onValueChanged(exSpinner view);
    }

    public exSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets the anonymous listener below pass the spinner itself to onValueChanged.
        _self = this;

        // super is called because this class's override only stores the listener and would not
        // register it.
        super.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(_itemListener != null) _itemListener.onItemSelected(parent, view, position, id);
                if(_listener != null) _listener.onValueChanged(_self);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // onNothingSelected reaches only the stored listener, not iValueChanged.
                if(_itemListener != null) _itemListener.onNothingSelected(parent);
            }
        });
    }

    //region Public Methods
    /**
     * Selects the first item whose text equals value. Without a match the selection stays.
     */
    public void setSelected(String value) {
        SpinnerAdapter adapter = getAdapter();
        // Items are matched by toString(); a null value never matches, so nothing changes.
        for(int i = 0; i < adapter.getCount(); i++) {
            if(adapter.getItem(i).toString().equals(value)) {
                setSelection(i);
                break;
            }
        }
    }

    /**
     * Marks value in the stringAdapter's drop-down.
     */
    public void setAdapterSelected(String value) {
        ((stringAdapter) getAdapter()).setSelected(value);
    }

    public void addOnValueChanged(iValueChanged li) {
        // Holds one listener: a second call replaces the first.
        _listener = li;
    }
    //endregion

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        _itemListener = listener;
    }
}
