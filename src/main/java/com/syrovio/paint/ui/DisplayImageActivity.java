/*
 * Full-screen gallery for a list of ImageMode pictures passed in the intent, with a page counter
 * in the title, a save button and an optional favourite button. onCreate drops pictures without a
 * url, opens the pager at the requested index and wires the buttons. The page listener keeps
 * currentPostion, the counter and the favourite icon in step with the visible page. doFav posts
 * the current picture's id with the session and marks it checked on success. finish returns the
 * changed list with result code 1 once any favourite has succeeded.
 */
package com.syrovio.paint.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.model.ImageMode;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.BasePagerAdapter;
import com.syrovio.paint.view.GalleryViewPager;
import com.syrovio.paint.view.TouchImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayImageActivity extends BaseActivity {
	/**
	 * Extra holding a serializable ArrayList of ImageMode. The same key carries the list back in
	 * finish.
	 */
	public static final String KEY_IMAGES_URL = "key_images_url";
	/**
	 * Extra for the start index; values at or past the end fall back to 0.
	 */
	public static final String KEY_IMAGES_INDEX = "key_images_index";
	/**
	 * Only its presence is checked; it makes the favourite button visible.
	 */
	public static final String KEY_SHOW_FAV = "key_show_fav";
	private int firstShowIndex = 0;// 第一个显示图片的索引
	ArrayList<ImageMode> pictures;
	/**
	 * Picture count after filtering, used as the total in the "n/size" title.
	 */
	private int size = 0;
	/**
	 * Set by a successful favourite; finish reads it to decide whether to send a result.
	 */
	private boolean isSetFav = false;
	private ImageView save, fav;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Serializable obj = intent.getSerializableExtra(KEY_IMAGES_URL);
		// If the extra is missing or not an ArrayList, onCreate sets up nothing: no pager, no
		// listeners, and pictures stays null.
		if (obj != null && obj instanceof ArrayList) {
			pictures = (ArrayList<ImageMode>) obj;
			// drop entries without an image url
			Iterator<ImageMode> iterator = pictures.iterator();
			while (iterator.hasNext()) {
				ImageMode pictureItem = iterator.next();
				if (pictureItem.url == null || pictureItem.url.equals("")) {
					iterator.remove();
				}
			}
			// The index is applied to the filtered list. If earlier entries were removed, it
			// points at a later picture than in the caller's list.
			firstShowIndex = intent.getIntExtra(KEY_IMAGES_INDEX, 0);
			save = (ImageView) findViewById(R.id.save);
			fav = (ImageView) findViewById(R.id.fav);
			if (intent.hasExtra(KEY_SHOW_FAV)) {
				fav.setVisibility(View.VISIBLE);
			}
			size = pictures.size();
			// The start picture's icon is filled only when the index is in range and that picture
			// is already checked.
			if (firstShowIndex < size && pictures.get(firstShowIndex).ischecked) {
				fav.setBackgroundResource(R.drawable.photo_collect_pre);
			}
			// For firstShowIndex = 2 and 5 images the title reads "3/5"; an index past the end counts
			// as the first image, as in the pager. With an empty list it reads "1/0", and no pager
			// adapter is set.
			setTitleBar(((firstShowIndex < size ? firstShowIndex : 0) + 1) + "/" + size);
			// pictures is non-null on this path, so only the size check matters; an empty list
			// gets no adapter.
			if (pictures != null && pictures.size() != 0) {
				size = pictures.size();
				GalleryViewPager viewPager = (GalleryViewPager) findViewById(R.id.display_viewpager);
				GuidePageAdapter guidePageAdapter = new GuidePageAdapter();
				viewPager.setAdapter(guidePageAdapter);
				viewPager.setOnPageChangeListener(new GuidePageChangeListener());
				viewPager.setCurrentItem(firstShowIndex < size ? firstShowIndex : 0);
			}
			fav.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doFav();
				}
			});
			save.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Saves whatever bitmap the pager's current TouchImageView holds. A null view
					// or a drawable that is not a BitmapDrawable gives an empty path and the
					// failure message.
					TouchImageView page = ((GalleryViewPager) findViewById(R.id.display_viewpager)).mCurrentView;
					String path = page != null && page.getDrawable() instanceof BitmapDrawable
							? saveBitmap(((BitmapDrawable) page.getDrawable()).getBitmap()) : "";
					Misc.alert(path.equals("") ? "保存失败" : "已保存到" + path, getApplicationContext());
				}
			});
			return;
		}
	}

	/**
	 * Favourites the picture shown (phone/cFile.do): code "1" added, "01" already there; either
	 * marks it checked, and the changed list goes back to the caller.
	 */
	private void doFav() {
		// currentPostion is changed only by onPageSelected.
		final ImageMode picture = pictures.get(currentPostion);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("sessionid", Constants.mSession));
		params.add(new BasicNameValuePair("fileid", picture.id));
		Misc.post(Constants.RootUrl + "phone/cFile.do", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					String code = new JSONObject(t).getString("code");
					// Any other code, a missing "code" key or a reply that is not JSON falls
					// through to the re-login message.
					if (code.equals("1") || code.equals("01")) {
						picture.ischecked = true;
						isSetFav = true;
						// Also sets the static Constants.isRefreCollect flag.
						Constants.isRefreCollect = true;
						fav.setBackgroundResource(R.drawable.photo_collect_pre);
						Misc.alert(code.equals("1") ? "收藏成功！" : "你已收藏过该图片！", getApplicationContext());
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Misc.alert("收藏失败，请尝试重新登录！", getApplicationContext());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Misc.alert("收藏失败！", getApplicationContext());
			}
		});
	}

	/**
	 * Writes the bitmap to the camera folder if it exists, otherwise to art/, both on external
	 * storage. The file name is the current time in milliseconds with a .jpg extension, although the
	 * data is PNG-encoded at quality 100 (PNG ignores quality). Returns the absolute path, or "" on
	 * any I/O error.
	 */
	public String saveBitmap(Bitmap bitmap) {
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		File dcim = new File(sdcard + "/DCIM/Camera/");// 相机
		File desFile;
		// Only the art/ branch deletes an existing file of the same name first. In the camera
		// branch, FileOutputStream truncates any such file.
		if (dcim != null && dcim.exists()) {
			desFile = new File(sdcard + "/DCIM/Camera/", System.currentTimeMillis() + ".jpg");
		} else {
			File p = new File(sdcard + "/art/");
			if (!p.exists()) {
				// mkdir creates only the last directory level, so it fails if external storage itself
				// is missing.
				p.mkdir();
			}
			desFile = new File(sdcard + "/art/", System.currentTimeMillis() + ".jpg");
			if (desFile.exists()) {
				desFile.delete();
			}
		}
		// try-with-resources closes the stream on success and on both error paths.
		try (FileOutputStream out = new FileOutputStream(desFile)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return desFile.getAbsolutePath();
	}

	@Override
	protected int getContentId() {
		return R.layout.displayimageactivity;
	}

	@Override
	public void finish() {
		// Returns result code 1 with the whole list, including updated checked flags. Without a
		// successful favourite the caller gets the default result.
		if (isSetFav) {
			Intent intent = new Intent();
			intent.putExtra(KEY_IMAGES_URL, pictures);
			setResult(1, intent);
		}
		super.finish();
	}

	/**
	 * Pager adapter over pictures: each page is a new TouchImageView that FinalBitmap fills from
	 * Constants.ImgUrl plus the picture's url.
	 */
	class GuidePageAdapter extends BasePagerAdapter {
		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TouchImageView imageView = new TouchImageView(DisplayImageActivity.this);
			FinalBitmap.create(DisplayImageActivity.this).display(imageView, Constants.ImgUrl + pictures.get(position).url);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Bitmaps under the page view are recycled before the view is detached.
			if (object != null) {
				Misc.recyleBitmapRecursively((View) object);
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE: pages are always recreated
			return POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Keeps no state, so restoreState has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageSelected(int position) {
			// For example, selecting position 0 of 4 pictures shows "1/4" and sets the icon from
			// that picture's checked flag.
			setTitleBar((position + 1) + "/" + size);
			currentPostion = position;

			if (pictures.get(currentPostion).ischecked) {
				fav.setBackgroundResource(R.drawable.photo_collect_pre);
			} else {
				fav.setBackgroundResource(R.drawable.photo_collect);
			}

		}

	}

	/**
	 * Index of the visible page, 0 until the first page change; doFav acts on
	 * pictures.get(currentPostion).
	 */
	private int currentPostion = 0;

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics tracking: onResume here is paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * ImageView that sets its own matrix on every layout: the drawable is scaled by the smaller of
	 * the width and height ratios and centred in the new frame.
	 */
	class TopCropImageView extends ImageView {

		public TopCropImageView(Context context, AttributeSet attrs) {
			super(context, attrs);
			this.setScaleType(ScaleType.MATRIX);
		}

		public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			this.setScaleType(ScaleType.MATRIX);
		}

		public TopCropImageView(Context context) {
			super(context);
			this.setScaleType(ScaleType.MATRIX);
		}

		@Override
		protected boolean setFrame(int l, int t, int r, int b) {

			// Without a drawable or an image matrix, frame handling falls back to the default.
			if (getDrawable() == null) {
				return super.setFrame(l, t, r, b);
			}
			Matrix matrix = getImageMatrix();
			if (matrix == null) {
				return super.setFrame(l, t, r, b);
			}
			float intrinsicWidth = getDrawable().getIntrinsicWidth();
			float intrinsicHeight = getDrawable().getIntrinsicHeight();
			// Uses the new frame l,t,r,b, since the current size is still zero on the first layout.
			float width = r - l;
			float height = b - t;

			// Example: a 200x100 image in a 100x100 frame gives ratios 0.5 and 1.0, so the scale
			// is 0.5 and the image becomes 100x50. Then tanslateX = 0 and tanslateY = (50-100)/2 =
			// -25, so postTranslate(0, 25) centres it vertically.
			float widthScale = width / intrinsicWidth;
			float heightScale = height / intrinsicHeight;

			float scale = widthScale < heightScale ? widthScale : heightScale;

			matrix.setScale(scale, scale);
			float tanslateX = (intrinsicWidth * scale - width) / 2;
			float tanslateY = (intrinsicHeight * scale - height) / 2;

			matrix.postTranslate(-tanslateX, -tanslateY);

			setImageMatrix(matrix);
			return super.setFrame(l, t, r, b);
		}
	}
}
