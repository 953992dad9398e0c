/*
 * Holds one wish posted to a wall: who posted it, its text, a background image, a date string and
 * two ids, with getters, setters and a readable toString.
 */
package com.syrovio.paint.model;

public class BlessWall {

	private String id;
	private String uname;//发布人
	private String content;//祝福内容
	private String cdateString;
	private String bg;//背景图
	private String pid;
	
	/**
	 * The empty constructor leaves every field null until the setters fill it.
	 */
	public BlessWall() {
		super();
	}

	/**
	 * Arguments are stored in declaration order with no checks, so null or empty values pass
	 * through unchanged.
	 */
	public BlessWall(String id, String uname, String content,
			String cdateString, String bg, String pid) {
		super();
		this.id = id;
		this.uname = uname;
		this.content = content;
		this.cdateString = cdateString;
		this.bg = bg;
		this.pid = pid;
	}

	@Override
	public String toString() {
		// Prints all six fields in declaration order, for logging.
		return "BlessWall [id=" + id + ", uname=" + uname + ", content="
				+ content + ", cdateString=" + cdateString + ", bg=" + bg
				+ ", pid=" + pid + "]";
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCdateString() {
		return cdateString;
	}

	public void setCdateString(String cdateString) {
		this.cdateString = cdateString;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	
}
