/* Stand-in for the old IMA SDK (not served by any registry here): the members the in-repo api classes and the old ad agent call. */
package com.google.ads.interactivemedia.api;

import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class AdsRequest<T> {

	private final Map<String, ViewGroup> companions = new HashMap<String, ViewGroup>();

	/** The companion slots, by id: none here. */
	public Map<String, ViewGroup> a() {
		return companions;
	}
}
