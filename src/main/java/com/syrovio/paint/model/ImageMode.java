/*
 * Reads one image entry from a server JSON object into public string fields and a favorite flag.
 * Two key sets are accepted. The first is url, width, height, id, tid and type. The second is the
 * album-style imgurl, desc, imgnum and imgs, which land in url, title, count and imgs. Missing
 * keys keep the empty-string defaults.
 */
package com.syrovio.paint.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageMode implements Serializable {

	/**
	 * Changing this value makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 2351L;
	public ImageMode()
	{
		
	}
	public ImageMode(JSONObject json) {
		if(json!=null)
		{
			if(json.has("url"))
			{
				try {
					url=json.getString("url");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("width"))
			{
				try {
					width=json.getString("width");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("height"))
			{
				try {
					height=json.getString("height");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("id"))
			{
				try {
					id=json.getString("id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("tid"))
			{
				try {
					tid=json.getString("tid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(json.has("type"))
			{
				try {
					type=json.getString("type");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Read after url, so imgurl wins when both exist: url "a" and imgurl "b" give url "b".
			if(json.has("imgurl"))
			{
				try {
					url=json.getString("imgurl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("desc"))
			{
				try {
					title=json.getString("desc");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("imgnum"))
			{
				try {
					count=json.getString("imgnum");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("imgs"))
			{
				try {
					imgs=json.getString("imgs");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(json.has("isFavorite"))
			{
				try {
					String isFavorite = json.getString("isFavorite");
					// Only the exact string "1" sets the flag; "0", "true" or anything else leaves
					// it false.
					if(isFavorite.equals("1"))
					{
						ischecked = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Initializers run before the constructor body, so these defaults never overwrite parsed
	 * values even though they appear later in the file.
	 */
	public String url ="", id = "", tid = "", type = "", count = "", title = "", width = "", height = "";
	public boolean ischecked=false;//是否被收藏
	public String imgs="";
}
