/*
 * Shows the signed-in user's profile page: the nickname, the avatar, a header background picked
 * from a stored index, and four count fields filled from a server POST. onCreateView inflates the
 * layout once and keeps it in rootView, and onActivityCreated wires the views only on its first
 * call. resetUser and resetCollect let other code repeat the user or count refresh and clear the
 * matching static flags in Constants. The avatar is read from a file cache under Constants.SDPATH
 * named after the username. When that file is missing, a background thread downloads it and posts
 * a message to handler, which reloads the file on the handler's thread.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.view.CircleImageView;
import com.syrovio.paint.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TabPerson extends Fragment {
	private ImageView imgBack;// 推送消息
	private ImageView imgForward;// 设置
	private TextView tvTitle;//  title
	private TextView tvUserNick;// 昵称
	private TextView tvSetIp;// 调整URL
	private CircleImageView imgUserIcon;// 头像
	private TextView tvNews;// 资讯数
	private TextView tvQuestionCount;// 问答数量
	private TextView tvImgCount;// 图片数量
	private TextView tvUnivCount;// 美院数
	private TextView tvStudioCount;// 画室
	private MyScrollView myScrollView;
	private View topBg;

	private FinalBitmap finalBitmap;
	private View rootView;
	/**
	 * Header backgrounds indexed by the stored "userbgid". Index 0 is the same default drawable
	 * that an id of -1 selects, so stored ids 0 to 8 pick an entry here.
	 */
	private Integer[] myImageIds = { R.drawable.self_topbg_default,
			R.drawable.self_topbg_1, R.drawable.self_topbg_2,
			R.drawable.self_topbg_3, R.drawable.self_topbg_4,
			R.drawable.self_topbg_5, R.drawable.self_topbg_6,
			R.drawable.self_topbg_7, R.drawable.self_topbg_8 };
	/**
	 * Set to false after the first onActivityCreated, so a later call with the retained rootView
	 * does not look up views, add listeners or send the count request a second time.
	 */
	private boolean isFirst = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only while rootView is null keeps one view tree for the fragment's life;
		// onDestroyView detaches it from its old parent so this method can hand it out again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_person, null);

		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// findViews must run before the calls after it, because they use the view fields it sets;
		// getView() already returns rootView here, since onCreateView has returned.
		if (isFirst) {
			finalBitmap = FinalBitmap.create(getActivity());
			findViews();
			setLitener();
			getMyCollection();
			initUserinfo();
			SharedPreferences sp = getActivity().getSharedPreferences("userbg",
					Activity.MODE_PRIVATE);
			// -1 means no background was ever stored, which setTopbg maps to the default header.
			int bgId = sp.getInt("userbgid", -1);
			setTopbg(bgId);
			isFirst = false;
		}
	}

	/**
	 * Repeats the first-time user setup without looking up views again, so it needs
	 * onActivityCreated to have run already.
	 */
	public void resetUser() {
		initUserinfo();
		SharedPreferences sp = getActivity().getSharedPreferences("userbg",
				Activity.MODE_PRIVATE);
		int bgId = sp.getInt("userbgid", -1);
		setTopbg(bgId);
		// Setting the shared flag to false marks this refresh as done; the check before it changes
		// nothing beyond that.
		if (Constants.isRefreUser) {
			Constants.isRefreUser = false;
		}
		getMyCollection();
	}

	public void resetCollect() {
		getMyCollection();
		if (Constants.isRefreCollect) {
			Constants.isRefreCollect = false;
		}
	}

	private void findViews() {
		myScrollView = (MyScrollView) getView().findViewById(R.id.sv_person);
		imgUserIcon = (CircleImageView) getView().findViewById(
				R.id.img_tab4_usericon);
		tvUserNick = (TextView) getView().findViewById(R.id.tv_tab4_nick);
		tvNews = (TextView) getView().findViewById(R.id.tv_tab4_news);
		tvQuestionCount = (TextView) getView().findViewById(R.id.tv_tab4_quetion);
		tvImgCount = (TextView) getView().findViewById(R.id.tv_tab4_image);
		tvUnivCount = (TextView) getView().findViewById(R.id.tv_tab4_univ);
		tvStudioCount = (TextView) getView().findViewById(R.id.tv_tab4_studio);
		View titleLayout = getView().findViewById(R.id.include_tab4);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("个人主页");
		imgBack = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);
		// The title bar's back and forward slots are reused as the push-message and settings
		// buttons.
		imgBack.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_push_msg));
		imgForward = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_forward);
		imgForward.setImageDrawable(getResources().getDrawable(
				R.drawable.e_setting));

		topBg = getView().findViewById(R.id.topbg);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topBg
				.getLayoutParams();
		// Header fills the screen width at a 720:545 ratio, e.g. width 1080 gives 1080 * 545 / 720
		// = 817 after integer division.
		params.width = Constants.screenWidth;
		params.height = Constants.screenWidth * 545 / 720;
		topBg.setLayoutParams(params);

		tvSetIp = (TextView) getView().findViewById(R.id.tv_tab4_setip);
	}

	/**
	 * Each counts row opens its own list screen only when Constants.mUser is set; otherwise it
	 * opens LoginActivity.
	 */
	private void setLitener() {

		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PushDetailsActivity.class);
				getActivity().startActivity(intent);
			}
		});

		imgForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SettingActivity.class);
				// Started through the host activity with request code 0, so the result reaches the
				// activity's onActivityResult, not this fragment's.
				getActivity().startActivityForResult(intent, 0);
			}
		});

		imgUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The avatar click does something only when logged out; with a user present it
				// does nothing.
				if (Constants.mUser == null) {
					Intent in = new Intent();
					in.setClass(getActivity(),
							LoginActivity.class);
					startActivity(in);
				}
			}
		});

		getView().findViewById(R.id.rlayout_tab4_question).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Constants.mUser == null) {
							Intent in = new Intent();
							in.setClass(getActivity(),
									LoginActivity.class);
							startActivity(in);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									MyQuestionActivity.class);
							getActivity().startActivity(intent);
						}
					}
				});

		getView().findViewById(R.id.rlayout_tab4_news).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Constants.mUser == null) {
							Intent in = new Intent();
							in.setClass(getActivity(),
									LoginActivity.class);
							startActivity(in);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									MyNewsActivity.class);
							getActivity().startActivity(intent);
						}
					}
				});

		getView().findViewById(R.id.rlayout_tab4_univ).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Constants.mUser == null) {
							Intent in = new Intent();
							in.setClass(getActivity(),
									LoginActivity.class);
							startActivity(in);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									MySchoolActivity.class);
							getActivity().startActivity(intent);
						}
					}
				});

		getView().findViewById(R.id.rlayout_tab4_studio).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Constants.mUser == null) {
							Intent in = new Intent();
							in.setClass(getActivity(),
									LoginActivity.class);
							startActivity(in);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									MyStudioActivity.class);
							getActivity().startActivity(intent);
						}
					}
				});
		getView().findViewById(R.id.rlayout_tab4_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Constants.mUser == null) {
							Intent in = new Intent();
							in.setClass(getActivity(),
									LoginActivity.class);
							startActivity(in);
						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									MyImagesActivity.class);
							getActivity().startActivity(intent);
						}
					}
				});
		myScrollView
				.setOnOverScrollPullLintener(new MyScrollView.OnOverScrollPullListener() {
					@Override
					public void onOverScrollPullListener(boolean isBottom) {
						if (isBottom) {
							myScrollView.getScrollY();
						}
					}
				});

		tvSetIp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setIPDialog();
			}
		});
	}

	/**
	 * Logged out always shows d_user_defaltbg whatever the id is. Logged in, -1 gives the default
	 * header and any other id indexes myImageIds, e.g. 3 gives self_topbg_3.
	 */
	private void setTopbg(int id) {
		if (Constants.mUser == null) {
			topBg.setBackgroundResource(R.drawable.d_user_defaltbg);
		} else if (id == -1) {
			topBg.setBackgroundResource(R.drawable.self_topbg_default);
		} else {
			topBg.setBackgroundResource(myImageIds[id]);
		}
	}

	private void initUserinfo() {
		if (Constants.mUser != null) {
			tvUserNick.setText(Constants.mUser.getNickname());
			// An empty headimg means the user has no avatar, so the else branch shows the default
			// icon and skips the network.
			if (!Constants.mUser.getHeadimg().equals("")) {
				try {
					// The cache path is SDPATH + username + ".png"; the download below writes this
					// same path and handler reads it, so the three must stay in step.
					String myIconFile = Constants.SDPATH
							+ Constants.mUser.getUsername() + ".png";
					File f = new File(myIconFile);
					if (f.exists()) {
						FileInputStream in = new FileInputStream(myIconFile);
						imgUserIcon.setImageBitmap(BitmapFactory.decodeStream(in));
						in.close();
						// Returning here skips the download when the cache exists. An IOException
						// while reading falls through to the default icon and a fresh download.
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// No usable cached icon: show the default icon and download it in the background
				imgUserIcon.setImageResource(R.drawable.login_defaulticon);
				// The download runs off the UI thread, and views can't be touched from this
				// thread, so the result is reported through handler.
				new Thread() {
					public void run() {
						try {
							String urlPath = Constants.ImgUrl
									+ Constants.mUser.getHeadimg();
							URL url = new URL(urlPath);
							HttpURLConnection conn = (HttpURLConnection) url
									.openConnection();
							// Only a 6000 ms connect timeout is set; reading the body has no
							// timeout here.
							conn.setConnectTimeout(6 * 1000);
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								InputStream inSream = conn
										.getInputStream();
								File file = new File(Constants.SDPATH);
								// mkdir creates only the last directory of SDPATH, not missing
								// parents.
								if (!file.exists()) {
									file.mkdir();
								}
								readAsFile(
										inSream,
										new File(
												Constants.SDPATH
														+ Constants.mUser
																.getUsername()
														+ ".png"));
								Message msg = new Message();
								msg.what = 0;
								// what = 0 is the only code handleMessage acts on.
								handler.sendMessage(msg);
							} else {
								// A non-200 reply is thrown and caught just below, logged, and the
								// default icon stays.
								throw new RuntimeException("请求url失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			} else {
				imgUserIcon.setImageResource(R.drawable.login_defaulticon);
			}
		} else {
			tvUserNick.setText("");
			imgUserIcon.setImageResource(R.drawable.login_defaulticon);
		}
	}

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs the
	 * fragment, so the decode and setImageBitmap run on that thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				imgUserIcon
						.setImageBitmap(BitmapFactory.decodeFile(Constants.SDPATH
								+ Constants.mUser.getUsername() + ".png"));
			}
		};
	};

	/**
	 * Copies the whole stream into the file in 1024-byte chunks, overwriting any existing file,
	 * then closes both streams, also when a read or write fails.
	 */
	private void readAsFile(InputStream inSream, File file) throws Exception {
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = inSream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
		} finally {
			if (outStream != null) {
				outStream.close();
			}
			inSream.close();
		}
	}

	/**
	 * Writes the bitmap as a PNG under SDPATH using the same name + ".png" scheme as the avatar
	 * cache; the quality value 100 has no effect for lossless PNG.
	 */
	private void saveMyBitmap(String bitName, Bitmap mBitmap) {
		File f = new File(Constants.SDPATH + bitName + ".png");
		try {
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取收藏数量
	 */
	private void getMyCollection() {
		// With no session, no request is sent and the counts are cleared.
		if (Constants.mSession != null && !Constants.mSession.equals("")) {
			// The body carries only the session id. The reply keys map uiCount to news, usCount to
			// schools, ustCount to studios and ufCount to images; tvQuestionCount is not filled
			// here.
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("sessionid", Constants.mSession);
			finalHttp.post(Constants.RootUrl + "phone/acount.do", params,
					new AjaxCallBack<Object>() {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							try {
								// A missing key throws after the earlier fields were already set,
								// so one reply can leave a partial update.
								JSONObject jobg = new JSONObject(t.toString());
								tvNews.setText(jobg.getString("uiCount"));
								tvUnivCount.setText(jobg.getString("usCount"));
								tvStudioCount.setText(jobg.getString("ustCount"));
								tvImgCount.setText(jobg.getString("ufCount"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							// On failure the counts shown before stay unchanged.
							super.onFailure(t, errorNo, strMsg);
						}
					});
		} else {
			tvNews.setText("");
			tvUnivCount.setText("");
			tvStudioCount.setText("");
			tvImgCount.setText("");
		}
	}

	/**
	 * The field starts with the current RootUrl. Confirming stores the text as-is in
	 * Constants.RootUrl, which later requests build their URLs from, and saves it under "ip" in
	 * "temporaryip"; Cancel leaves everything unchanged.
	 */
	private void setIPDialog() {
		final EditText inputServer = new EditText(getActivity());
		inputServer.setFocusable(true);
		inputServer.setText(Constants.RootUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("调整URL").setView(inputServer)
				.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String inputName = inputServer.getText().toString();
				Constants.RootUrl = inputName;
				SharedPreferences temporaryIp = getActivity()
						.getSharedPreferences("temporaryip", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = temporaryIp.edit();
				editor.putString("ip", inputName);
				// commit writes the preference synchronously before the toast appears.
				editor.commit();
				Toast.makeText(getActivity(), "设置成功！", Toast.LENGTH_SHORT)
						.show();
			}
		});
		builder.show();
	}

	@Override
	public void onDestroyView() {
		// Removing the retained rootView from its parent lets onCreateView return it again without
		// it still being attached to the old container.
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The Umeng analytics session is opened here and closed in onPause, so the two calls must
		// stay paired.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}

}
