package com.syrovio.paint.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a plain title list (hot professions, question library); the id opens its page.
 */
public class SimpleMode {
	public String id = "", title = "";

	/** Reads one row of the list's answer; a row without its id or title throws. */
	public SimpleMode(JSONObject json) throws JSONException {
		// There are no empty defaults here: a failed read goes to the caller as an exception.
		id = json.getString("id");
		title = json.getString("title");
	}
}
