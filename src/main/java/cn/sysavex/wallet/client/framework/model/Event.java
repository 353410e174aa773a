/*
 * Serializable event record whose fields are all strings, including the new marker and the image
 * URLs. It links to a Brand through brandId and to a province through provinceCd, matching the
 * fields of the same names in Brand.
 */
package cn.sysavex.wallet.client.framework.model;

import java.io.Serializable;

/**
 * An event (promotion) of a brand in a province.
 */
public class Event implements Serializable {
	/**
	 * Fixed at 1, so stored copies stay readable while fields are only added.
	 */
	private static final long serialVersionUID = 1L;

	private String eventId;
	private String eventName;
	/**
	 * Same text as Brand.brandId, so an event is matched to its brand by string equality.
	 */
	private String brandId;
	private String provinceCd;
	/**
	 * Held apart from provinceCd; nothing here relates the two.
	 */
	private String region;
	private String eventInfo;
	private String eventDetail;
	private String iconImageUrl;
	/**
	 * Each image has its own URL field; none is derived from another.
	 */
	private String eventDetailImageUrl;
	private String largeImageUrl;
	private String mediumImageUrl;
	/**
	 * Kept as text, not a boolean, so any test of it is a string comparison and null is possible.
	 */
	private String isNew;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getBrandId() {
		return brandId;
	}

	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}

	public String getProvinceCd() {
		return provinceCd;
	}

	public void setProvinceCd(String provinceCd) {
		this.provinceCd = provinceCd;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getEventInfo() {
		return eventInfo;
	}

	public void setEventInfo(String eventInfo) {
		this.eventInfo = eventInfo;
	}

	public String getEventDetail() {
		return eventDetail;
	}

	public void setEventDetail(String eventDetail) {
		this.eventDetail = eventDetail;
	}

	public String getIconImageUrl() {
		return iconImageUrl;
	}

	public void setIconImageUrl(String iconImageUrl) {
		this.iconImageUrl = iconImageUrl;
	}

	public String getEventDetailImageUrl() {
		return eventDetailImageUrl;
	}

	public void setEventDetailImageUrl(String eventDetailImageUrl) {
		this.eventDetailImageUrl = eventDetailImageUrl;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public String getMediumImageUrl() {
		return mediumImageUrl;
	}

	public void setMediumImageUrl(String mediumImageUrl) {
		this.mediumImageUrl = mediumImageUrl;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
}
