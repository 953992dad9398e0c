package com.syrovio.paint.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post of the forum list (UnivForumAdapter), read from the same keys as MainForumItem: the
 * author's nick and avatar come from "user", the counts from shareNum, praiseNum and commentNum.
 * Each field keeps its empty default when its key is absent.
 */
public class Forum {

	/**
	 * Each key is read in its own try, so one bad value leaves only that field at its default.
	 */
	public Forum(JSONObject json) {
		if (json != null) {
			if (json.has("id")) {
				try {
					id = json.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("user")) {
				try {
					// A "user" that is not an object leaves the empty UserMode.
					userMode = new UserMode(json.getJSONObject("user"));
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
			if (json.has("timeStamp")) {
				try {
					timeStamp = json.getString("timeStamp");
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
			if (json.has("imgs")) {
				try {
					JSONArray arr = json.getJSONArray("imgs");
					// If one picture entry fails, the earlier ones stay in images and the rest are
					// skipped.
					for (int i = 0; i < arr.length(); ++i) {
						images.add(new ImageMode(arr.getJSONObject(i)));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("shareNum")) {
				try {
					share = json.getString("shareNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("praiseNum")) {
				try {
					fav = json.getString("praiseNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (json.has("commentNum")) {
				try {
					reply = json.getString("commentNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * These initializers run before the constructor body even though they are declared below it,
	 * so images.add finds a list. The counts stay the server's strings.
	 */
	public String id = "", time = "", timeStamp = "", content = "", share = "", fav = "", reply = "";
	/**
	 * The author: username is the nick, photo the avatar.
	 */
	public UserMode userMode = new UserMode();
	/**
	 * All the post's pictures; the list row shows the first three.
	 */
	public ArrayList<ImageMode> images = new ArrayList<ImageMode>();
}
