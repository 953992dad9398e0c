/*
 * Builds a reply record from a JSON object, copying each present key into a string field that
 * otherwise stays empty. Each key is read in its own try block, so a wrongly typed value only
 * prints a stack trace and leaves that one field at its default while the rest still load. Nested
 * objects supply the author through UserMode, the text of the comment replied to and that
 * comment's author name, and an "imgs" array becomes ImageMode entries.
 */
package com.syrovio.paint.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyMode {

	public String id = "";
	public String time = "";
	public String content = "";
	public String repliedNick = "";
	public String repliedContent = "";
	public String timeStamp = "";
	public String postId = "";
	public ArrayList<ImageMode> images = new ArrayList<ImageMode>();
	public UserMode userMode = new UserMode();

	public ReplyMode() {
		super();
	}

	/**
	 * A null argument yields the same all-empty object as the no-argument constructor.
	 */
	public ReplyMode(JSONObject json) {
		super();
		if (json != null) {
			if (json.has("timeStamp")) {
				try {
					timeStamp = json.getString("timeStamp");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("user")) {
				try {
					// Replaces the default empty UserMode only when "user" holds an object;
					// otherwise the default stays.
					userMode = new UserMode(
							json.getJSONObject("user"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("id")) {
				try {
					id = json.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("subtime")) {
				try {
					time = json.getString("subtime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("content")) {
				try {
					content = json.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("origcomment")) {
				try {
					JSONObject jsonTemp = json
							.getJSONObject("origcomment");
					repliedContent = jsonTemp.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("origuser")) {
				try {
					JSONObject jsonTemp = json
							.getJSONObject("origuser");
					repliedNick = jsonTemp.getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A failure on any array element ends the loop there, keeping the images parsed before
			// it and dropping those after.
			if (json.has("imgs")) {
				try {
					JSONArray jsonArray = json.getJSONArray("imgs");
					if (jsonArray != null) {
						int tempSize = jsonArray.length();
						for (int i = 0; i < tempSize; i++) {
							ImageMode imageMode = new ImageMode(
									jsonArray.getJSONObject(i));
							images.add(imageMode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
