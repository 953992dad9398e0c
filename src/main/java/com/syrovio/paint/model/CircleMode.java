package com.syrovio.paint.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The circle a forum post belongs to; each field keeps its empty default when its key is absent.
 */
public class CircleMode {
	public String id = "", title = "";

	public CircleMode() {
	}

	/**
	 * A failed read leaves that field at its empty default, and the error is only printed.
	 */
	public CircleMode(JSONObject json) {
		if (json != null) {
			if (json.has("id")) {
				try {
					id = json.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("title")) {
				try {
					title = json.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
