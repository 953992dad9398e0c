/*
 * Plain bean for one push message: id, title, creation date string, sender id and content, with
 * getters, setters and a toString.
 */
package com.syrovio.paint.model;

/**
 * Declares no constructor, so the implicit one leaves all five fields null until they are set.
 */
public class PushMsg {

	private String id;// 推送id
	private String title;// 推送标题 
	private String cdateString;//创建时间
	private String cuserid;//推送人ID
	private String content;//推送内容

	
	@Override
	public String toString() {
		// Prints every field, with unset ones shown as "null".
		return "PushMsg [id=" + id + ", title=" + title + ", cdateString="
				+ cdateString + ", cuserid=" + cuserid + ", content=" + content
				+ "]";
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCdateString() {
		return cdateString;
	}

	public void setCdateString(String cdateString) {
		this.cdateString = cdateString;
	}

	public String getCuserid() {
		return cuserid;
	}

	public void setCuserid(String cuserid) {
		this.cuserid = cuserid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	
}
