package com.syrovio.paint.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.message.BasicNameValuePair;

/**
 * 常用的静态工具方法
 */
public class Misc {

	/**
	 * Inflated without a parent, so the layout root's own layout params are not applied.
	 */
	public static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	/**
	 * Same as the other inflate, with the arguments swapped.
	 */
	public static View inflate(int layoutId, Context context) {
		return inflate(context, layoutId);
	}

	/**
	 * dp转px，四舍五入。
	 */
	public static int dip2px(double dipValue, Context context) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds: 15 dp at density 1.5 is 22.5, which becomes 23 px.
		return (int) (dipValue * scale + 0.5f);
	}

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static void alert(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Text shown as a post's or reply's time ("subtime"): how long before the server's time
	 * (timeStamp) it was, as 刚刚, N分钟前, N小时前 or N天前; the time as given when it is more than
	 * three days older or either can't be read ("yyyy-MM-dd HH:mm", seconds may follow).
	 */
	public static String getDateFromStr(String time, String timeStamp) {
		// A new format on every call, since SimpleDateFormat is not safe to share between threads.
		// parse stops after the minutes, so trailing seconds are ignored.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			// Whole minutes, truncated. A time later than timeStamp gives a negative count, which
			// shows as 刚刚.
			long minutes = (format.parse(timeStamp).getTime() - format.parse(time).getTime()) / 60000;
			if (minutes < 1) {
				return "刚刚";
			} else if (minutes < 60) {
				return minutes + "分钟前";
			} else if (minutes < 24 * 60) {
				// 150 minutes gives 2小时前.
				return minutes / 60 + "小时前";
			} else if (minutes < 4 * 24 * 60) {
				// Only 1 to 3 days. From 5760 minutes, which is four days, the time is shown as
				// given.
				return minutes / (24 * 60) + "天前";
			}
		} catch (ParseException e) {
			// not a time: shown as given
		}
		return time;
	}

	/**
	 * Recycles the bitmaps of every ImageView in the tree, after taking them off their views so
	 * nothing draws a recycled bitmap.
	 */
	public static void recyleBitmapRecursively(View view) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// The drawable is taken off the view before recycling, so no draw uses the
				// recycled bitmap.
				imageView.setImageDrawable(null);
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				recyleBitmapRecursively(group.getChildAt(i));
			}
		}
	}

	/**
	 * Sends the parameters a screen builds as a list to one of the app's paths.
	 */
	public static void post(String url, List<BasicNameValuePair> params, AjaxCallBack<String> callBack) {
		AjaxParams ajaxParams = new AjaxParams();
		// Each pair becomes one form field of the POST.
		for (BasicNameValuePair pair : params) {
			ajaxParams.put(pair.getName(), pair.getValue());
		}
		new FinalHttp().post(url, ajaxParams, callBack);
	}
}
