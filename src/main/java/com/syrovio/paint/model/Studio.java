package com.syrovio.paint.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One studio, filled by Gson; the field names are the JSON keys. Serializable because it travels
 * as an Intent extra, so Photo must stay Serializable too.
 */
public class Studio implements Serializable {

	private String id; // 画室id
	private String name; // 画室名称
	private String type; // 画室类别
	/**
	 * StudioLvAdapter appends this id to Constants.ImgUrl.
	 */
	private String cover; // 封面图片id
	private String province; // 所在地区
	private String year; // 创办年份
	private String stunum; // 画室规模
	private String address; // 画室地址
	private String phone; // 联系电话
	/**
	 * Gson leaves either photo list null when its key is absent, so check it before reading.
	 */
	private ArrayList<Photo> images; // 画室环境图片
	private ArrayList<Photo> excellentWorks; // 优秀作品

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCover() {
		return cover;
	}

	public String getProvince() {
		return province;
	}

	public String getYear() {
		return year;
	}

	public String getStunum() {
		return stunum;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public ArrayList<Photo> getImages() {
		return images;
	}

	public ArrayList<Photo> getExcellentWorks() {
		return excellentWorks;
	}

}
