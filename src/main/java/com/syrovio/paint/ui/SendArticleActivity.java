/*
 * Composes a new post with a title, body and up to nine pictures, and uploads it to the server.
 * onCreate builds nine fixed picture slots in the images row. A tap on the first empty slot opens
 * the camera/gallery menu. onActivityResult merges the returned paths into listfile, and
 * initBottomViews redraws the slots from that list. listfile is the shared state: slot i shows
 * entry i, a delete removes that entry and redraws, and sendArticle uploads each entry as file0,
 * file1 and so on, after the confirm button has checked the title and content.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.selectimages.logic.Util;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SendArticleActivity extends BaseActivity {

	private EditText title;
	private EditText content;
	private Util util;
	private RelativeLayout rootView;
	private View menuView;
	private LinearLayout images;
	/**
	 * Intent extra key for the circle id. The value is sent as circleId with the post and stays
	 * empty when the extra is absent.
	 */
	public String KEY_CIRCLE_ID = "key_circle_id";
	private String circleId = "";

	/**
	 * Turns message codes into alerts: 1 is an empty title, 2 empty content, 3 posted, 4 a network
	 * failure. Any other code shows nothing.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Misc.alert("标题不能为空", getApplicationContext());
				break;
			case 2:
				Misc.alert("内容不能为空", getApplicationContext());
				break;
			case 3:
				Misc.alert("发表成功", getApplicationContext());
				break;
			case 4:
				Misc.alert("网络错误", getApplicationContext());
				break;
			}
			return false;
		}
	});

	@Override
	protected int getContentId() {
		return R.layout.send_article;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Views must be found before initData, which adds slots to images and wires the confirm
		// button.
		getViews();
		initData();
	}

	private void initData() {
		if (this.getIntent().hasExtra(KEY_CIRCLE_ID)) {
			circleId = this.getIntent().getStringExtra(KEY_CIRCLE_ID);
		}
		util = new Util(this);
		setTitleBar("话题");
		getRightTxt().setText("确认");
		getRightTxt().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty field is reported through the handler and stops the send. Text that is
				// only spaces still passes this check.
				if (title.getText().toString().equals("")) {
					handler.sendEmptyMessage(1);
				} else if (content.getText().toString().equals("")) {
					handler.sendEmptyMessage(2);
				} else {
					sendArticle();
				}
			}
		});
		// Builds the nine slots once. Later redraws only change the visibility, image and
		// listeners of these children by index, so child i always stands for listfile entry i.
		for (int i = 0; i < 9; i++) {
			View childView = Misc.inflate(R.layout.send_image_item,
					getApplicationContext());
			ImageView child = (ImageView) childView
					.findViewById(R.id.selectImage);
			child.setScaleType(ScaleType.CENTER_CROP);
			childView.findViewById(R.id.deleteBtn).setVisibility(View.GONE);
			LayoutParams layoutParams = new LayoutParams(
					Misc.dip2px(63, getApplicationContext()),
					Misc.dip2px(63, getApplicationContext()));
			layoutParams.rightMargin = Misc.dip2px(6, getApplicationContext());
			images.addView(childView, layoutParams);
			// With no pictures chosen yet, only slot 0 shows, acting as the add slot.
			if (i == 0) {
				childView.setVisibility(View.VISIBLE);
			} else {
				childView.setVisibility(View.GONE);
			}
			// imageSize 0 makes every slot open the menu when tapped.
			setClick(childView, i, 0);
		}
	}

	/**
	 * A tap opens the picture menu only when the slot's position is at or past imageSize, that is,
	 * on the empty add slot; filled slots ignore taps. Each call replaces the slot's previous
	 * listener, so initBottomViews calls it again with the new size after every change.
	 */
	private void setClick(View child, final int position, final int imageSize) {
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (position >= imageSize) {
					closeSoftInput();
					menuView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void getViews() {
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		images = (LinearLayout) findViewById(R.id.images);
		rootView = (RelativeLayout) findViewById(R.id.rootView);
		// The menu overlay is added to the root once and then only shown or hidden. Taps on its
		// backdrop or on cancel hide it again.
		menuView = Misc.inflate(this, R.layout.seticon_menu);
		rootView.addView(menuView);
		menuView.setVisibility(View.GONE);
		menuView.findViewById(R.id.menu_root).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						menuView.setVisibility(View.GONE);
					}
				});
		menuView.findViewById(R.id.cameraBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						openCamera();
						menuView.setVisibility(View.GONE);
					}
				});
		menuView.findViewById(R.id.cacelBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						menuView.setVisibility(View.GONE);
					}
				});
		menuView.findViewById(R.id.picBtn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectImage();
						menuView.setVisibility(View.GONE);
					}
				});
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 3 matches the camera branch of onActivityResult, which reads the thumbnail
		// bitmap from the "data" extra.
		startActivityForResult(intent, 3);
	}

	private void selectImage() {
		Intent intent = new Intent();
		intent.setClass(SendArticleActivity.this, ImgFileListActivity.class);
		// Request code 0 matches none of the single-path branches. The picker's result is read
		// from the "files" list in the returned extras, which onActivityResult checks for any
		// request code.
		startActivityForResult(intent, 0);
	}

	/**
	 * Paths of the chosen pictures in slot order. onActivityResult keeps the list at nine or
	 * fewer.
	 */
	ArrayList<String> listfile = new ArrayList<String>();

	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Merges multi-pick results whatever the request code. For example, with 7 already chosen
		// and 4 returned, 7 + 4 = 11 > 9, so the loop runs for i = 7 and 8, adds the first two
		// returned paths, then alerts that nine is the limit.
		if (imageReturnedIntent != null) {
			Bundle bundle = imageReturnedIntent.getExtras();
			if (bundle != null && bundle.getStringArrayList("files") != null) {
				int initSize = listfile.size();
				ArrayList<String> addList = bundle
						.getStringArrayList("files");
				int addSize = addList.size();
				if (initSize + addSize > 9) {
					int j = 0;
					for (int i = initSize; i < 9; i++) {
						listfile.add(addList.get(j));
						j++;
					}
					Misc.alert("最多添加九张图片", getApplicationContext());
				} else {
					listfile.addAll(addList);
				}
				initBottomViews();
			}
		}

		// path collects at most one picture from the branches below. It stays empty if no branch
		// applies or saving fails, and the final check treats an empty path as nothing to add.
		String path = "";

		// Code 1 resolves a content Uri to a file path through the media DATA column. A null
		// cursor leaves path empty.
		if (requestCode == 1
				&& resultCode == Activity.RESULT_OK
				&& imageReturnedIntent != null) {
			Uri selectedImage = imageReturnedIntent.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				path = cursor.getString(columnIndex);
			}
		}
		if (requestCode == 2 && resultCode == Activity.RESULT_OK
				&& imageReturnedIntent != null) {
			Uri uri = imageReturnedIntent.getData();
			if (uri.toString() != null) {
				// turn "file:///path" into "/path"
				String[] pathString = uri.toString().split("///");
				if (pathString.length == 2) {
					path = new StringBuffer().append("/").append(pathString[1])
							.toString();
				}
			}
		}

		// Code 3 takes the camera bitmap from the "data" extra and writes it as a quality-100 JPEG
		// into an "art" folder on external storage, named by the current time in milliseconds.
		if (requestCode == 3 && resultCode == RESULT_OK
				&& imageReturnedIntent != null) {
			Bitmap bmap = (Bitmap) imageReturnedIntent.getExtras().get("data");
			File file = new File(Environment.getExternalStorageDirectory(), "art");
			file.mkdirs();
			path = file.getPath() + "/" + System.currentTimeMillis() + ".jpg";
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(path);
				bmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			} catch (FileNotFoundException e) {
				path = "";
				e.printStackTrace();
			} finally {
				// Flush and close run even when compress fails. A close error also clears path, so
				// that file is not added.
				if (fOut != null) {
					try {
						fOut.flush();
						fOut.close();
					} catch (IOException e) {
						path = "";
						e.printStackTrace();
					}
				}
			}
		}

		// A single added path is dropped when the nine slots are full.
		if (path.equals("") || listfile.size() >= 9) {
			return;
		}

		// Appends after any multi-pick entries merged above, then redraws the slots.
		listfile.add(path);
		initBottomViews();
	}

	/**
	 * Redraws the slots from listfile. Slots 0 to size-1 show their decoded picture and a delete
	 * button, slot size becomes the add slot with the default image, and the rest are hidden. For
	 * example, size 3 fills slots 0 to 2, makes 3 the add slot and hides 4 to 8; size 9 skips the
	 * second loop, so no add slot remains.
	 */
	private void initBottomViews() {
		int size = listfile.size();
		int i = 0;
		for (; i < size; i++) {
			View childView = images.getChildAt(i);
			childView.setVisibility(View.VISIBLE);
			// index is fixed for this listener. Each delete redraws and rebinds every filled slot,
			// so the captured indexes stay aligned with listfile.
			final int index = i;
			childView.findViewById(R.id.deleteBtn).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							listfile.remove(index);
							initBottomViews();
						}
					});
			childView.findViewById(R.id.deleteBtn).setVisibility(View.VISIBLE);
			((ImageView) childView.findViewById(R.id.selectImage)).setImageBitmap(BitmapFactory.decodeFile(listfile.get(i)));
			// Passing size makes this filled slot ignore taps.
			setClick(childView, i, size);
		}
		if (size < 9) {
			// i now equals size, the first empty slot.
			final int addPosition = i;
			for (; i < 9; i++) {
				if (i == addPosition) {
					View childView = images.getChildAt(i);
					setClick(childView, i, size);
					childView.findViewById(R.id.deleteBtn).setVisibility(
							View.GONE);
					childView.setVisibility(View.VISIBLE);
					((ImageView) childView.findViewById(R.id.selectImage))
							.setImageBitmap(((BitmapDrawable) getResources()
									.getDrawable(R.drawable.default_image))
									.getBitmap());
				} else {
					images.getChildAt(i).setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Set while an upload is in flight, so repeated confirm taps do not post twice. Both callbacks
	 * clear it.
	 */
	private boolean isBusy = false;

	/**
	 * Sends the post with the chosen pictures as files file0, file1, ...; on success the caller
	 * gets result code 100 and reloads.
	 */
	private void sendArticle() {
		if (isBusy) {
			return;
		}
		isBusy = true;
		AjaxParams params = new AjaxParams();
		params.put("sessionid", Constants.mSession);
		params.put("circleId", circleId);
		params.put("title", title.getText().toString());
		params.put("content", content.getText().toString());
		// Each picture becomes a file part named file plus its index. A missing file ends the loop
		// early, but the post is still sent with the parts added so far.
		try {
			for (int i = 0; i < listfile.size(); i++) {
				params.put("file" + i, new File(listfile.get(i)));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The response must be JSON whose code field is the string "1". On success the alert goes
		// through the handler, result code 100 is set and the activity closes. Any other code, or
		// text that does not parse, shows the failure alert and leaves the form open for another
		// try.
		new FinalHttp().post(Constants.AddPostUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				isBusy = false;
				try {
					if (new JSONObject(t).getString("code").equals("1")) {
						handler.sendEmptyMessage(3);
						setResult(100);
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Misc.alert("发表失败，请尝试重新登录！", getApplicationContext());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				isBusy = false;
				// Network failures map to handler message 4, after the busy flag is cleared so the
				// user can retry.
				handler.sendEmptyMessage(4);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the resume call above so MobclickAgent can time the page.
		MobclickAgent.onPause(this);
	}
}
