/*
 * Serves a fixed list of ready-made page views to a ViewPager, adding and removing them from the
 * container as the pager asks. The first time a position is instantiated, a ZonePageFactory builds
 * the page object for that view and calls initcoverUI on it. created remembers this for each
 * position, so a page scrolled away and back is not rebuilt.
 */
package com.cydara.tvbweekly.zone.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cydara.tvbweekly.zone.activity.SlidingActivity;
import com.cydara.tvbweekly.zone.page.ZonePageFactory;

import java.util.ArrayList;

/**
 * The main screen's three tabs. The page object of a tab (TVBZonePage, CelebrityPage, MoviePage)
 * is made once, the first time its view is shown.
 */
public class GuidePageAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;
	private SlidingActivity activity;
	/**
	 * One entry per view, sized when the adapter is constructed.
	 */
	private boolean[] created;

	public GuidePageAdapter(ArrayList<View> pageViews, SlidingActivity activity) {
		this.pageViews = pageViews;
		this.activity = activity;
		this.created = new boolean[pageViews.size()];
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The view itself is the key object returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(pageViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		container.addView(view);
		if (!created[position]) {
			created[position] = true;
			ZonePageFactory factory = ZonePageFactory.newInstance();
			factory.setup(position, activity, view);
			factory.createPage().initcoverUI();
		}
		return view;
	}
}
