/*
 * Turns JSON array text from the server into lists of model objects, plus one User object, using
 * Gson. The list parsers share the static gson and pass an anonymous TypeToken subclass so Gson
 * sees the full generic List type despite erasure. Each parser catches every exception and returns
 * null instead, so callers must null-check; only the photo and user parsers log the failure.
 */
package com.syrovio.paint.utils;

import android.util.Log;

import com.syrovio.paint.model.AdMode;
import com.syrovio.paint.model.BlessWall;
import com.syrovio.paint.model.College;
import com.syrovio.paint.model.GalleryImg;
import com.syrovio.paint.model.Information;
import com.syrovio.paint.model.Photo;
import com.syrovio.paint.model.PushMsg;
import com.syrovio.paint.model.Studio;
import com.syrovio.paint.model.UniversityForm;
import com.syrovio.paint.model.User;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonParser {

	public static Gson gson = new Gson();
	public static GsonBuilder gsonBuilder = new GsonBuilder();


	public static List<Information> parserInformations(String json) {
        // Starts null so a failed parse returns null rather than a partial list.
        List<Information> list = null;
		try {
			// The empty anonymous subclass captures List<Information> as a runtime Type; passing
			// List.class alone would give Gson no element type.
			list =  gson.fromJson(json,
					new TypeToken<List<Information>>() {
					}.getType());
		} catch (Exception e) {
		}
		return list;
	}

    public static List<GalleryImg> parserGalleryImg(String json) {
        List<GalleryImg> list = null;
        try {
            list =  gson.fromJson(json,
                    new TypeToken<List<GalleryImg>>() {
                    }.getType());
        } catch (Exception e) {
        }
        return list;
    }

	public static List<Photo> parserPhotos(String json) {
        List<Photo> list = null;
		try {
			list =  gson.fromJson(json,
					new TypeToken<List<Photo>>() {
					}.getType());
		} catch (Exception e) {
			// Logs both the message and toString, since the message alone may be null.
			Log.e("parserPhotos", e.getMessage()+"__"+e.toString());
		}
		return list;

	}

	public static List<College> parserUniversity(String json) {
		List<College> list = null;
		try {
			list = gson.fromJson(json,
					new TypeToken<List<College>>() {
					}.getType());
		} catch (Exception e) {
		}
		return list;
	}

	public static List<Studio> parserStudio(String json) {
        List<Studio> list = null;
		try {
			list =  gson.fromJson(json,
					new TypeToken<List<Studio>>() {
					}.getType());
		} catch (Exception e) {
		}
		return list;
	}

	public static List<AdMode> parserAds(String json) {
        List<AdMode> list = null;
		try {
			list =  gson.fromJson(json,
					new TypeToken<List<AdMode>>() {
					}.getType());
		} catch (Exception e) {
		}
		return list;
	}

	public static List<BlessWall> parserBlessWalls(String json) {
        List<BlessWall> list = null;
		try {
			list =  gson.fromJson(json,
					new TypeToken<List<BlessWall>>() {
					}.getType());
		} catch (Exception e) {
		}
		return list;
	}

	public static List<UniversityForm> parserUnivForm(String json) {
        List<UniversityForm> list = null;
		try {
			list =  gson.fromJson(json,
					new TypeToken<List<UniversityForm>>() {
					}.getType());
		} catch (Exception e) {
		}
		return list;
	}

	public static List<PushMsg> parserPushMsg(String json) {
        List<PushMsg> list =null;
		try {
			list =  gson.fromJson(json,
					new TypeToken<List<PushMsg>>() {
					}.getType());
		} catch (Exception e) {
		}
		return list;
	}

	public static User ParserUser(String json) {
        // Builds a separate Gson so Date fields in User are parsed with the yyyy-MM-dd HH:mm:ss
        // pattern, which the shared default gson is not set up for; a new instance is created on
        // every call.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
                    .create();
        User user = null;
        try {
            // Maps a single JSON object, not an array, onto User.
            user = gson.fromJson(json, User.class);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("ParserUser", e.getMessage());
        }
        return user;
    }
}
