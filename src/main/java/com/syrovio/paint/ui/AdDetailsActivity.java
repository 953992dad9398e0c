/*
 * Shows an ad page: the address arrives as the "adurl" intent extra and is loaded into a WebView,
 * with a progress bar hidden once a page finishes. The title bar's forward icon becomes a share
 * button that, when a URL was loaded, opens the ShareSDK one-key share panel with a link built
 * from Constants.RootUrl and the "beanid" extra. A bottom-anchored share dialog with per-platform
 * buttons is also built, of which only cancel acts. Resume and pause are reported to Umeng
 * analytics.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

public class AdDetailsActivity extends Activity {

	/**
	 * Stays empty when no "adurl" extra is given, which the share button checks before sharing.
	 */
	private String url = "";
	private WebView mWebView;
	private TextView tvTitle;
	private ImageView imgBack;
	private ImageView imgForward;
	private Dialog shareDialog;
	private TextView tvQQ, tvQqZone, tvXinLang, tvWeiXinCircle, tvWeiXin,
			tvCancle;
	private ProgressBar pbarLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addetail);
		// ShareSDK is initialised here, before any share can be shown from this screen.
		ShareSDK.initSDK(this);
		// findViews must run before LoadUrl and setListener, which use the views it looks up.
		findViews();
		LoadUrl();
		setListener();
	}

	private void findViews() {
		View view = findViewById(R.id.include_addetail);
		tvTitle = (TextView) view.findViewById(R.id.tv_titlecommon);
		imgBack = (ImageView) view.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) view.findViewById(R.id.img_titlecommon_forward);
		imgForward.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_share));
		mWebView = (WebView) findViewById(R.id.webview_addetail);
		pbarLoading = (ProgressBar) findViewById(R.id.pbar_addetail);
		tvTitle.setText("详 情");
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Built once and reused; with setCanceledOnTouchOutside(false) it closes only through the
		// cancel button or back.
		shareDialog = new Dialog(this, R.style.CustomDialog);
		shareDialog.setContentView(R.layout.dialog_share);
		shareDialog.setCanceledOnTouchOutside(false);
		Window w = shareDialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// Gravity.BOTTOM pins the dialog window to the foot of the screen.
		w.setGravity(Gravity.BOTTOM);
		w.setAttributes(lp);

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
		// Without this extra nothing loads and the progress bar stays visible.
		if (getIntent().hasExtra("adurl")) {
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			url = getIntent().getStringExtra("adurl");
			mWebView.loadUrl(url);

			// A WebView holds one client at a time, so this client replaces the one set above, and
			// link clicks are then handled by the base WebViewClient.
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
		imgForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks the loaded address, though the shared text below is built from the
				// "beanid" extra rather than from url.
				if (!url.equals("")) {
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
		
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
			}
		});
		
		
	}

	@SuppressWarnings("deprecation")
	private void showShare() {
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		// The shared text is the content page under RootUrl with the "beanid" extra appended as a
		// query value.
		oks.setText(Constants.RootUrl+"phone/adwareContent.do?beanid="+getIntent().getStringExtra("beanid"));

		oks.show(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below, as Umeng session tracking expects.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
