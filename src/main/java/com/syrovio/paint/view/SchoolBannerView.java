/*
 * Shows an album's images in the looping banner. update posts the album id, turns the response's
 * data array into ImageMode entries, wraps each as an AsyncImage with a prefixed image URL and
 * passes them to ScrollLayout.updateImages. The banner then calls onload for each view it fills,
 * which loads the picture and opens DisplayImageActivity on tap.
 */
package com.syrovio.paint.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syrovio.paint.model.ImageMode;
import com.syrovio.paint.ui.DisplayImageActivity;
import com.syrovio.paint.utils.AsyncImage;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.IndicatorBar;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.banner.ScrollLayout;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolBannerView extends ScrollLayout {

	/**
	 * Refilled by each successful response and handed whole to the viewer activity on tap.
	 */
	ArrayList<ImageMode> list = new ArrayList<ImageMode>();

	public SchoolBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SchoolBannerView(Context context) {
		this(context, null);
	}

	@Override
	protected void spot(View v, Canvas canvas) {
		IndicatorBar.SchoolSpot.draw(this, canvas);
	}

	@Override
	protected void onload(ImageView imageView, AsyncImage image) {
		FinalBitmap.create(getContext()).display(imageView, image.getImageUrl());
		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SchoolBannerView.this.getContext(), DisplayImageActivity.class);
				// The tapped index is the banner's middle position, which lines up with list
				// because the images array is built from list in the same order.
				intent.putExtra("key_images_index", SchoolBannerView.this.getIndicatorPosition());
				intent.putExtra("key_images_url", list);
				// Lets the start succeed even when the view's context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				SchoolBannerView.this.getContext().startActivity(intent);
			}
		});

	}



	public void update(final String ids) {

		// 高宽比，供onMeasure计算高度
		this.setTag("0.453125");
		// Throws on a null ids. An empty string sends no request.
		if (!ids.equals("")) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("albumid", ids));
			Misc.post(Constants.AlbumImagesUrl, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONArray arr = new JSONObject(t).getJSONArray("data");
						// Cleared only once the outer object and data array have parsed. If one
						// element fails, the entries before it are still shown; if the outer parse
						// fails, the previous list is shown again.
						list.clear();
						for (int i = 0; i < arr.length(); i++) {
							list.add(new ImageMode(arr.getJSONObject(i)));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// An empty list reaches updateImages as a zero-length array, which hides the
					// banner.
					AsyncImage[] images = new AsyncImage[list.size()];
					for (int i = 0; i < images.length; i++) {
						final ImageMode mode = list.get(i);
						images[i] = new AsyncImage() {
							public String getTitle() {
								return mode.title;
							}

							public String getId() {
								return mode.id;
							}

							public String getType() {
								return mode.type;
							}

							public String getUrl() {
								return mode.url;
							}

							// getUrl gives the raw path that the adapter checks for emptiness;
							// this prefixed form is what onload actually loads.
							public String getImageUrl() {
								return Constants.ImgUrl + mode.url;
							}
						};
					}
					updateImages(images);
				}
			});
		}
	}
}
