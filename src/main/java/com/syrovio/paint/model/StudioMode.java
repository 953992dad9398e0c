package com.syrovio.paint.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Studio parsed from JSON, including its images and its posts as forum items.
 */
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
	public ArrayList<MainForumItem> forums = new ArrayList<MainForumItem>();
	public ArrayList<ImageMode> imgs = new ArrayList<ImageMode>();
	public String topalbumid ="";
	
	public StudioMode() {
		super();
	}

	/**
	 * A null object leaves every field at its default. Each key has its own try block, so one bad
	 * value does not stop the rest.
	 */
	public StudioMode(JSONObject jSonJsonObject) {
		super();

		if (jSonJsonObject != null) {
			if (jSonJsonObject.has("id")) {
				try {
					id = jSonJsonObject.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("topalbumid")) {
				try {
					topalbumid = jSonJsonObject.getString("topalbumid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("circleid")) {
				try {
					circleid = jSonJsonObject.getString("circleid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("tel")) {
				try {
					tel = jSonJsonObject.getString("tel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("introid")) {
				try {
					introid = jSonJsonObject.getString("introid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("popularity")) {
				try {
					popularity = jSonJsonObject.getString("popularity");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("scale")) {
				try {
					scale = jSonJsonObject.getString("scale");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("desc")) {
				try {
					desc = jSonJsonObject.getString("desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("starttime")) {
				try {
					starttime = jSonJsonObject.getString("starttime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("address")) {
				try {
					address = jSonJsonObject.getString("address");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("isFavorite")) {
				try {
					isFavorite = jSonJsonObject.getString("isFavorite");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("name")) {
				try {
					name = jSonJsonObject.getString("name");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (jSonJsonObject.has("imgs")) {
				try {
					JSONArray jsonArray = jSonJsonObject.getJSONArray("imgs");
					if (jsonArray != null) {
						int tempSize = jsonArray.length();
						// A non-object entry throws and stops the loop; images added before it
						// remain.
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
			// Posts become MainForumItem entries in response order; a failure partway keeps the
			// earlier ones.
			if (jSonJsonObject.has("posts")) {
				try {
					JSONArray jsonArray = jSonJsonObject.getJSONArray("posts");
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
	 * Writes the same stamp onto every parsed post. Posts added to forums afterwards are not
	 * stamped.
	 */
	public void setStamp(String timeStamp) {
		for (MainForumItem item : forums) {
			item.timeStamp = timeStamp;
		}
	}

}
