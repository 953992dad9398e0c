/*
 * Full-screen pager over the Photo list passed in the intent; each page loads its image from
 * Constants.ImgUrl plus the photo id through FinalBitmap. Page changes update the "n/total"
 * counter and reset the favourite star. The favourite button needs a non-empty Constants.mSession
 * and posts the shown photo's id to phone/cFile.do; isCollect lets only one such request run at a
 * time, and a success sets Constants.isRefreCollect for the person tab. The save button downloads
 * from Constants.ImgDownLoadUrl on a worker thread and reports the outcome through a Handler on
 * the main thread.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.model.Photo;
import com.syrovio.paint.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Full-screen viewer of the photos passed as "gallery", opened at "imgPosition"; swipe between
 * them, favourite the shown photo or save its original under Constants.SDPATH.
 */
public class ViewImgActivity extends Activity {
	private FinalBitmap finalBitmap;
	private ViewPager viewPager;
	private TextView tvCurrent;
	private ImageView imgFav, imgSave;
	private ArrayList<Photo> listImages;
	/**
	 * Set before the favourite request and cleared in both callbacks; while it is true, further
	 * taps are ignored.
	 */
	private boolean isCollect = false; // 是否正在收藏中

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_viewimg);
		finalBitmap = FinalBitmap.create(getApplicationContext());
		finalBitmap.configLoadingImage(R.drawable.imgloading);
		// Unchecked cast: the caller must pass an ArrayList of Photo under "gallery".
		listImages = (ArrayList<Photo>) getIntent().getSerializableExtra("gallery");

		viewPager = (ViewPager) findViewById(R.id.display_viewpager);
		tvCurrent = (TextView) findViewById(R.id.current);
		imgFav = (ImageView) findViewById(R.id.img_viewimg_fav);
		imgSave = (ImageView) findViewById(R.id.viewimg_save);

		viewPager.setAdapter(new ImgPagerAdapter());
		int position = getIntent().getIntExtra("imgPosition", 0);
		// Must follow setAdapter, because ViewPager ignores setCurrentItem while it has no
		// adapter.
		viewPager.setCurrentItem(position);
		// The page listener is attached only afterwards, so the first counter is written directly.
		// For example, imgPosition 2 in a list of 5 shows "3/5".
		showCurrent(position);
		setListener();
	}

	private void setListener() {
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showCurrent(position);
			}
		});

		imgFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constants.mSession == null || Constants.mSession.equals("")) {
					Toast.makeText(getApplicationContext(), "请在个人登录后收藏！", Toast.LENGTH_SHORT).show();
				} else {
					// Reads the pager's current item at click time, so the request is for the
					// photo on screen.
					doCollection(listImages.get(viewPager.getCurrentItem()));
				}
			}
		});

		imgSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto(listImages.get(viewPager.getCurrentItem()));
			}
		});
	}

	/** "n/total" for the shown photo; the star starts plain again on every photo. */
	private void showCurrent(int position) {
		tvCurrent.setText((position + 1) + "/" + listImages.size());
		// The star does not reflect whether the photo is already a favourite. It turns filled only
		// after a successful request and goes back to plain on the next page change.
		imgFav.setImageResource(R.drawable.photo_collect);
	}

	/** Adds the photo to the user's favourite images (the list MyImagesActivity shows). */
	private void doCollection(Photo photo) {
		if (!isCollect) {
			isCollect = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("sessionid", Constants.mSession);
			params.put("fileid", photo.getId());

			finalHttp.post(Constants.RootUrl + "phone/cFile.do", params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					isCollect = false;
					try {
						// Code "1" means success, "01" means the photo is already a favourite and
						// "02" asks the user to log in again; any other code is a plain failure.
						// An unparseable body only prints the stack trace, and isCollect has
						// already been cleared.
						String code = new JSONObject(t.toString()).getString("code");
						if (code.equals("1")) {
							Toast.makeText(getApplicationContext(), "收藏成功！", Toast.LENGTH_SHORT).show();
							imgFav.setImageResource(R.drawable.photo_collect_pre);
							// Read by MainTabActivity.refreshPerson, which then has the person tab
							// call resetCollect.
							Constants.isRefreCollect = true;
						} else if (code.equals("01")) {
							Toast.makeText(getApplicationContext(), "你已收藏过该图片！", Toast.LENGTH_SHORT).show();
						} else if (code.equals("02")) {
							Toast.makeText(getApplicationContext(), "收藏失败，请尝试重新登录！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), "收藏失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					isCollect = false;
					Toast.makeText(getApplicationContext(), "收藏失败！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** Downloads the original picture on a background thread into Constants.SDPATH/<id>.jpg. */
	private void savePhoto(final Photo photo) {
		// Created on the calling UI thread, so runnables the worker posts to it run on the main
		// thread, where the Toast is shown.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result;
				try {
					File dir = new File(Constants.SDPATH);
					// The result of mkdirs is not checked; if the folder does not exist, opening
					// the FileOutputStream throws and the catch reports failure.
					dir.mkdirs();
					// The file is named by photo id, so saving the same photo again overwrites the
					// earlier file.
					File file = new File(dir, photo.getId() + ".jpg");
					HttpURLConnection conn = (HttpURLConnection) new URL(Constants.ImgDownLoadUrl + photo.getId())
							.openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					// Copies in 8 KB chunks until read returns -1 at end of stream.
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
					conn.disconnect();
					result = "图片已保存到" + file.getAbsolutePath();
				} catch (Exception e) {
					e.printStackTrace();
					result = "保存失败！";
				}
				// result is not final, so it is copied into a final local the inner Runnable can
				// capture.
				final String text = result;
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	private class ImgPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return listImages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ViewImgActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Each page gets a fresh ImageView; FinalBitmap shows the configured loading image
			// until the download completes.
			finalBitmap.display(imageView, Constants.ImgUrl + listImages.get(position).getId());
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removed pages are discarded and built again by instantiateItem when the user returns
			// to them.
			container.removeView((View) object);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
