/*
 * Serializable record of one video. Every field is held as a string, with a getter and a setter
 * for each and no checks on the values.
 */
package com.cydara.tvbweekly.zone.api.struct;

import java.io.Serializable;

public class Video implements Serializable {

	/**
	 * Fixed at 1, so serialized copies stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Kept as text, so callers must parse it; its unit is not set here.
	 */
	private String duration;
	private String title;
	private String status;
	/**
	 * The SD and HD variants are separate values, and nothing here ensures either one is set.
	 */
	private String sdVideo;
	private String hdVideo;
	/**
	 * Dates are stored as strings in whatever form they are given.
	 */
	private String createDate;
	private String modifiedDate;
	private String publishDate;
	private String currUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSdVideo() {
		return sdVideo;
	}

	public void setSdVideo(String sdVideo) {
		this.sdVideo = sdVideo;
	}

	public String getHdVideo() {
		return hdVideo;
	}

	public void setHdVideo(String hdVideo) {
		this.hdVideo = hdVideo;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(String modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

	public String getCurrUrl() {
		return currUrl;
	}

	public void setCurrUrl(String currUrl) {
		this.currUrl = currUrl;
	}
}
