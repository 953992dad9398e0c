/*
 * Builds one question entry from a server JSON object: ids, score, poster name and photo,
 * description, submit time, a nested user, a list of ImageMode images and a marked flag. Absent or
 * unreadable keys keep the defaults declared after the constructor.
 */
package com.syrovio.paint.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainQuestionItem {
	/**
	 * json must not be null; there is no null check, so a null argument throws
	 * NullPointerException at the first has call.
	 */
	public MainQuestionItem(JSONObject json)
	{
		if(json.has("timeStamp"))
		{
			try {
				timeStamp = json.getString("timeStamp");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json.has("id"))
		{
			try {
				// The JSON key id is stored as qid, kept separate from uid.
				qid = json.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json.has("score"))
		{
			try {
				score = json.getString("score");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json.has("uid"))
		{
			try {
				uid = json.getString("uid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json.has("username"))
		{
			try {
				uname = json.getString("username");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json.has("uphoto"))
		{
			try {
				uphoto = json.getString("uphoto");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(json.has("imgs"))
		{
			try {
				JSONArray arr = json.getJSONArray("imgs");
				for(int i=0,len=arr.length();i<len;++i)
				{
					images.add(new ImageMode(arr.getJSONObject(i)));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json.has("desc"))
		{
			try {
				desc = json.getString("desc");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json.has("marked"))
		{
			try {
				// Any value other than "" or "0" sets marked: "1" or "2" give true, while "0"
				// leaves it false.
				if(!json.getString("marked").equals("")&&!json.getString("marked").equals("0"))
					marked = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(json.has("subtime"))
		{
			try {
				subtime = json.getString("subtime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(json.has("user"))
		{
			try {
				// Filled independently of the flat username and uphoto keys, so both sources can
				// be present at once.
				userMode = new UserMode(json.getJSONObject("user"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public String qid = "", uid = "", uname = "", uphoto = "";
	public ArrayList<ImageMode> images = new ArrayList<ImageMode>();
	public String desc = "";
	public boolean marked = false;
	public String subtime = "";
	/**
	 * The constructor sets score but never display, which stays empty.
	 */
	public String display = "",score="";
	public UserMode userMode = new UserMode();
	public String timeStamp = "";

}
