/*
 * Builds a studio record from JSON: scalar keys are copied as strings into fields that default to
 * empty, "imgs" becomes ImageMode entries and "posts" becomes MainForumItem entries. Each key has
 * its own try block, so one malformed value prints a stack trace and leaves just that field at its
 * default. The forum items get no time stamp from this JSON; setStamp is called afterwards to give
 * all of them one shared value.
 */
package com.syrovio.paint.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudioMode {

	public String id = "";
	public String introid = "";
	public String popularity = "";
	public String scale = "";
	public String desc = "";
	public String starttime = "";
	public String address = "";
	public String isFavorite = "";
	public String name = "";
	public String tel = "";
	public String circleid = "";
	/**
	 * Filled from the "posts" array in the same order as the JSON.
	 */
	public ArrayList<MainForumItem> forums = new ArrayList<MainForumItem>();
	public ArrayList<ImageMode> imgs = new ArrayList<ImageMode>();
	public String topalbumid ="";
	
	public StudioMode() {
		super();
	}

	public StudioMode(JSONObject json) {
		super();

		if (json != null) {
			if (json.has("id")) {
				try {
					id = json.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("topalbumid")) {
				try {
					topalbumid = json.getString("topalbumid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("circleid")) {
				try {
					circleid = json.getString("circleid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("tel")) {
				try {
					tel = json.getString("tel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("introid")) {
				try {
					introid = json.getString("introid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("popularity")) {
				try {
					popularity = json.getString("popularity");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("scale")) {
				try {
					scale = json.getString("scale");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("desc")) {
				try {
					desc = json.getString("desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("starttime")) {
				try {
					starttime = json.getString("starttime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("address")) {
				try {
					address = json.getString("address");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("isFavorite")) {
				try {
					isFavorite = json.getString("isFavorite");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("name")) {
				try {
					name = json.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A bad element ends this loop, keeping the entries already added and dropping the
			// rest; the "posts" loop below behaves the same way.
			if (json.has("imgs")) {
				try {
					JSONArray jsonArray = json.getJSONArray("imgs");
					if (jsonArray != null) {
						int tempSize = jsonArray.length();
						for (int i = 0; i < tempSize; i++) {
							ImageMode imageMode = new ImageMode(
									jsonArray.getJSONObject(i));
							imgs.add(imageMode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Parsed last; setStamp must run after construction to stamp these items, since
			// earlier the list would still be empty.
			if (json.has("posts")) {
				try {
					JSONArray jsonArray = json.getJSONArray("posts");
					if (jsonArray != null) {
						int tempSize = jsonArray.length();
						for (int i = 0; i < tempSize; i++) {
							MainForumItem mode = new MainForumItem(
									jsonArray.getJSONObject(i));
							forums.add(mode);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Overwrites timeStamp on every forum item currently held; with no posts it does nothing, and
	 * items added later are not stamped.
	 */
	public void setStamp(String timeStamp) {
		for (MainForumItem item : forums) {
			item.timeStamp = timeStamp;
		}
	}

}
