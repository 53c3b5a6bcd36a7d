/* Stand-in for Google Play services ads (not served by any registry here): the members the app calls. */
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public class AdMobExtras {

	public AdMobExtras(Bundle extras) {
	}
}
