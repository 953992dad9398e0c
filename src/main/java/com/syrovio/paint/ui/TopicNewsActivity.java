/*
 * Shows one news item's detail page in a WebView and lets the user save it as a favourite or share
 * it. onCreate reads the favourite state, then findViews binds the title bar and builds the bottom
 * share dialog, LoadUrl loads the page for the item passed in the intent, and setListener wires
 * the taps. The item is kept in the information field, which only LoadUrl sets, so the favourite
 * and share handlers both check it first. doFav posts the item to the server and, on success,
 * marks it favourite for the rest of this screen.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.syrovio.paint.R;
import com.syrovio.paint.model.Information;
import com.syrovio.paint.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicNewsActivity extends Activity {
	private TextView tvTitle;
	private ImageView imgBack,imgFav,imgForward;
	private WebView mWebView;
	private ProgressBar pbarLoading;
	private Dialog shareDialog;
	private TextView tvQQ, tvQqZone, tvWeiXin, tvWeiXinCircle, tvXinLang,
			tvCancle;
	/**
	 * Stays null unless the intent carries "topicurl"; the favourite and share handlers rely on
	 * that null check.
	 */
	private Information information;
	/**
	 * Seeded from the "isNewsfav" extra; once true the icon is red and further favourite taps are
	 * ignored.
	 */
	private boolean isFav = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topicnews);
		ShareSDK.initSDK(this);
		// Read before findViews, because findViews picks the favourite icon from this flag.
		isFav = getIntent().getBooleanExtra("isNewsfav", false);
		findViews();
		// Must run after findViews, since it uses mWebView and pbarLoading; setListener likewise
		// needs the views already bound.
		LoadUrl();
		setListener();
	}

	private void findViews() {
		View titleLayout = findViewById(R.id.include_topicnews);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		imgBack = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);
		imgFav = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_fav);
		imgFav.setVisibility(View.VISIBLE);
		if (isFav) {
			imgFav.setImageDrawable(getResources().getDrawable(
					R.drawable.forum_like_red));
		}
		imgForward = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_forward);
		imgForward.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_share));
		mWebView = (WebView) findViewById(R.id.webview_topicnews);
		pbarLoading = (ProgressBar) findViewById(R.id.pbar_topicnews);

		tvTitle.setText("详 情");
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		shareDialog = new Dialog(this, R.style.CustomDialog);
		shareDialog.setContentView(R.layout.dialog_share);
		shareDialog.setCanceledOnTouchOutside(false);

		// Pins the share dialog to the bottom of the screen; the layout params are read and
		// written back unchanged.
		Window dialogWindow = shareDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		tvQQ = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_qq);
		tvQqZone = (TextView) shareDialog
				.findViewById(R.id.tv_dialogshare_qqzone);
		tvXinLang = (TextView) shareDialog
				.findViewById(R.id.tv_dialogshare_xinlang);
		tvWeiXinCircle = (TextView) shareDialog
				.findViewById(R.id.tv_dialogshare_weixincircle);
		tvWeiXin = (TextView) shareDialog
				.findViewById(R.id.tv_dialogshare_weixin);
		tvCancle = (TextView) shareDialog
				.findViewById(R.id.tv_dialogshare_cancle);
	}

	private void LoadUrl() {
		if (getIntent().hasExtra("topicurl")) {
			// This client is replaced below before any navigation can use it, so link clicks
			// fall back to the second client's default handling.
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			// Expects an "information" extra alongside "topicurl"; without it getSerializableExtra
			// returns null and the getId call below fails.
			information = (Information) getIntent().getSerializableExtra(
					"information");
			// The page address is RootUrl plus the item id, e.g. id 42 gives RootUrl +
			// "phone/infoContent.do?beanid=42"; showShare builds the same address.
			mWebView.loadUrl(Constants.RootUrl + "phone/infoContent.do?beanid="+ information.getId());
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					pbarLoading.setVisibility(View.GONE);
				}
			});
		}
	}

	private void setListener() {
		imgFav.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty session means no user is logged in, so nothing is sent to the
				// server.
				if (Constants.mSession == null || Constants.mSession.equals("")) {
					Toast.makeText(getApplicationContext(), "请在个人登录后收藏！",
							Toast.LENGTH_SHORT).show();
				} else {
					// Once isFav is true, taps do nothing; doFav's success path sets it. A page
					// opened without an item has nothing to save.
					if (!isFav && information != null) {
						// 执行放大动画
						ScaleAnimation animation = new ScaleAnimation(0.5f,
								1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						animation.setDuration(600);
						imgFav.startAnimation(animation);
						doFav();
					}
				}
			}
		});
		imgForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs an item with a non-empty id, because every shared link is built
				// from it.
				if (information == null || information.getId().equals("")) {
					Toast.makeText(getApplicationContext(), "页面为空！",Toast.LENGTH_SHORT).show();
				} else {
					showShare();
				}
			}
		});
		tvQQ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		tvQqZone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		tvXinLang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		tvWeiXinCircle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		tvWeiXin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		tvCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
	}

	/**
	 * Posts the session and item id, then reads "code" from the JSON reply: "1" saves the item,
	 * "01" means it was already saved, "02" asks the user to log in again, and anything else is a
	 * plain failure. Only "1" sets isFav, so after any other reply the user can tap again.
	 */
	private void doFav() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sessionid", Constants.mSession);
		params.put("infoid", information.getId());
		finalHttp.post(Constants.RootUrl + "phone/cInfo.do", params,
				new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						try {
							JSONObject jobg = new JSONObject(t.toString());
							if (jobg.getString("code").equals("1")) {
								Toast.makeText(getApplicationContext(), "收藏成功！",
										Toast.LENGTH_SHORT).show();
								imgFav.setImageDrawable(getResources()
										.getDrawable(R.drawable.forum_like_red));
								isFav = true;
								// Raises the shared Constants.isRefreCollect flag for other code
								// to read.
								Constants.isRefreCollect = true;
							} else if (jobg.getString("code").equals("01")) {
								Toast.makeText(getApplicationContext(),
										"你已收藏过该资讯！", Toast.LENGTH_SHORT).show();
							} else if (jobg.getString("code").equals("02")) {
								Toast.makeText(getApplicationContext(),
										"收藏失败，请尝试重新登录！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getApplicationContext(), "收藏失败！",Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A network failure shows the same message as an unknown code and leaves
						// isFav false, so a retry is possible.
						Toast.makeText(getApplicationContext(), "收藏失败！", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Assumes information is non-null, which the forward handler checks. The title, text, title
	 * link, link and site link all use the item's page address, and the image is ImgUrl followed
	 * by the item's cover.
	 */
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setTitle(information.getTitle());
		oks.setTitleUrl(Constants.RootUrl + "phone/infoContent.do?beanid="+ information.getId());
		oks.setText(Constants.RootUrl + "phone/infoContent.do?beanid="+ information.getId());
		oks.setImageUrl(Constants.ImgUrl + information.getCover());
		oks.setUrl(Constants.RootUrl + "phone/infoContent.do?beanid="+ information.getId());
		oks.setSiteUrl(Constants.RootUrl + "phone/infoContent.do?beanid="+ information.getId());
		oks.show(this);
	}

	public void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics SDK can time each visit to this
		// screen.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Logs the "topicnews" event each time the screen pauses, not only when it closes.
		MobclickAgent.onEvent(getApplicationContext(), "topicnews");
	}
}
