/*
 * Adapts the items list of a SecuriryDialogContent for a ListView. It reads that list on every
 * call and keeps no copy, so the count and rows follow whatever list setItems last stored.
 */
package com.drarivik.kwifi.viewdata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import mianfei.wifi.zhushou.best.R;

final class SecurityItemAdapter extends BaseAdapter {
    final SecuriryDialogContent content;

    SecurityItemAdapter(final SecuriryDialogContent dialogContent) {
        content = dialogContent;
    }

    @Override
    public final int getCount() {
        return content.items.size();
    }

    @Override
    public final Object getItem(int position) {
        return content.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TextView textview;
        SecurityItem securityitem;
        // A recycled row is reused when given. The row layout's root must be a TextView, because
        // both branches cast to it.
        if (convertView == null) {
            textview = (TextView) LayoutInflater.from(content.getContext()).inflate(R.layout.item_scan_result, parent, false);
        } else {
            textview = (TextView) convertView;
        }
        securityitem = content.items.get(position);
        textview.setText(securityitem.name);
        // The item's icon is placed at the right end at its intrinsic size; the zeros leave the
        // other three sides without a drawable.
        textview.setCompoundDrawablesWithIntrinsicBounds(0, 0, securityitem.iconRes, 0);
        return textview;
    }
}
