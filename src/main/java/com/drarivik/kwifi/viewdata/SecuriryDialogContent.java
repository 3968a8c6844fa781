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

    public SecuriryDialogContent(Context context, AttributeSet attributeset) {
        super(context, attributeset);
    }

    public SecuriryDialogContent(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
    }

    public final void setItems(ArrayList<SecurityItem> arraylist) {
        View.inflate(getContext(), R.layout.layout_secury_dialog, this);
        // The adapter reads items through this view, so they are stored before setAdapter.
        items = arraylist;
        ((ListView) findViewById(R.id.list_security)).setAdapter(new SecurityItemAdapter(this));
    }

    /**
     * Package-private so SecurityItemAdapter can read it; null until setItems runs.
     */
    List<SecurityItem> items;
}
