/*
 * Composes a reply with text and up to nine pictures, and uploads it for the post and comment ids
 * passed in the intent. onCreate finds the views, reads the ids, builds nine picture slots, then
 * wires the back and done buttons of the custom title bar. listfile holds the chosen picture
 * paths: onActivityResult merges picker or camera results into it, initBottomViews redraws the
 * slots from it, and sendReply uploads each entry as file0, file1 and so on. A busy flag allows
 * only one upload at a time.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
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

public class SendReplyActivity extends Activity {

	private TextView tvTitle;
	private TextView tvForward;
	private TextView tvBack;

	private EditText content;
	private LinearLayout rootView;
	private View menuView;
	private LinearLayout images;
	/**
	 * Intent extra keys read in initData. Whichever extra is absent is sent as an empty string.
	 */
	public static final String KEY_COMMENT_ID = "key_comment_id";
	public static final String KEY_POST_ID = "key_post_id";
	private String postId = "";
	private String commentId = "";
	/**
	 * True while an upload is pending. Either callback clears it.
	 */
	private boolean isBusy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before findViews looks up the title bar and the slots row.
		setContentView(R.layout.activity_sendreply);

		findViews();
		initData();
		setListener();
	}

	private void findViews() {
		// The title bar is an included layout, so its text views are looked up inside it.
		View titleLayout = findViewById(R.id.include_sendreply);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titletext_title);
		tvTitle.setText("回复");
		tvBack = (TextView) titleLayout.findViewById(R.id.tv_titletext_back);
		tvForward = (TextView) titleLayout.findViewById(R.id.tv_titletext_done);
		content = (EditText) findViewById(R.id.content);
		images = (LinearLayout) findViewById(R.id.images);
		rootView = (LinearLayout) findViewById(R.id.layout_sendreply);
		// Inflated without a parent, then appended to the root LinearLayout. It stays hidden until
		// the add slot is tapped, and taps on its backdrop or on cancel hide it again.
		menuView = LayoutInflater.from(this).inflate(R.layout.seticon_menu,
				null);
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

	private void setListener() {
		tvBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SendReplyActivity.this.finish();
			}
		});

		// Done sends the reply; the content check happens inside sendReply.
		tvForward.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendReply();
			}
		});
	}

	private void initData() {
		if (this.getIntent().hasExtra(KEY_COMMENT_ID)) {
			commentId = this.getIntent().getStringExtra(KEY_COMMENT_ID);
		}
		if (this.getIntent().hasExtra(KEY_POST_ID)) {
			postId = this.getIntent().getStringExtra(KEY_POST_ID);
		}
		// Builds the nine slots once. initBottomViews later reuses them by index, so child i
		// always stands for listfile entry i.
		for (int i = 0; i < 9; i++) {
			View childView = (View) Misc.inflate(R.layout.send_image_item,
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
			// Only slot 0 shows at first, acting as the add slot.
			if (i == 0) {
				childView.setVisibility(View.VISIBLE);
			} else {
				childView.setVisibility(View.GONE);
			}
			// imageSize 0 lets every slot open the menu.
			setClick(childView, i, 0);
		}

	}

	/**
	 * A tap on a slot at or past the image count shows the camera/gallery menu.
	 */
	private void setClick(View child, final int position, final int imageSize) {
		// Each call replaces the previous listener, so the captured imageSize is always the one
		// from the latest redraw.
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

	/**
	 * Sends the reply with the chosen pictures as files file0, file1, ...; on success the caller
	 * gets result code 100 and reloads.
	 */
	private void sendReply() {
		// Empty content is rejected before the busy check, so this alert also shows while an
		// upload is pending. Text that is only spaces passes.
		if (content.getText().toString().equals("")) {
			Misc.alert("内容不能为空", getApplicationContext());
			return;
		}
		// Ignores repeated taps while an earlier send is still waiting for its callback.
		if (isBusy) {
			return;
		}
		isBusy = true;
		AjaxParams params = new AjaxParams();
		params.put("sessionid", Constants.mSession);
		params.put("postId", postId);
		params.put("commentId", commentId);
		params.put("content", content.getText().toString());
		// A missing file ends the loop early, but the reply is still sent with the parts added so
		// far.
		try {
			for (int i = 0; i < listfile.size(); i++) {
				params.put("file" + i, new File(listfile.get(i)));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Success requires JSON whose code field is the string "1". Then result code 100 is set
		// and the activity closes. Any other code, or text that does not parse, shows the failure
		// alert and keeps the form for another try.
		new FinalHttp().post(Constants.AddReplyUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				isBusy = false;
				try {
					if (new JSONObject(t).getString("code").equals("1")) {
						Misc.alert("回复成功", getApplicationContext());
						setResult(100);
						finish();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Misc.alert("回复失败，请尝试重新登录！", getApplicationContext());
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Clearing the flag lets the user retry after a network error.
				isBusy = false;
				Misc.alert("网络错误", getApplicationContext());
			}
		});
	}

	private void openCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Request code 3 matches the camera branch of onActivityResult.
		startActivityForResult(intent, 3);
	}

	private void selectImage() {
		Intent intent = new Intent();
		intent.setClass(SendReplyActivity.this, ImgFileListActivity.class);
		// Request code 0 matches none of the single-path branches. The picked files come back as
		// the "files" list in the extras, which is handled for any request code.
		startActivityForResult(intent, 0);
	}

	/**
	 * Paths of the chosen pictures in slot order, kept at nine or fewer.
	 */
	ArrayList<String> listfile = new ArrayList<String>();

	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Merges a multi-pick list. For example, with 5 chosen and 6 returned, 5 + 6 = 11 > 9, so
		// i runs from 5 to 8, the first four returned paths are added and the nine-picture alert
		// shows.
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

		// path collects at most one picture from the branches below. It stays empty when no branch
		// applies or saving fails.
		String path = "";

		// Code 1 reads the file path from the media DATA column. A null cursor leaves path empty.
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
		// A Uri string that does not split into exactly two parts on "///" leaves path empty.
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

		// Code 3 saves the camera thumbnail from the "data" extra as a quality-100 JPEG in the
		// "art" folder on external storage, named by the current time in milliseconds.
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
				// Flush and close run even after a failed compress. A close error clears path, so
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

		// The single path is dropped when it is empty or when nine pictures are already chosen.
		if (path.equals("") || listfile.size() >= 9) {
			return;
		}

		listfile.add(path);
		initBottomViews();
	}

	/**
	 * Redraws the slots from listfile: filled slots show their decoded picture and a delete
	 * button, slot size becomes the add slot, and the rest hide. For example, size 0 leaves only
	 * slot 0 as the add slot; size 9 skips the second loop, so there is no add slot.
	 */
	private void initBottomViews() {
		int size = listfile.size();
		int i = 0;
		for (; i < size; i++) {
			View childView = images.getChildAt(i);
			childView.setVisibility(View.VISIBLE);
			// Each delete redraws and rebinds all filled slots, so this captured index stays
			// aligned with listfile.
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
	 * Hides the keyboard before the picture menu appears. With no focused view there is no window
	 * token, so nothing is done.
	 */
	private void closeSoftInput() {
		if (getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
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
