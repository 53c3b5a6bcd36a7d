/*
 * Holds the latest fetched content in static fields behind a lazily created single instance: the
 * current zone and celebrity issues, the video list, update info and an ad-config map. The parsers
 * in this package write these fields after fetching JSON, and callers read them back through
 * getters. The int tag 0 or 1 picks which of the two issue slots a call uses, and any other tag
 * finds no issue. Download URLs for issue files and video thumbnails are built here by signing the
 * resource path with a timestamp and an MD5 token.
 */
package com.cydara.tvbweekly.zone.api.manager;

import com.cydara.tvbweekly.zone.api.constant.URLConstants;
import com.cydara.tvbweekly.zone.api.struct.UpdateInfo;
import com.cydara.tvbweekly.zone.api.struct.Video;
import com.cydara.tvbweekly.zone.api.struct.Zone;
import com.cydara.util.common.CommonUtil;
import com.cydara.util.debug.LogUtil;
import com.cydara.util.hash.HashUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZoneManager {

	private static final String LOG_TAG = "ZoneManager";

	// get the latest zone
	public static final int MEDLE_ZONE_TAG = 0;
	// get the latest celebrity
	public static final int MEDLE_CELEBRITY_TAG = 1;
	/**
	 * Created lazily by getInstance. The fields below are static, so every instance reads and
	 * writes the same state.
	 */
	private static ZoneManager MANAGER = null;
	// For signing the download URLs
	public static final String HEX_VALUE = "YOUR_HEX_VALUE";

	private static Zone latestZone = null;
	private static Zone latestCelebrity = null;
	private static UpdateInfo versionInfo = null;
	private static List<Video> latestVideos = null;
	private static Map<String, Integer> adConfig = null;

	public static ZoneManager getInstance() {
		if (ZoneManager.MANAGER == null) {
			LogUtil.d(LOG_TAG, "ZoneManager");
			ZoneManager.MANAGER = new ZoneManager();
		}
		return ZoneManager.MANAGER;
	}

	/**
	 * Stores z in the slot chosen by medle_tag, after first setting its type to the tag as a
	 * string. With no current issue, z is stored outright. When both issue numbers are present and
	 * equal, the fields of z are copied onto the existing object instead, so references already
	 * handed out stay current. When the numbers differ, z replaces the existing object. If either
	 * issue number is null while an issue is already stored, nothing is stored, and a null z is
	 * ignored.
	 */
	public void setLatestZone(Zone z, int medle_tag) {
		// Compare the issue first, then replace the
		// content, or set as the latest issue!
		Zone _z = getLatestZone(medle_tag);
		if (z != null) {
			String newIssue = z.getIssueNumber();
			z.setType(String.valueOf(medle_tag));
			if (_z != null) {
				String currentIssue = _z.getIssueNumber();
				LogUtil.d(LOG_TAG, "_z not null");
				if (currentIssue != null && newIssue != null) {
					if (currentIssue.equals(newIssue)) {
						LogUtil.d(LOG_TAG, "_z currentIssue == newIssue");
						updateContent(z, medle_tag);
						return;
					} else {
						LogUtil.d(LOG_TAG, "_z currentIssue != newIssue");
						if (medle_tag == MEDLE_ZONE_TAG) {
							latestZone = z;
						} else if (medle_tag == MEDLE_CELEBRITY_TAG) {
							latestCelebrity = z;
						}

					}
				}
				// Logs the previously held issue, not z.
				LogUtil.d(LOG_TAG, toString(_z));
			} else {
				if (medle_tag == MEDLE_ZONE_TAG) {
					latestZone = z;
				} else if (medle_tag == MEDLE_CELEBRITY_TAG) {
					latestCelebrity = z;
				}
				LogUtil.d(LOG_TAG, "_z == null,latestZone:" + latestZone
						+ ",latestCelebrity:" + latestCelebrity);
			}
		}
	}

	/**
	 * Reached only when an issue with the same number is already stored, so _z is not null here.
	 * Each copy sits in its own try, so a failing setter skips just that field. The issue number
	 * is not copied because it already matches.
	 */
	private void updateContent(Zone z, int medle_tag) {
		Zone _z = getLatestZone(medle_tag);
		try {
			_z.setId(z.getId());
		} catch (Exception e) {
		}
		try {
			_z.setIssueName(z.getIssueName());
		} catch (Exception e) {
		}
		try {
			_z.setDescription(z.getDescription());
		} catch (Exception e) {
		}
		try {
			_z.setStatus(z.getStatus());
		} catch (Exception e) {
		}
		try {
			_z.setNumberOfPage(z.getNumberOfPage());
		} catch (Exception e) {
		}
		try {
			_z.setCreateDate(z.getCreateDate());
		} catch (Exception e) {
		}
		try {
			_z.setModifiedDate(z.getModifiedDate());
		} catch (Exception e) {
		}
		try {
			_z.setPublishDate(z.getPublishDate());
		} catch (Exception e) {
		}
		try {
			_z.setType(z.getType());
		} catch (Exception e) {
		}
		_z.setRawDescription(z.getRawDescription());
		_z.setTs(z.getTs());
	}

	public String getLatestIssueNumber(int medle_tag) {
		Zone _z = getLatestZone(medle_tag);
		return (_z != null) ? _z.getIssueNumber() : null;
	}

	/**
	 * Parses the stored page count, so "12" gives 12. A missing zone, a null or empty count, or
	 * text that is not a number all give 0.
	 */
	public int getLatestPageNumber(int medle_tag) {
		try {
			Zone _z = getLatestZone(medle_tag);
			return (_z == null || _z.getNumberOfPage() == null || "".equals(_z
					.getNumberOfPage())) ? 0 : Integer.parseInt(_z
					.getNumberOfPage());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the page numbers 1 to n, so a count of "3" gives [1, 2, 3]. A missing zone or count,
	 * an unparsable count, or a count of zero or less returns null rather than an empty list.
	 */
	public ArrayList<Integer> getPages(int medle_tag) {
		ArrayList<Integer> pages = null;
		int num = 0;
		Zone _z = getLatestZone(medle_tag);
		if (_z == null || _z.getNumberOfPage() == null) {
			return pages;
		}
		try {
			num = Integer.parseInt(_z.getNumberOfPage());
		} catch (NumberFormatException e) {
		}
		if (num > 0) {
			pages = new ArrayList<Integer>();
			for (int i = 1; i <= num; i++) {
				pages.add(Integer.valueOf(i));
			}
		}
		return pages;
	}
	public void setLatestVideos(List<Video> videos){
		latestVideos=videos;
	}
	
	public List<Video> getLatestVideos(){
		return latestVideos;
	}
	
	
	public void setLatestVersionInfo(UpdateInfo info){
		versionInfo = info;
	}
	public UpdateInfo getLatestVersionInfo(){
		return versionInfo;
	}
	
	/**
	 * Builds a signed thumbnail URL for a video. For id "42" the resource is "video/42/1.jpg", and
	 * the token is the MD5 hash of that path, "_", the device timestamp divided by 1000, "_" and
	 * HEX_VALUE. The timestamp is read again on each call, so two calls can give different URLs.
	 */
	public String getVideoImageURL(String videoId){
		String tag = "video/";
		long ts = CommonUtil.getDeviceCurrentTimestamp() / 1000;
		String path = tag + videoId + "/1.jpg";
		String tokenString = path + "_" + ts + "_" + ZoneManager.HEX_VALUE;
		String token = HashUtil.getMD5Hash(tokenString);
		String url = URLConstants.DOWNLOAD_URL + "ts=" +ts + "&token=" + token + "&resource=" + path;
		return url;
	}

	/**
	 * Signs a file under the stored issue of the given kind. For example, issue "105" and file
	 * "1.jpg" in the zone slot give the resource "zone/105/1.jpg".
	 */
	public String getURL(String fileName, int medle_tag) {
		String tag = null;
		Zone _z = null;
		String s = "";
		if (medle_tag == MEDLE_ZONE_TAG) {
			tag = "zone/";
			_z = latestZone;
		} else if (medle_tag == MEDLE_CELEBRITY_TAG) {
			tag = "celebrity/";
			_z = latestCelebrity;
		} else {
			// An unknown tag gives an empty string, and so does a known tag whose slot holds no
			// issue.
			return s;
		}
		if(_z!=null){
			long ts = CommonUtil.getDeviceCurrentTimestamp() / 1000;
			String path = tag + _z.getIssueNumber() + "/" + fileName;
			String tokenString = path + "_" + ts + "_" + ZoneManager.HEX_VALUE;
			String token = HashUtil.getMD5Hash(tokenString);
			s = URLConstants.DOWNLOAD_URL + "ts=" + ts + "&token=" + token + "&resource=" + path;
		}

		// token = MD5(resource + "_" + ts + "_" + HEX_VALUE), ts in seconds
		return s;
	}

	/**
	 * Any tag other than the two constants maps to null, which the methods above treat as no
	 * issue.
	 */
	public Zone getLatestZone(int medle_tag) {
		return (medle_tag == MEDLE_ZONE_TAG) ? latestZone
				: (medle_tag == MEDLE_CELEBRITY_TAG) ? latestCelebrity : null;
	}

	/**
	 * Expects a non-null zone. Each description line already ends in a newline, which is why no
	 * separator comes before Status.
	 */
	public String toString(Zone zone) {
		StringBuilder logMessage = new StringBuilder("Zone: \n")
				.append("Id: ").append(zone.getId())
				.append("\nIssue Name: ").append(zone.getIssueName())
				.append("\nIssue Numnber: ").append(zone.getIssueNumber())
				.append("\nIssue Description: ").append(getDescriptionStr(zone))
				.append("Status: ").append(zone.getStatus())
				.append("\nPage Number: ").append(zone.getNumberOfPage())
				.append("\nCreate Date: ").append(zone.getCreateDate())
				.append("\nModified Date: ").append(zone.getModifiedDate())
				.append("\nPublish Date: ").append(zone.getPublishDate());
		return logMessage.toString();
	}

	private String getDescriptionStr(Zone zone) {
		String str = "";
		if (zone != null && zone.getDescription() != null) {
			ArrayList<String> list = zone.getDescription();
			Iterator<String> iterator = list.iterator();
			while (iterator.hasNext()) {
				str += iterator.next() + "\n";
			}
		}
		return str;
	}
	
	/**
	 * Returns the integer stored under key, or the given default when no config has been loaded or
	 * the key is absent. The keys are the names LatestAdConfigJSONParser writes.
	 */
	public int getAdConfig(String key, int value)
	{
		int result = value;
		if(adConfig!=null){
			Integer temp=adConfig.get(key);
			if(temp==null){
				temp=value;
			}
			result=temp;
		}		
		return result;
	}
	
	/**
	 * Replaces the whole map reference, so keys missing from a new config fall back to defaults in
	 * getAdConfig rather than keeping their old values.
	 */
	public void instanceAdConfig( Map<String, Integer> config)
	{
		adConfig=config;
	
	}

}
