/*
 * Maps an app name to the ad site that app's requests target.
 */
package com.cydara.mobile.ad.util;

import com.cydara.mobile.ad.cons.TVBMobileAdServe;
import com.cydara.mobile.ad.cons.TVBMobileAppName;

public class AdUtil {

	public static String getAdSite(String currentAppName)
	{
		// Checks three names in turn: mytv, tvbnews and tvbzonehd. Any other name, including
		// tvbzone, and null all give null.
		return  (currentAppName != null && currentAppName.equals(TVBMobileAppName.MYTV_APP)) ? TVBMobileAdServe.AD_SITE_MYTV_APP:
			    (currentAppName != null && currentAppName.equals(TVBMobileAppName.NEWS_APP)) ? TVBMobileAdServe.AD_SITE_NEWS_APP:
			    (currentAppName != null && currentAppName.equals(TVBMobileAppName.TVBZONE_HD_APP))? TVBMobileAdServe.AD_SITE_HD_MYTV_APP:
			    null;
	}
}
