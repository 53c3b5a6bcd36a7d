/*
 * Holds a version, message and URL set through setters; the shown code has no getters to read
 * them.
 */
package com.cydara.tvbweekly.zone.api.struct;

public class UpdateInfo {

	private String version;
	private String message;
	private String url;

	public void setVersion(String version) {
		this.version = version;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
