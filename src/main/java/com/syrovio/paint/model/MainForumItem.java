/*
 * Builds one forum post from a server JSON object: string fields such as id, title and content,
 * counters, a nested user and circle, a list of ImageMode images and a pinned flag. Each key is
 * read in its own try, so a bad value is printed and the rest still load. Absent keys keep the
 * defaults declared at the bottom. Several keys land in differently named fields: subtime goes to
 * time, praiseNum to fav and commentNum to reply.
 */
package com.syrovio.paint.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainForumItem {
	/**
	 * Leaves every default in place, including the empty user and circle objects.
	 */
	public MainForumItem(){
	}
	
	public MainForumItem(JSONObject json)
	{
		if (json != null)
		{
			if (json.has("type"))
			{
				try
				{
					type = json.getString("type");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if(json.has("timeStamp"))
			{
				try {
					timeStamp = json.getString("timeStamp");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("circle"))
			{
				try {
					// Replaces the default only when circle is an object; otherwise the empty
					// CircleMode stays.
					circleMode = new CircleMode(json.getJSONObject("circle"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("isPraise"))
			{
				try {
					isPraise = json.getString("isPraise");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("isFavorite"))
			{
				try {
					this.isFavorite = json.getString("isFavorite");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("pv"))
			{
				try {
					pv = json.getString("pv");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("display"))
			{
				try {
					// A display value above zero pins the post: 2 gives true, while 0 or -1 leave
					// it false. A non-numeric value throws and is printed, which also leaves it
					// false.
					if(json.getInt("display")>0)
						isTop=true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("id"))
			{
				try {
					id = json.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("imgs"))
			{
				try {
					
					
					JSONArray arr = json.getJSONArray("imgs");
					if(arr!=null)
					{
						int size = arr.length();
						// A failing element stops the loop, keeping the images added before it.
						for(int i=0;i<size;++i)
						{
							ImageMode imageMode = new ImageMode(arr.getJSONObject(i));
							images.add(imageMode);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("title"))
			{
				try {
					title = json.getString("title");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("user"))
			{
				try {
					userMode = new UserMode(json.getJSONObject("user"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("content"))
			{
				try {
					content = json.getString("content");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("subtime"))
			{
				try {
					time = json.getString("subtime");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("praiseNum"))
			{
				try {
					fav = json.getString("praiseNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("commentNum"))
			{
				try {
					reply = json.getString("commentNum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has(""))
			{
				try {
					scan = json.getString("");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		}
	}
	public String type = "", id = "", title = "", content = "", time = "", fav = "", reply = "", scan = "";
	public String isPraise = "",isFavorite = "";
	public String timeStamp = "";
	public boolean isTop = false;
	public String pv="";
	/**
	 * Non-null defaults let callers read user and circle fields without null checks, even when
	 * those keys are missing.
	 */
	public UserMode userMode = new UserMode();
	public ArrayList<ImageMode> images = new ArrayList<ImageMode>();
	public CircleMode circleMode = new CircleMode();
	/**
	 * The constructor never sets this, so it stays 0 here.
	 */
	public int picCount=0;
}
