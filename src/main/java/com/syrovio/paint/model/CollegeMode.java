/*
 * Builds a school record from a server JSON object. The constructor checks each known key and
 * reads it into a public string field. It reads the name of a nested location object into address
 * and turns each element of imgs into an ImageMode. Every field starts as an empty string and the
 * list starts empty, so absent keys and a null object leave those defaults instead of nulls. Each
 * key has its own try, so a bad value is printed and skipped while the rest still load.
 */
package com.syrovio.paint.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollegeMode {
	/**
	 * Field names follow the JSON keys, except address, which comes from location.name.
	 */
	public String id = "",recruitid = "",popularity = "",
			studentnum="",descid = "", // 学校描述id
			starttime = "", // 创建年份
			address = "", collegetype = "", name = "", examid = "", specid = "", // (招生简章ID,专业设置ID,考试资讯ID)
			examsubject = "", edulevel = "";
	
	public ArrayList<ImageMode> imgs=new ArrayList<ImageMode>();
	
	/**
	 * Kept as the raw strings the server sends; nothing here turns them into booleans.
	 */
	public String isFavorite = "",isWantread="";
	
	/**
	 * Leaves all defaults in place, the same as passing null to the other constructor.
	 */
	public CollegeMode(){
		
	}
	public CollegeMode(JSONObject json)
	{
		if (json != null)
		{
			if (json.has("isWantread"))
			{
				try
				{
					isWantread = json.getString("isWantread");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			if (json.has("isFavorite"))
			{
				try
				{
					isFavorite = json.getString("isFavorite");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			if (json.has("edulevel"))
			{
				try
				{
					edulevel = json.getString("edulevel");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			
			if (json.has("id"))
			{
				try
				{
					id = json.getString("id");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("specid"))
			{
				try
				{
					specid = json.getString("specid");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("examid"))
			{
				try
				{
					examid = json.getString("examid");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("recruitid"))
			{
				try
				{
					recruitid = json.getString("recruitid");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("popularity"))
			{
				try
				{
					popularity = json.getString("popularity");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("studentnum"))
			{
				try
				{
					studentnum = json.getString("studentnum");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("examsubject"))
			{
				try
				{
					examsubject = json.getString("examsubject");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("descid"))
			{
				try
				{
					descid = json.getString("descid");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("starttime"))
			{
				try
				{
					starttime = json.getString("starttime");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("location"))
			{
				try
				{
					// Needs location to be an object with a name; otherwise the exception is
					// printed and address stays empty.
					address = json.getJSONObject("location").getString("name");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("collegetype"))
			{
				try
				{
					collegetype = json.getString("collegetype");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("name"))
			{
				try
				{
					name = json.getString("name");
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			if (json.has("imgs"))
			{
				try
				{
					JSONArray arr = json.getJSONArray("imgs");

					if (arr != null)
					{
						int size = arr.length();
						// If element i is not an object, the exception ends the loop. For three
						// images where the second fails, imgs keeps only the first.
						for (int i = 0; i < size; ++i)
						{
							ImageMode imageMode = new ImageMode(arr.getJSONObject(i));
							imgs.add(imageMode);
						}
					}

				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

		}
	}

}
