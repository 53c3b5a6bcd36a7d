/*
 * Public mutable fields carrying the current ad's URL, time, roll number and counts.
 */
package com.cydara.tvbweekly.zone.videoplayer;

public class VideoAdInfo {
	public int currentAdTime, currentAdRollNum, currentAdCount, totalAdCount;
	public String currentAdUrl;
}
