/*
 * Shows a college web page in an embedded WebView, under a title bar, and builds a share dialog
 * anchored to the bottom of the screen. onCreate binds the views and builds the dialog, then loads
 * the address from the "univerurl" extra when it is present, and finally attaches listeners to the
 * dialog's options. The spinner stays visible until the WebView reports a finished page, so
 * without the extra nothing here hides it.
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

public class UnivWebViewActivity extends Activity {
	
	private ImageView imgBack;
	private TextView tvTitle;
	private ImageView imgForward;
	private WebView webView;
	private ProgressBar pbarLoading;
	
	private Dialog shareDialog;
	private TextView tvQQ;
	private TextView tvQqZone;
	private TextView tvXinLang;
	private TextView tvWeiXinCircle;
	private TextView tvWeiXin;
	private TextView tvCancle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_univwebview);
		
		findViews();
		LoadUrl();
		setListener();
	}
	
	private void findViews() {
		View titleLayout = findViewById(R.id.include_univwebview);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);		
		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);
		
		webView = (WebView) findViewById(R.id.webview_univ);
		pbarLoading = (ProgressBar) findViewById(R.id.pbar_univwebview);
		
		// Uses the CustomDialog style and the dialog_share layout; touches outside do not dismiss
		// it, so it closes through the cancel option or the back key.
		shareDialog = new Dialog(this, R.style.CustomDialog);
		shareDialog.setContentView(R.layout.dialog_share);
		shareDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = shareDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// Bottom gravity pins the dialog to the lower edge of the screen; lp is read from the
		// window and written back without changes.
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		
		tvQQ = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_qq);
		tvQqZone = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_qqzone);
		tvXinLang = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_xinlang);
		tvWeiXinCircle = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_weixincircle);
		tvWeiXin = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_weixin);
		tvCancle = (TextView) shareDialog.findViewById(R.id.tv_dialogshare_cancle);
		
		tvTitle.setText("详 情");
		
		//返回
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void setListener() {
		//QQ分享
		tvQQ.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		//QQ空间分享
		tvQqZone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		//新浪分享
		tvXinLang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});		
		//微信朋友圈
		tvWeiXinCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});	
		//微信
		tvWeiXin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});	
		//取消分享
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing calls show() on shareDialog, so only this dismiss acts on it.
				shareDialog.dismiss();				
			}
		});			
	}
	
	private void LoadUrl() {
		if (getIntent().hasExtra("univerurl")) {
			// This client keeps followed links inside the WebView by loading each URL itself and
			// returning true.
			webView.setWebViewClient(new WebViewClient()  
			{  
				@Override  
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			webView.loadUrl(getIntent().getStringExtra("univerurl"));
			// A WebView holds one client at a time, so this one replaces the link-handling client
			// set above; its onPageFinished hides the spinner once the page has loaded.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Runs on every finished page, including later navigations; hiding a bar that
					// is already hidden has no further effect.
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
		// Closes the analytics session opened in onResume and logs a "univweb" event on every
		// pause.
		MobclickAgent.onEvent(getApplicationContext(), "univweb");
	}
}
