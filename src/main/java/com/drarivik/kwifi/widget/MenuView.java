/*
 * Builds a vertical menu of text items inflated from one layout, with a divider image inserted
 * between neighbours. Each item gets the click listener that is set at the moment it is added, so
 * setOnItemClickListener must come before addItem or addItems for items to respond. The adders
 * return the view so calls can be chained.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mianfei.wifi.zhushou.best.R;

public class MenuView extends LinearLayout {
	private LayoutInflater inflater;
	private LayoutParams itemParams;
	private View.OnClickListener itemClickListener;

	public MenuView(Context context) {
		super(context);
		init();
	}

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		inflater = LayoutInflater.from(getContext());
		itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundResource(R.drawable.menu_bg);
	}
	
	/**
	 * A divider goes in before every item except the first, since only an empty menu has no
	 * children.
	 */
	public final MenuView addItem(int id, CharSequence title) {
		TextView v = (TextView) inflater.inflate(R.layout.item_menu, this, false);
		v.setId(id);
		v.setText(title);
		if (itemClickListener != null){
			v.setOnClickListener(itemClickListener);
		}
		if (getChildCount() > 0){
			addDivider();
		}
		addView(v, itemParams);
		return this;
	}
	
	private void addDivider() {
		ImageView divider = new ImageView(getContext());
		divider.setId(R.id.divider);
		divider.setImageResource(R.drawable.divider_menu);
		addView(divider, itemParams);
	}
	
	/**
	 * Affects only items added after this call.
	 */
	public final MenuView setOnItemClickListener(View.OnClickListener listener){
		itemClickListener = listener;
		return this;
	}
	
	/**
	 * Null arrays count as empty. If ids and titles differ in length nothing is added; if icons
	 * differ in length from ids the items are added without icons; otherwise each icon above zero
	 * becomes the item's left drawable. With three ids, three titles and null icons, three plain
	 * items are added.
	 */
	public final MenuView addItems(int[] ids, String[] titles, int[] icons) {
		int idCount = 0, titleCount = 0, iconCount = 0;
		if (ids != null) {
			idCount = ids.length;
		}
		if (titles != null) {
			titleCount = titles.length;
		}
		if (icons != null) {
			iconCount = icons.length;
		}

		if (idCount != titleCount) {
			return this;
		}

		if (idCount != iconCount) {
			for (int i = 0; i < idCount; ++i) {
				addItem(ids[i], titles[i]);
			}
			return this;
		}

		for (int i = 0; i < idCount; ++i) {
			int itemId = ids[i];
			String itemTitle = titles[i];
			int itemIcon = icons[i];
			
			TextView view = (TextView) inflater.inflate(R.layout.item_menu, this, false);
			view.setId(itemId);
			if (itemIcon > 0) {
				view.setCompoundDrawablesWithIntrinsicBounds(itemIcon, 0, 0, 0);
			}
			view.setText(itemTitle);
			if (itemClickListener != null){
				view.setOnClickListener(itemClickListener);
			}
			if (getChildCount() > 0){
				addDivider();
			}
			addView(view, itemParams);
		}
		return this;
	}
}
