/* Stand-in for the old IMA SDK (not served by any registry here): the members the in-repo api classes and the old ad agent call. */
package com.google.ads.interactivemedia.a;

import android.view.ViewGroup;

/** The ad server connection of the old SDK: nothing is connected here. */
public class a_2 {

	public static class a {

		public String b() {
			return null;
		}

		public Object c() {
			return null;
		}
	}

	public interface b {
		void a(String errorCode, String message);
	}

	public void a(String id, b callback) {
	}

	public void a(String id) {
	}

	public void a(String id, a companion, ViewGroup container) {
	}
}
