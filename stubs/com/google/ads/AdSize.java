/* Stand-in for the legacy Google ads SDK's AdSize (not served by any registry here). */
package com.google.ads;

public class AdSize {

	public AdSize(int width, int height) {
	}
}
