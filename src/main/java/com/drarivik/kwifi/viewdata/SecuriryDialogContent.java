/*
 * A LinearLayout that shows a list of SecurityItem rows. setItems inflates the dialog layout into
 * this view, stores the list, and attaches a SecurityItemAdapter that reads the items back through
 * this view.
 */
package com.drarivik.kwifi.viewdata;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mianfei.wifi.zhushou.best.R;

public class SecuriryDialogContent extends LinearLayout {

    public SecuriryDialogContent(Context context) {
        super(context);
    }

    public SecuriryDialogContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecuriryDialogContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setItems(ArrayList<SecurityItem> securityItems) {
        View.inflate(getContext(), R.layout.layout_secury_dialog, this);
        items = securityItems;
        ((ListView) findViewById(R.id.list_security)).setAdapter(new SecurityItemAdapter(this));
    }

    /**
     * Package-private so that SecurityItemAdapter can read it; it stays null until setItems runs.
     */
    List<SecurityItem> items;
}
