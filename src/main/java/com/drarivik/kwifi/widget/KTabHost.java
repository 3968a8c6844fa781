/*
 * Allocates empty lists for tabs and fragments, each with room for two; no shown method adds to or
 * reads them, and currentTab and enabled keep their defaults.
 */
package com.drarivik.kwifi.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 导航栏
 */
public class KTabHost extends LinearLayout {
	@SuppressWarnings("unused")
	private ArrayList<TabSpec> tabSpecs;
	@SuppressWarnings("unused")
	private ArrayList<Fragment> fragments;
	@SuppressWarnings("unused")
	private int currentTab = 0;
	@SuppressWarnings("unused")
	private boolean enabled = true;

	public KTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors create the same two lists.
		fragments = new ArrayList<Fragment>(2);
		tabSpecs = new ArrayList<TabSpec>(2);
	}

	public KTabHost(Context context) {
		super(context);

		fragments = new ArrayList<Fragment>(2);
		tabSpecs = new ArrayList<TabSpec>(2);
	}
	
	/**
	 * A tab of KTabHost; KTabHost only keeps an empty list of them.
	 */
	static final class TabSpec {
	}
}
