package com.syrovio.paint.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's level and score (UserMode "levelInfo"), as the level page shows them: "Lv.level" and
 * "score/nextScore". Each field keeps its empty default when its key is absent.
 */
public class LevelInfo {
	public String level = "", score = "", nextScore = "";

	public LevelInfo() {
	}

	/**
	 * A failed read keeps that field's empty default. The values stay strings, so score "30" and
	 * nextScore "100" show as 30/100.
	 */
	public LevelInfo(JSONObject json) {
		if (json != null) {
			if (json.has("level")) {
				try {
					level = json.getString("level");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("score")) {
				try {
					score = json.getString("score");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("nextScore")) {
				try {
					nextScore = json.getString("nextScore");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
