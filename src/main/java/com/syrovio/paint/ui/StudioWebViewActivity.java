/*
 * Shows the web page whose address comes in the "univerurl" extra inside a WebView, with a
 * progress bar that is hidden once the page has finished loading. onCreate binds the views and
 * builds a share dialog anchored to the bottom of the screen in findViews. It then starts the page
 * load and finally attaches the dialog's button listeners. The dialog's cancel label dismisses it.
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

import com.syrovio.paint.R;
import com.umeng.analytics.MobclickAgent;

public class StudioWebViewActivity extends Activity {
	private ImageView imgBack, imgForward;
	private TextView tvTitle;
	private WebView webView;
	private ProgressBar pbarLoading;
	private Dialog shareDialog;
	private TextView tvQQ, tvQqZone, tvXinLang, tvWeiXinCircle, tvWeiXin, tvCancle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_univwebview);
		findViews();
		// LoadUrl runs before setListener, so the page starts loading before the dialog buttons
		// get their handlers.
		LoadUrl();
		setListener();
	}

	private void findViews() {
		View titleLayout = findViewById(R.id.include_univwebview);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		// The shared title bar's forward button is not used on this screen and is hidden.
		imgForward.setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webview_univ);
		pbarLoading = (ProgressBar) findViewById(R.id.pbar_univwebview);
		shareDialog = new Dialog(this, R.style.CustomDialog);
		shareDialog.setContentView(R.layout.dialog_share);
		// Touches outside the dialog do not close it, so the cancel label is the way to close it.
		shareDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = shareDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Anchors the dialog window to the bottom edge of the screen.
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		tvQQ = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_qq);
		tvQqZone = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_qqzone);
		tvXinLang = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_xinlang);
		tvWeiXinCircle = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_weixincircle);
		tvWeiXin = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_weixin);
		tvCancle = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_cancle);
		tvTitle.setText("详 情");
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setListener() {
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
				// Dismissing keeps the dialog instance built in findViews, so it can be shown
				// again.
				shareDialog.dismiss();
			}
		});
	}

	private void LoadUrl() {
		// Without the "univerurl" extra nothing is loaded and the progress bar stays visible.
		if (getIntent().hasExtra("univerurl")) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url); // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不调用系统浏览器
					return true;
				}

			});
			webView.loadUrl(getIntent().getStringExtra("univerurl"));
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Hides the bar after a page finishes; later loads in this view do not show it
					// again.
					pbarLoading.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Logs a "studioweb" event each time the screen is paused.
		MobclickAgent.onEvent(getApplicationContext(), "studioweb");
	}

}
