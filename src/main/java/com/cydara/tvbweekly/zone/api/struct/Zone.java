/*
 * Serializable record of one issue, with a getter and a setter for each field and no validation.
 * Most values stay strings as received, including numberOfPage. description is a list kept
 * alongside rawDescription, and nothing here derives one from the other. ts is the only numeric
 * field.
 */
package com.cydara.tvbweekly.zone.api.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class Zone implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String issueNumber;
	private String issueName;
	private String rawDescription;
	/**
	 * The getter returns this same list, so changes made through it change the zone. It is null
	 * until set.
	 */
	private ArrayList<String> description;
	private String status;
	/**
	 * Text, not a number, so parse it before any arithmetic.
	 */
	private String numberOfPage;
	private String createDate;
	private String modifiedDate;
	private String publishDate;
	private String type;
	/**
	 * Defaults to 0 when never set.
	 */
	private long ts;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIssueNumber() {
		return issueNumber;
	}

	public void setIssueNumber(String issueNumber) {
		this.issueNumber = issueNumber;
	}

	public String getIssueName() {
		return issueName;
	}

	public void setIssueName(String issueName) {
		this.issueName = issueName;
	}

	public String getRawDescription() {
		return rawDescription;
	}

	public void setRawDescription(String rawDescription) {
		this.rawDescription = rawDescription;
	}

	public ArrayList<String> getDescription() {
		return description;
	}

	public void setDescription(ArrayList<String> description) {
		this.description = description;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNumberOfPage() {
		return numberOfPage;
	}

	public void setNumberOfPage(String numberOfPage) {
		this.numberOfPage = numberOfPage;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}
}
