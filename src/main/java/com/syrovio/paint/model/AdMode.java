package com.syrovio.paint.model;

/**
 * One banner ad, filled by Gson; the field names are the JSON keys. The id opens the ad page.
 */
public class AdMode {

	/**
	 * Renaming a field breaks Gson's match to its JSON key.
	 */
	private String id;
	private String title; // 广告标题
	private String cover; // 广告图片id

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

}
