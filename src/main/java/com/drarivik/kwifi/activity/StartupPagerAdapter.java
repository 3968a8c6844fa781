/*
 * Feeds the activity's pageViews to a ViewPager. As each page is added, its icon and text images
 * are filled from the matching row of KStartupActivity.guideImages.
 */
package com.drarivik.kwifi.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import mianfei.wifi.zhushou.best.R;

public final class StartupPagerAdapter extends PagerAdapter {

	final KStartupActivity activity;

	public StartupPagerAdapter(KStartupActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void destroyItem(View container, int position,
			Object object) {
		((ViewPager) container).removeView(activity.pageViews.get(position));
	}

	@Override
	public final void finishUpdate(View container) {
	}

	@Override
	public final int getCount() {
		return activity.pageViews.size();
	}

	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		// Row "position" of guideImages holds the icon at index 0 and the text image at index 1,
		// so it needs at least getCount() rows.
		View view = activity.pageViews.get(position);
		((ImageView) view.findViewById(R.id.image_icon))
				.setImageResource(KStartupActivity.guideImages[position][0]);
		((ImageView) view.findViewById(R.id.image_text))
				.setImageResource(KStartupActivity.guideImages[position][1]);
		container.addView(view);
		return view;
	}

	@Override
	public final boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so object identity is the
		// match.
		return view == object;
	}
}
