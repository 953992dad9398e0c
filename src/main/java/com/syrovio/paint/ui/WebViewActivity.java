/*
 * Shows the page named by the "webview_url" extra, with "webview_name" as its title. The loading
 * spinner is hidden when a page finishes. Because a WebViewClient is set, links the user follows
 * load inside this WebView instead of being handed to another app.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the page of the "webview_url" extra, titled by "webview_name".
 */
public class WebViewActivity extends Activity {

	private WebView webView;
	private ProgressBar pbarLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		TextView tvTitle = (TextView) findViewById(R.id.tv_titlecommon);
		ImageView imgBack = (ImageView) findViewById(R.id.img_titlecommon_back);
		findViewById(R.id.img_titlecommon_forward).setVisibility(View.GONE);
		webView = (WebView) findViewById(R.id.webviewer);
		pbarLoading = (ProgressBar) findViewById(R.id.pbar_webview);

		tvTitle.setText(getIntent().getStringExtra("webview_name"));
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished can fire more than once, for example on redirects or followed
				// links; hiding a bar that is already hidden has no effect.
				pbarLoading.setVisibility(View.GONE);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("webview_url"));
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
	}
}
