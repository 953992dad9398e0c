/*
 * Shows a grid of images gathered from up to three sources on the launching intent. These are a
 * ready list under "key_images_url", a JSON array string under IMAGE_FOLDER_IMGS, and an album id
 * under IMAGE_FOLDER_ID that is posted to Constants.AlbumImagesUrl. getViews must run before
 * initData because it may swap in the ready list and builds the adapter that initData and the
 * request callback notify. Tapping an image opens DisplayImageActivity for a result. A result code
 * of 1 that carries a list replaces the images shown.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.adapter.SimpleImageAdapter;
import com.syrovio.paint.model.ImageMode;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeImagesActivity extends BaseActivity {

	/**
	 * Extra holding an album id whose images are requested from the server.
	 */
	public static final String IMAGE_FOLDER_ID = "image_folder_id";

	public static final String IMAGE_FOLDER_TITLE = "image_folder_title";

	/**
	 * Extra holding a JSON array string; each element becomes one ImageMode.
	 */
	public static final String IMAGE_FOLDER_IMGS = "image_folder_imgs";

	private GridView gridview;
	private SimpleImageAdapter adapter;
	/**
	 * The images the grid shows. An extra or an activity result may replace this object as a
	 * whole, so the adapter is built or updated after each replacement.
	 */
	ArrayList<ImageMode> list = new ArrayList<ImageMode>();

	@Override
	protected int getContentId() {
		return R.layout.featuredimages;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress indicator is dismissed when images arrive through an extra or from the
		// album's request; with none of the three extras present it stays shown.
		showProcess();
		getViews();
		initData();
	}

	private void initData() {
		if (getIntent().hasExtra(IMAGE_FOLDER_TITLE))
			setTitleBar(getIntent().getStringExtra(IMAGE_FOLDER_TITLE));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(HomeImagesActivity.this, DisplayImageActivity.class);
				intent.putExtra("key_show_fav", "show");
				intent.putExtra("key_images_index", position);
				// Sends the whole list with the tapped index. Request code 0 routes the reply to
				// onActivityResult.
				intent.putExtra("key_images_url", list);
				startActivityForResult(intent, 0);
			}
		});
		// When several extras are present, their images pile up in one list: the ready list first,
		// then the parsed JSON entries, then the album reply once it arrives.
		if (getIntent().hasExtra(IMAGE_FOLDER_IMGS)) {
			JSONArray arr;
			try {
				arr = new JSONArray(getIntent().getStringExtra(IMAGE_FOLDER_IMGS));
				int length = arr.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = arr.getJSONObject(i);
					ImageMode imageMode = new ImageMode(obj);
					list.add(imageMode);
				}
				adapter.notifyDataSetChanged();
				dismissProcess();
			} catch (JSONException e) {
				// On malformed JSON, the entries parsed so far stay in list, and this path calls
				// neither notify nor dismissProcess.
				e.printStackTrace();
			}
		}
		if (getIntent().hasExtra(IMAGE_FOLDER_ID)) {
			String aumid = getIntent().getStringExtra(IMAGE_FOLDER_ID);
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("albumid", aumid));
			Misc.post(Constants.AlbumImagesUrl, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONArray arr = new JSONObject(t).getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							list.add(new ImageMode(arr.getJSONObject(i)));
						}
						adapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Called after the try, so the indicator closes even when the reply cannot be
					// parsed.
					dismissProcess();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissProcess();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with a list extra counts; any other result keeps the current images.
		if (resultCode == 1 && data != null
				&& data.hasExtra("key_images_url")) {
			Serializable obj = data.getSerializableExtra("key_images_url");
			if (obj != null && obj instanceof ArrayList<?>) {
				// The adapter is handed the returned list too, so this notify shows its items.
				list = (ArrayList<ImageMode>) obj;
				adapter.setDatas(list);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void getViews() {
		if (getIntent().hasExtra("key_images_url")) {
			Serializable obj = getIntent().getSerializableExtra("key_images_url");
			// A non-list extra is ignored, but the progress indicator is still dismissed.
			if (obj != null && obj instanceof ArrayList<?>)
				list = (ArrayList<ImageMode>) obj;
			dismissProcess();
		}
		gridview = (GridView) findViewById(R.id.gridView);
		// Built after the possible swap, so the adapter starts with the extra's list.
		adapter = new SimpleImageAdapter(HomeImagesActivity.this, list);
		gridview.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
