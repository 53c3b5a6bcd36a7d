/*
 * App name keys that AdUtil.getAdSite maps to ad sites and that the video agents set.
 */
package com.cydara.mobile.ad.cons;

public class TVBMobileAppName {

	public static final String MYTV_APP = "mytv";
	public static final String TVBZONE_APP = "tvbzone";
	public static final String NEWS_APP = "tvbnews";
	public static final String TVBZONE_HD_APP = "tvbzonehd";
}
