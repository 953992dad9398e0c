/*
 * Shows one news item in a WebView and lets a logged-in user mark it as a favourite. onCreate
 * reads the favourite flag from the launching intent, binds the title bar, the web view and a
 * bottom share dialog in findViews, loads the page in LoadUrl from the "topicurl" extra, and then
 * attaches the click handlers. The item id kept in urlTopic is used by three things: the page
 * load, the favourite POST in doFav, and the share text in showShare. So both title-bar buttons
 * work with the value LoadUrl stored. The red favourite icon and isFav turn on either from the
 * intent or after the server confirms the favourite.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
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
import com.syrovio.paint.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDetailActivity extends Activity {
	private TextView tvTitle;
	private ImageView imgBack, imgFav, imgForward;
	private WebView mWebView;
	private ProgressBar pbarLoading;
	/**
	 * Item id taken from the "topicurl" extra. It stays empty when the extra is absent, and the
	 * share button checks for that before sharing.
	 */
	private String urlTopic = "";
	/**
	 * True once the item is known to be a favourite; while it is true, tapping the favourite icon
	 * sends no request. Nothing in this class sets it back to false.
	 */
	private boolean isFav = false;
	/**
	 * 分享相关
	 */
	private Dialog shareDialog;
	private TextView tvQQ, tvQqZone, tvXinLang, tvWeiXinCircle, tvWeiXin,
			tvCancle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topicnews);
		ShareSDK.initSDK(NewsDetailActivity.this);
		// Read before findViews, which uses it to pick the first favourite icon; a missing extra
		// counts as not a favourite.
		isFav = getIntent().getBooleanExtra("isNewsfav", false);
		findViews();
		// LoadUrl uses mWebView and pbarLoading, so it must run after findViews; setListener also
		// needs the views bound by findViews.
		LoadUrl();
		setListener();
	}
	private void findViews(){
		View titleLayout = findViewById(R.id.include_topicnews);
		tvTitle = (TextView) titleLayout
				.findViewById(R.id.tv_titlecommon);
		imgBack = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);
		imgFav = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_fav);
		// The favourite icon is shown on this screen. The red drawable is swapped in only when the
		// item is already a favourite; otherwise the layout's default image stays.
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
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 创建Dialog并设置样式主题
		shareDialog = new Dialog(NewsDetailActivity.this, R.style.CustomDialog);
		shareDialog.setContentView(R.layout.dialog_share);
		// Touches outside do not close the dialog; only the cancel text view's handler dismisses
		// it.
		shareDialog.setCanceledOnTouchOutside(false);

		Window dialogWindow = shareDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值

		// Anchors the share dialog to the bottom of the screen.
		dialogWindow.setGravity(Gravity.BOTTOM);

		dialogWindow.setAttributes(lp);

		tvQQ = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_qq);
		tvQqZone = (TextView) shareDialog
				.findViewById(R.id.tv_dialogshare_qqzone);
		tvXinLang = (TextView) shareDialog
				.findViewById(R.id.tv_dialogshare_xinlang);
		tvWeiXinCircle = (TextView) shareDialog
				.findViewById(R.id.tv_dialogshare_weixincircle);
		tvWeiXin = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_weixin);
		tvCancle = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_cancle);
	}
	private void LoadUrl() {
		// Without this extra nothing is loaded and the progress bar stays visible.
		if (getIntent().hasExtra("topicurl")) {
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			urlTopic = getIntent().getStringExtra("topicurl");
			// Example: a topicurl of "42" loads RootUrl + "phone/newsDetail.do?beanid=42".
			mWebView.loadUrl(Constants.RootUrl
					+ "phone/newsDetail.do?beanid=" + urlTopic);
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					pbarLoading.setVisibility(View.GONE);//隐藏进度条
				}
			});
		}
	}
	
	private void setListener(){
		imgFav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-null, non-empty session id counts as logged in; otherwise a toast asks the
				// user to log in before favouriting.
				if (Constants.mSession != null
						&& !Constants.mSession.equals("")) {
					if (!isFav) {
						// Scales the icon from half to one and a half times its size around its
						// centre over 600 ms. It starts as the request is sent, before the server
						// answers.
						Animation scaleAnimation = new ScaleAnimation(0.5f,
								1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						scaleAnimation.setDuration(600);
						imgFav.startAnimation(scaleAnimation);
						doFav();
					}
				} else {
					Toast.makeText(getApplicationContext(), "请在个人登录后收藏！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		imgForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// urlTopic is empty when the screen opened without a "topicurl" extra; in that
				// case a toast reports an empty page instead of opening the share UI.
				if (!urlTopic.equals("")) {
					showShare();
				} else {
					Toast.makeText(getApplicationContext(), "页面为空！",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		tvQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tvQqZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tvXinLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tvWeiXinCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tvWeiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		// Cancel is the only way to close the share dialog, since touches outside it are disabled.
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
	}
	/**
	 * Posts the session id and item id to phone/cInfo.do and maps the string "code" in the JSON
	 * reply to a toast. Codes are compared as strings, so "1" (favourited) and "01" (already
	 * favourited) are different cases. "02" asks the user to log in again, and any other code
	 * reports failure.
	 */
	private void doFav() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sessionid", Constants.mSession);
		params.put("infoid", urlTopic);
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
								// Only code "1" turns the icon red, sets isFav so later taps send
								// nothing, and sets Constants.isRefreCollect to true.
								imgFav.setImageDrawable(getResources()
										.getDrawable(R.drawable.forum_like_red));
								isFav = true;
								Constants.isRefreCollect = true;
							} else if (jobg.getString("code").equals("01")) {
								Toast.makeText(getApplicationContext(),
										"你已收藏过该资讯！", Toast.LENGTH_SHORT).show();
							} else if (jobg.getString("code").equals("02")) {
								Toast.makeText(getApplicationContext(),
										"收藏失败，请尝试重新登录！", Toast.LENGTH_SHORT)
										.show();
							} else {
								Toast.makeText(getApplicationContext(),
										"收藏失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// A reply that is not JSON, or that lacks "code", ends up here and
							// shows no toast.
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// A network or HTTP failure shows the generic failure toast. isFav stays
						// false, so the user can tap again to retry.
						super.onFailure(t, errorNo, strMsg);
						Toast.makeText(getApplicationContext(), "收藏失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// The share text is the same detail URL the web view loaded, built from RootUrl and
		// urlTopic.
		oks.setText(Constants.RootUrl + "phone/newsDetail.do?beanid=" + urlTopic);
		// 启动分享GUI
		oks.show(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with the MobclickAgent.onPause call in onPause for the analytics session.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Records a "topicnews" event each time the screen pauses, so it counts every pause and
		// not only the first view.
		MobclickAgent.onEvent(getApplicationContext(), "topicnews");
	}
}
