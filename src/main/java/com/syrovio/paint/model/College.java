/*
 * Describes one school as a Serializable bean. It holds ids pointing at its description, admission
 * brochure, specialty and exam records, plus its name, founding year, category, level, subjects,
 * location, student count, images and a click count. Values are kept as strings with no parsing,
 * and each setter stores exactly what it gets. Serializing a College also serializes its images
 * list, so Photo must stay Serializable, as it is.
 */
package com.syrovio.paint.model;

import java.io.Serializable;
import java.util.ArrayList;

public class College implements Serializable
{

	private String id; // 学校id
	private String name; // 学校名称
	private String year; // 创建年份
	private String type; // 学校类别
	private String level; // 学校级别
	private String subject; // 招收学科
	private String descid; // 学校描述id
	private String recruitid; // 招生简章id
	private String specid;
	private String examid;// (招生简章ID，专业设置ID，考试资讯ID)
	/**
	 * May be null, since nothing in this class creates the list.
	 */
	private ArrayList<Photo> images; // 学校相关图片
	private String views; // 热门院校点击次数
	private String major;
	private String introduct;
	private String province; // 学校所在地区
	private String address; // 学校地址
	private String stunum; // 学生人数

	public College()
	{
		super();
	}

	@Override
	public String toString() {
		// Labels differ from the field names: year prints as starttime, type as collegetype, level
		// as edulevel, subject as examsubject and views as popularity. Fields from major onward,
		// including addname, are not printed.
		return "College [id=" + id + ", name=" + name + ", starttime=" + year
				+ ", collegetype=" + type + ", edulevel=" + level
				+ ", examsubject=" + subject + ", descid=" + descid
				+ ", recruitid=" + recruitid + ", specid=" + specid
				+ ", examid=" + examid + ", popularity=" + views + ", imgs="
				+ images + "]";
	}

	
	
	public String getStunum() {
		return stunum;
	}

	public void setStunum(String stunum) {
		this.stunum = stunum;
	}

	public String getIntroduct() {
		return introduct;
	}

	public void setIntroduct(String introduct) {
		this.introduct = introduct;
	}

	public String getMajor() {
		return major;
	}

	public void setMajor(String major) {
		this.major = major;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getAddname() {
		return addname;
	}

	public void setAddname(String addname) {
		this.addname = addname;
	}

	/**
	 * Declared after its accessors; field order in the file does not affect them, and it
	 * serializes like the other fields.
	 */
	private String addname; // 地址名称

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getYear()
	{
		return year;
	}

	/**
	 * The parameter named starttime fills year, and toString prints it under that label.
	 */
	public void setYear(String starttime)
	{
		this.year = starttime;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String collegetype)
	{
		this.type = collegetype;
	}

	public String getLevel()
	{
		return level;
	}

	public void setLevel(String edulevel)
	{
		this.level = edulevel;
	}

	public String getSubject()
	{
		return subject;
	}

	public void setSubject(String examsubject)
	{
		this.subject = examsubject;
	}

	public String getDescid()
	{
		return descid;
	}

	public void setDescid(String descid)
	{
		this.descid = descid;
	}

	public String getRecruitid()
	{
		return recruitid;
	}

	public void setRecruitid(String recruitid)
	{
		this.recruitid = recruitid;
	}

	public String getSpecid()
	{
		return specid;
	}

	public void setSpecid(String specid)
	{
		this.specid = specid;
	}

	public String getExamid()
	{
		return examid;
	}

	public void setExamid(String examid)
	{
		this.examid = examid;
	}

	public String getViews()
	{
		return views;
	}

	public void setViews(String views)
	{
		this.views = views;
	}

	public ArrayList<Photo> getImages()
	{
		return images;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up in this College.
	 */
	public void setImages(ArrayList<Photo> imgs)
	{
		this.images = imgs;
	}
}
