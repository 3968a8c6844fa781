/*
 * Adapts a list of SelectableText items to CheckedTextView rows, copying each item's checked state
 * and text onto its row. The adapter keeps the list passed to its constructor, not a copy, so
 * later edits to it appear once the adapter is notified.
 */
package com.drarivik.kwifi.utils.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.drarivik.kwifi.viewdata.SelectableText;

import java.util.ArrayList;

import mianfei.wifi.zhushou.best.R;

public final class SecurityListAdapter extends BaseAdapter {
    
    private ArrayList<SelectableText> items;
    private Context context;

    public SecurityListAdapter(Context context, ArrayList<SelectableText> ciphers) {
        
        this.context = context;
        this.items = ciphers;
    }
    
    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        
        CheckedTextView item = null;
        // Reuses a recycled row when one is given; new rows are inflated with no parent, so the
        // root layout params from item_security are not applied.
        if (convertView == null) {
            
            item = (CheckedTextView) LayoutInflater.from(context).inflate(R.layout.item_security, null);
        } else {
            
            item = (CheckedTextView) convertView;
        }
        
        SelectableText text = items.get(position);
        // Checked state is set on every call because a recycled row still carries the previous
        // item's state.
        item.setChecked(text.isChecked());
        item.setText(text.getText());
        
        return item;
    }
}
