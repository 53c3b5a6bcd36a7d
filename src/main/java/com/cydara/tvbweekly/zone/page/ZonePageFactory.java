/*
 * Keeps one shared factory that builds a page chosen by the flag given to setup: 0 gives
 * TVBZonePage, 1 CelebrityPage, 2 MoviePage. Each new page goes into its own slot of a three-slot
 * list. newInstance and setup must run before createPage.
 */
package com.cydara.tvbweekly.zone.page;

import android.view.View;

import com.cydara.tvbweekly.zone.activity.SlidingActivity;

import java.util.ArrayList;

public class ZonePageFactory {
	
	private static ZonePageFactory pageFactory = null;
	private SlidingActivity context = null;
	private View view = null;
	private int pageFlag;
	private ArrayList<BasePage> pages = null;
	
	/**
	 * Slots are prefilled with null so that set(0..2) works; getPages returns null for slots never
	 * created.
	 */
	public ZonePageFactory() {
		pages = new ArrayList<BasePage>();
		for (int i = 0; i < 3; i++) {
			pages.add(null);
		}
	}
	
	/***
	 * 单例模式 
	 */
	public static ZonePageFactory newInstance() {
		if (pageFactory == null) {
			pageFactory = new ZonePageFactory();
		}
		return pageFactory;
	}
	
	/**
	 * Writes through the static pageFactory, so it throws NullPointerException if newInstance has
	 * never run.
	 */
	public void setup(int pageFlag, SlidingActivity activity, View view) {
		pageFactory.pageFlag = pageFlag;
		pageFactory.context = activity;
		pageFactory.view = view;
	}
	
	public BasePage createPage() {
		BasePage basePage = null;
		// Flags outside 0–2 return null and leave the list unchanged; creating the same flag again
		// replaces its slot.
		switch (pageFlag) {
			case 0:
				basePage = new TVBZonePage(context, view);
				pages.set(0, basePage);
				break;
			case 1:
				basePage = new CelebrityPage(context, view);
				pages.set(1, basePage);
				break;
			case 2:
				basePage = new MoviePage(context, view);
				pages.set(2, basePage);
				break;
		}
		return basePage;
	}

	public ArrayList<BasePage> getPages() {
		return pages;
	}
}
