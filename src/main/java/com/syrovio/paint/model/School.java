/*
 * Builds a school entry from JSON, mapping "name" to title, "popularity" to num and "imgs" to
 * ImageMode entries; each key is read separately, so one bad value leaves only that field empty.
 */
package com.syrovio.paint.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class School {
	
	public String title = "";
	public String content = "";
	public String num="";
	public String id="";

	public ArrayList<ImageMode> images = new ArrayList<ImageMode>();

	public School() {
	}

	/**
	 * Unlike the other constructors here, there is no null check, so a null json throws
	 * NullPointerException on the first has call.
	 */
	public School(JSONObject json) {
		
		
		if (json.has("id")) {
			try {
				id = json.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("name")) {
			try {
				title=json.getString("name");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("imgs")) {
			try {
				JSONArray imgObj=json.getJSONArray("imgs");
				int size = imgObj.length();
				for(int i=0;i<size;i++){
					ImageMode mode = new ImageMode(imgObj.getJSONObject(i));
					images.add(mode);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if (json.has("desc")) {
			try {
				content=json.getString("desc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after "desc", so when both keys exist content ends up holding the "edulevel" value.
		if (json.has("edulevel")) {
			try {
				content=json.getString("edulevel");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json.has("popularity")) {
			try {
				num=json.getString("popularity");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
