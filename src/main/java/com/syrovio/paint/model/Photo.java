/*
 * Plain Serializable bean for one picture: ids, names, description, ordering, date string,
 * uploader, counts, source table, path and thumbnail. It has a getter and setter for each field
 * and a toString that prints every field. College and GalleryImg keep Photo lists in Serializable
 * fields, so this class must stay Serializable for them to serialize.
 */
package com.syrovio.paint.model;

import java.io.Serializable;

public class Photo implements Serializable {

	private String id; // 图片id
	private String name; // 图片名字
	private String uuidname; // 图片uuid名
	private String des; // 图片描述
	/**
	 * Boxed, so it starts null rather than 0. getMorder can return null, and unboxing that into an
	 * int throws NullPointerException.
	 */
	private Integer morder;
	private String cdateString;
	private String cuserid; // 发布人id
	/**
	 * A primitive int, so it starts at 0 and can never be null, unlike morder.
	 */
	private int views; // 热门信息的点击次数
	private String type; // 图片类型
	private String cusername; // 发布人姓名
	private String pid; // 所属院校id
	/**
	 * Also a primitive int, defaulting to 0.
	 */
	private int downnum; // 下载量
	private String table; // 图片所属表名
	private String path; // 图片路径
	private String  thumb; //缩略图


	
	
	/**
	 * Leaves every object field null and the int counters at 0.
	 */
	public Photo(){
		
	}
	@Override
	public String toString() {
		// String concatenation prints null fields as the text "null".
		return "Photo [id=" + id + ", name=" + name + ", uuidname=" + uuidname
				+ ", des=" + des + ", morder=" + morder + ", cdateString="
				+ cdateString + ", cuserid=" + cuserid + ", views=" + views
				+ ", type=" + type + ", cusername=" + cusername + ", pid="
				+ pid + ", downnum=" + downnum + ", table=" + table + ", path="
				+ path + ", thumb=" + thumb + "]";
	}
	
	public String getId() {
		return id;
	}



	public void setId(String id) {
		this.id = id;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public String getUuidname() {
		return uuidname;
	}



	public void setUuidname(String uuidname) {
		this.uuidname = uuidname;
	}



	public String getDes() {
		return des;
	}



	public void setDes(String des) {
		this.des = des;
	}



	public Integer getMorder() {
		return morder;
	}



	/**
	 * Accepts null, which clears the ordering value.
	 */
	public void setMorder(Integer morder) {
		this.morder = morder;
	}



	public String getCuserid() {
		return cuserid;
	}



	public void setCuserid(String cuserid) {
		this.cuserid = cuserid;
	}



	public int getViews() {
		return views;
	}



	public void setViews(int views) {
		this.views = views;
	}



	public String getType() {
		return type;
	}



	public void setType(String type) {
		this.type = type;
	}



	public String getCusername() {
		return cusername;
	}



	public void setCusername(String cusername) {
		this.cusername = cusername;
	}



	public String getPid() {
		return pid;
	}



	public void setPid(String pid) {
		this.pid = pid;
	}



	public int getDownnum() {
		return downnum;
	}



	public void setDownnum(int downnum) {
		this.downnum = downnum;
	}



	public String getTable() {
		return table;
	}



	public void setTable(String table) {
		this.table = table;
	}



	public String getPath() {
		return path;
	}



	public void setPath(String path) {
		this.path = path;
	}



	public String getCdateString() {
		return cdateString;
	}



	public void setCdateString(String cdateString) {
		this.cdateString = cdateString;
	}



	public String getThumb() {
		return thumb;
	}



	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	

}
