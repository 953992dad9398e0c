package com.syrovio.paint.model;

import java.io.Serializable;

/**
 * One topic or news item, filled by Gson; the field names are the JSON keys. Serializable because
 * it travels as an Intent extra.
 */
public class Information implements Serializable {

	private String id;
	private String title; // 标题
	private String cover; // 封面图片id
	/**
	 * An int, so a missing key leaves 0.
	 */
	private int views; // 浏览次数

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	public int getViews() {
		return views;
	}

}
