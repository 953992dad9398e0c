/*
 * Holds one gallery album as a Serializable bean: name, cover image url, description, image count
 * as a string, the album's Photo list and a cover Image object.
 */
package com.syrovio.paint.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GalleryImg implements Serializable{

	private String name;
	private String cover;
	private String des;
	private String imgnum;
	private ArrayList<Photo> images;

	/**
	 * Serializing a GalleryImg also serializes this object when it is set, so Image must be
	 * Serializable for that to succeed.
	 */
	private Image coverimg;
	
	public GalleryImg(){
		
	}
	
	/**
	 * Sets everything except name, which stays null until setName is called. The list is stored
	 * without copying.
	 */
	public GalleryImg(String imgurl, String desc, String imgnum,
			 ArrayList<Photo> imgs,Image coverimg) {
		super();
		this.cover = imgurl;
		this.des = desc;
		this.imgnum = imgnum;
		this.images = imgs;
		this.coverimg = coverimg;
	}

	@Override
	public String toString() {
		// cover and des print under the labels imgurl and desc, and name is left out.
		return "GalleryImg [imgurl=" + cover + ", desc=" + des + ", imgnum="
				+ imgnum + ", imgs=" + images + ", coverimg="+coverimg+"]";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String imgurl) {
		this.cover = imgurl;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String desc) {
		this.des = desc;
	}

	public String getImgnum() {
		return imgnum;
	}

	public void setImgnum(String imgnum) {
		this.imgnum = imgnum;
	}

	public ArrayList<Photo> getImages() {
		return images;
	}

	public void setImages(ArrayList<Photo> imgs) {
		this.images = imgs;
	}

	public Image getCoverimg() {
		return coverimg;
	}

	public void setCoverimg(Image coverimg) {
		this.coverimg = coverimg;
	}
	
}
