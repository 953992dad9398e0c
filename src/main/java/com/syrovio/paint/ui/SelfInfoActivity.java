/*
 * Lets the logged-in user edit a nickname, studio and identity, change the avatar, and choose a
 * profile background. An avatar comes from the gallery (request 1, or request 2 as a fallback) or
 * from the camera (request 3). Each of these is sent to a crop activity (request 5), whose bitmap
 * is saved as upload.png and recorded in `path`. Pressing Done either posts the text fields
 * directly, or first uploads the saved image and then posts the fields with the upload response as
 * headimg. The background choice is stored locally, and both a successful edit and a new
 * background set Constants.isRefreUser.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.ProcessLoading;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfInfoActivity extends Activity {
	private TextView tvBack;// 返回
	private TextView tvDone;// 完成
	private ImageView headIcon;
	private EditText nick;
	private EditText room;
	private TextView tvIdentity;// 身份
	private View viewMenu;

	private Dialog selectSelfBgDialog;// 选择自己页背景界面
	private FinalBitmap finalBitmap;

	private ProcessLoading progressUpdata;
	/**
	 * Read from the inputs when Done is pressed and used later by doUpdatas, so they must be set
	 * before either update method runs.
	 */
	private String mNickname,mStudio,mBelong;// 待修改的用户数据
	/**
	 * An empty value means no new avatar was cropped. onActivityResult sets it to the saved
	 * upload.png after a crop.
	 */
	private String path="";
	private int position=-1;
	/**
	 * Choices for the identity dialog. The chosen string itself is copied into tvIdentity and sent
	 * as belong.
	 */
	private String[] identifys={"高二","高一","高三","初中生","大学生","老师","大学教授","美术爱好者"};
	/**
	 * Set before a request starts and cleared in the response callbacks, so Done is ignored while
	 * an update is running.
	 */
	private boolean isbusy=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selfinfo);
		finalBitmap = FinalBitmap.create(getApplicationContext());
		findViews();
		initData();
		setListener();
	}

	private void findViews() {
		tvBack = (TextView) findViewById(R.id.tv_selfinfo_back);
		tvDone = (TextView) findViewById(R.id.tv_selfinfo_done);
		headIcon=(ImageView)findViewById(R.id.headIcon);
		nick=(EditText)findViewById(R.id.nick);
		room=(EditText)findViewById(R.id.room);
		tvIdentity=(TextView)findViewById(R.id.identity);

		viewMenu = (RelativeLayout) findViewById(R.id.rlanout_selfinfo_menu);// 选择弹出的框框
		viewMenu.setVisibility(View.GONE);
		
		progressUpdata=new ProcessLoading(SelfInfoActivity.this, "正在更新...");
		// Keeps the progress dialog open until a response callback dismisses it.
		progressUpdata.setCanceledOnTouchOutside(false);
	}

	// 设置监听
	private void setListener() {
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		viewMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewMenu.setVisibility(View.GONE);
			}
		});

		// 完成，提交修改
		tvDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isbusy){
					// 获取要修改的用户数据
					mNickname = nick.getText().toString();
					mStudio = room.getText().toString();
					mBelong = tvIdentity.getText().toString();
					if(path.equals("")){
						isbusy=true;
						progressUpdata.show();
						doUpdatas("");
					}else{
						// doUpdatasWithIcon sets the busy flag and shows progress itself, so this
						// branch does not need to.
						doUpdatasWithIcon();
					}
				}
			}
		});

		findViewById(R.id.btn_selfinfo_camera).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openCamera();// 打开照相机
						viewMenu.setVisibility(View.GONE);
					}
				});
		
		// 取消按钮
		findViewById(R.id.btn_selfinfo_cancel).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewMenu.setVisibility(View.GONE);
					}
				});
		
		// 从相册中获取图片
		findViewById(R.id.btn_selfinfo_gallery).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectImage();
						viewMenu.setVisibility(View.GONE);
					}
				});
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// With no cached user the inputs start empty, and empty values are later left out of the
		// edit request.
		if(Constants.mUser!=null){
			nick.setText(Constants.mUser.getNickname());
			room.setText(Constants.mUser.getStudio());
			tvIdentity.setText(Constants.mUser.getBelong());
			finalBitmap.display(headIcon, Constants.ImgUrl + Constants.mUser.getHeadimg());
		}
		
			findViewById(R.id.headIconItem).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					// Hides the keyboard when the photo menu opens, so the keyboard does not cover
					// the menu.
					if(viewMenu.getVisibility()!=View.VISIBLE){
						viewMenu.setVisibility(View.VISIBLE);
						closeSoftInput();
					}
				}
			});
			
			findViewById(R.id.changeBgItem).setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					setSelfBg();
				}
			});
			
			findViewById(R.id.identityItem).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(SelfInfoActivity.this).setTitle("单选框")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setSingleChoiceItems(identifys, 0 ,new DialogInterface.OnClickListener() {
	                     @Override
	                     public void onClick(DialogInterface dialog, int which) {
	                    	 tvIdentity.setText(identifys[which]);
	                         dialog.dismiss();
	                    }
	                }
	           )
	           .setNegativeButton("取消", null)
	           .show();
				}
			});	
	}
	
	/**
	 * 修改用户信息
	 */
	private void doUpdatas(String headimg) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();

		// Only non-empty values are added, so a cleared field is not sent at all.
		if (!mNickname.equals(""))// 判断是否填写了该数据，如果填写了则提交
			params.put("nickname", mNickname);
		
		if (!mStudio.equals(""))
			params.put("studio", mStudio);

		if (!mBelong.equals(""))
			params.put("belong", mBelong);
		
		if(!headimg.equals("")){
			params.put("headimg", headimg);
		}
		params.put("sessionid", Constants.mSession);
		finalHttp.post(Constants.UserEditUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				try {
					JSONObject jsonObject = new JSONObject(str);
					// Only a true state replaces the cached user, shows a toast and closes the
					// screen. A false state leaves the screen open with no message.
					if (jsonObject.getBoolean("state")) {
						Constants.mUser = JsonParser.ParserUser(jsonObject.getString("uinfo"));
						Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
						Constants.isRefreUser=true;// 用户数据改变过
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a JSON error, so the screen is unlocked even when the
				// response cannot be parsed.
				isbusy=false;
				progressUpdata.dismiss();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				isbusy=false;
				progressUpdata.dismiss();
				Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 修改用户信息并且上传图片
	 */
	private void doUpdatasWithIcon(){
		isbusy=true;
		progressUpdata.show();
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		try {
			// If the file is missing, the exception is only printed and the post goes out without
			// mfile.
			params.put("mfile", new File(path));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		// This request uses the generic upload endpoint. The user fields are posted afterwards by
		// doUpdatas, which owns clearing the busy flag and dismissing progress.
		finalHttp.post(Constants.RootUrl+"phone/upload.do",params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String str) {
				super.onSuccess(str);
				JSONObject jobg;
				try {
					jobg = new JSONObject(str);
					// The response's errorMsg value is passed on as the headimg parameter of the
					// edit request.
					doUpdatas(jobg.getString("errorMsg"));
				} catch (JSONException e) {
					e.printStackTrace();
					// As when the upload fails: the text fields are still saved, without headimg.
					doUpdatas("");
				}
				try {
					// Replaces any earlier SDPATH/<username>.png with the new upload.png. This
					// needs Constants.mUser to be set, and any exception here is swallowed.
					File filer=new File(Constants.SDPATH+Constants.mUser.getUsername()+".png");
					if (filer.exists() && filer.isFile()){
						filer.delete();
					}
					File file=new File(Constants.SDPATH+"upload.png");
					File newFile=new File(Constants.SDPATH+Constants.mUser.getUsername()+".png");
					file.renameTo(newFile);
				} catch (Exception e) {
					
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// A failed upload still saves the text fields, only without headimg.
				doUpdatas("");
			}
		});
	}
	
	private void closeSoftInput(){
		if (getCurrentFocus() != null){
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/**
	 * 选择图片
	 */
	private void selectImage() {
		try {
			// The request code tells onActivityResult how to read the result: 1 for a picked media
			// item, 2 for a content chooser, 3 for the camera, and 5 for the crop.
			Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 2);
		}
	}
	
	/**
	 * 打开相机
	 */
	private void openCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The full-size photo goes to SDPATH/cach.jpg only when external storage is mounted.
		// Request 3 reads that same file back.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			new File(Constants.SDPATH).mkdirs();
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Constants.SDPATH, "cach.jpg")));
		}
		startActivityForResult(openCameraIntent, 3);
	}
	

	/**
	 * 选择对应的背景图片
	 */
	private void setSelfBg() {
		selectSelfBgDialog = new Dialog(this, R.style.CustomDialog);
		selectSelfBgDialog.setContentView(R.layout.dialog_selectselfbg);
		WindowManager.LayoutParams lp = selectSelfBgDialog.getWindow().getAttributes();
		// Stretches the dialog to the screen width stored in Constants.
		lp.width = Constants.screenWidth;
		selectSelfBgDialog.getWindow().setAttributes(lp);
		Gallery mGallery = (Gallery) selectSelfBgDialog.findViewById(R.id.gallery_dialog_selfbg);
		mGallery.setAdapter(new SelfTopbgAdapter(getApplicationContext()));
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				SharedPreferences mySharedPreferences = getSharedPreferences("userbg", MODE_PRIVATE);// 保存用户背景id值
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				// Stores the gallery position from 0 to 8, which is an index into
				// SelfTopbgAdapter's image array where 0 is the default background.
				editor.putInt("userbgid", position);
				editor.commit();
				Constants.isRefreUser=true;// 用户数据改变过
				selectSelfBgDialog.dismiss();
			}
		});
		selectSelfBgDialog.show();
	}

	// 重写返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open photo menu, and only leaves the screen when the menu is
		// hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK && viewMenu.getVisibility() == View.VISIBLE) {
			viewMenu.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class SelfTopbgAdapter extends BaseAdapter {
		Context context;
		/**
		 * The order of this array defines the meaning of the stored userbgid, so reordering it
		 * changes which background saved positions refer to.
		 */
		private Integer[] myImageIds = { R.drawable.self_topbg_default,R.drawable.self_topbg_1, R.drawable.self_topbg_2,
				R.drawable.self_topbg_3, R.drawable.self_topbg_4,R.drawable.self_topbg_5, R.drawable.self_topbg_6, 
				R.drawable.self_topbg_7,R.drawable.self_topbg_8};

		int mGalleryItemBackground;

		public SelfTopbgAdapter(Context c) {
			context = c;
			TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery);
			// Falls back to 0, meaning no background resource, when the theme defines no gallery
			// item background.
			mGalleryItemBackground = typedArray.getResourceId(R.styleable.Gallery_android_galleryItemBackground, 0);
			typedArray.recycle();
		}

		@Override
		public int getCount() {
			return myImageIds.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Creates a new view for each call and ignores convertView. Each item is a 360×270
			// pixel image stretched to fill.
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(myImageIds[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(360, 270));
			imageView.setBackgroundResource(mGalleryItemBackground);
			return imageView;
		}

		public int getImageId(int index) {
			return myImageIds[index];
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK&& null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			if (cursor != null) {
				// Reads the file path from the DATA column of the first row. That path is then
				// wrapped as a file URI for cropping.
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex); // 图片在的SD卡中的路径
				cursor.close();
				startPhotoZoom(Uri.fromFile(new File(picturePath)));
			}
		}
		
		if (requestCode == 2 && resultCode == android.app.Activity.RESULT_OK&& null != data) {
			Uri uri = data.getData();
			if (uri.toString() != null) {
				String[] str = uri.toString().split("///");
				if (str.length == 2) {
					startPhotoZoom(Uri.fromFile(new File("/" + str[1])));
				} else {
					startPhotoZoom(uri);
				}
			}
		}
		
		if (requestCode == 3 && resultCode == android.app.Activity.RESULT_OK) {// 调用相机拍照
			// The storage check matches openCamera, because the camera only wrote cach.jpg when
			// storage was mounted.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File temp = new File(Constants.SDPATH, "cach.jpg");
				startPhotoZoom(Uri.fromFile(temp));
			} else {
				Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",Toast.LENGTH_SHORT).show();
			}
		}
		
		if (requestCode == 5 && resultCode == android.app.Activity.RESULT_OK&& null != data) {
			// 直接返回的数据
			Bundle extras = data.getExtras();
			if (extras != null) {
				// The crop returns the bitmap in the "data" extra because the crop intent sets
				// return-data to true. Setting `path` makes the next Done upload this image.
				Bitmap photo = extras.getParcelable("data");
				//将上传文件显示成新头像
				saveMyBitmap("upload", photo);
				path=Constants.SDPATH+"upload.png";
				headIcon.setImageBitmap(photo);
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		if (uri == null) {
			Log.e("tag", "The uri is not exist.");
		}
		// Asks for a square crop, with a 1:1 aspect ratio and a 160×160 output.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 5);
	}

	
	/**
	 * 将bitmap转化为图片，并保存
	 */
	private void saveMyBitmap(String bitName, Bitmap mBitmap) {
		// Writes SDPATH plus bitName plus ".png". The directory is created first, and
		// createNewFile leaves an existing file in place so that the stream overwrites it.
		File f = new File(Constants.SDPATH+ bitName+ ".png");
		new File(Constants.SDPATH).mkdirs();
		try {
			f.createNewFile();
			FileOutputStream fOut = null;
			fOut = new FileOutputStream(f);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
