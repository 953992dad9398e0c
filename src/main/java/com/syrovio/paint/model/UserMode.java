/*
 * Builds a user profile from JSON by copying each present key into a string field, plus a nested
 * LevelInfo when "levelInfo" is an object. Counts and flags such as followerNum and isFollowed are
 * stored as the received strings, not parsed to numbers, so callers compare or convert them
 * themselves. Each key is read in its own try block; a value of the wrong type prints a stack
 * trace and leaves that field at its empty default. Order matters where two keys feed one field,
 * as with the avatar.
 */
package com.syrovio.paint.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMode {
	public String weibouid="";
	public String detail="";
	public String sex="";
	public String desc="";
	public String roleid="";
	public String tel="";
	public String score="";
	/**
	 * Read from the key spelled exactly "verfify"; changing either the key string or the field
	 * alone breaks the match.
	 */
	public String verfify="";
	public String photo="";
	public String id="";
	public String username="";
	public String questionNum="";
	public String studioNum="";
	public String followerNum="";
	public String articleNum="";
	public String imageNum="";
	public String followedNum="";
	public String collegeNum="";
	public String academyname="";
	public String studioname="";
	
	public String isFollower="";
	public String isFollowed="";
	
	/**
	 * Defaults to an empty LevelInfo so callers get a non-null object even when the JSON lacks
	 * "levelInfo".
	 */
	public LevelInfo levelInfo=new LevelInfo();
	
	/**
	 * A null argument leaves every field at its default, the same as the no-argument constructor.
	 */
	public UserMode(JSONObject jsonObject){
		if(jsonObject!=null){
			
			if(jsonObject.has("isFollower")){
				try {
					isFollower=jsonObject.getString("isFollower");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("isFollowed")){
				try {
					isFollowed=jsonObject.getString("isFollowed");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("levelInfo")){
				try {
					levelInfo=new LevelInfo(jsonObject.getJSONObject("levelInfo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("imageNum")){
				try {
					imageNum=jsonObject.getString("imageNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("academyname")){
				try {
					academyname=jsonObject.getString("academyname");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("studioname")){
				try {
					studioname=jsonObject.getString("studioname");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// "avatarurl" is read first and "photo" later, so when both are present the photo
			// field ends with the "photo" value.
			if(jsonObject.has("avatarurl")){
				try {
					photo=jsonObject.getString("avatarurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			if(jsonObject.has("weibouid")){
				try {
					weibouid=jsonObject.getString("weibouid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			if(jsonObject.has("detail")){
				try {
					detail=jsonObject.getString("detail");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			if(jsonObject.has("desc")){
				try {
					desc=jsonObject.getString("desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			if(jsonObject.has("roleid")){
				try {
					roleid=jsonObject.getString("roleid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			if(jsonObject.has("tel")){
				try {
					tel=jsonObject.getString("tel");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			if(jsonObject.has("score")){
				try {
					score=jsonObject.getString("score");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			

			if(jsonObject.has("verfify")){
				try {
					verfify=jsonObject.getString("verfify");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Overrides the value taken from "avatarurl" above whenever this key is present.
			if(jsonObject.has("photo")){
				try {
					photo=jsonObject.getString("photo");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("id")){
				try {
					id=jsonObject.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("username")){
				try {
					username=jsonObject.getString("username");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("questionNum")){
				try {
					questionNum=jsonObject.getString("questionNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("studioNum")){
				try {
					studioNum=jsonObject.getString("studioNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("followerNum")){
				try {
					followerNum=jsonObject.getString("followerNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("articleNum")){
				try {
					articleNum=jsonObject.getString("articleNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("followedNum")){
				try {
					followedNum=jsonObject.getString("followedNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(jsonObject.has("collegeNum")){
				try {
					collegeNum=jsonObject.getString("collegeNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Used where no JSON exists, such as the default userMode field in ReplyMode.
	 */
	public UserMode(){
		super();
	}
	
}
