/*
 * Shows the newest push message when launched with the "pushurl" extra equal to "frompush". It
 * requests page 1 with a single row from Constants.PushMsgUrl, puts that message's title in the
 * title bar and renders its content as HTML in the WebView. Any other launch leaves the default
 * title and an empty page. The progress bar is hidden when the request ends, whether it succeeded
 * or failed.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.model.PushMsg;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by jpush.MyReceiver when a notification is tapped ("pushurl" = "frompush"): shows the
 * newest push message's content.
 */
public class PushWebViewActivity extends Activity {
	private TextView tvTitle;
	private WebView webView;
	private ProgressBar pbarLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pushwebview);
		View titleLayout = findViewById(R.id.include_pushwebview);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("推送消息");
		titleLayout.findViewById(R.id.img_titlecommon_forward).setVisibility(View.GONE);
		titleLayout.findViewById(R.id.img_titlecommon_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.webview_push);
		pbarLoading = (ProgressBar) findViewById(R.id.pbar_pushwebview);
		// The constant comes first in equals, so a missing extra (null) skips loading instead of
		// throwing.
		if ("frompush".equals(getIntent().getStringExtra("pushurl"))) {
			loadNewest();
		}
	}

	private void loadNewest() {
		AjaxParams params = new AjaxParams();
		params.put("page", "1");
		// Page 1 with one row asks for a single message, and the code treats it as the newest
		// according to the server's order.
		params.put("rows", "1");
		new FinalHttp().post(Constants.PushMsgUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				pbarLoading.setVisibility(View.GONE);
				try {
					List<PushMsg> list = JsonParser.parserPushMsg(new JSONObject(t).getJSONArray("rows").toString());
					// An empty "rows" array leaves the title as set in onCreate and the page
					// blank.
					if (list != null && !list.isEmpty()) {
						tvTitle.setText(list.get(0).getTitle());
						// The content is loaded as an HTML string with no base URL, so relative
						// links inside it have nothing to resolve against.
						webView.loadDataWithBaseURL(null, list.get(0).getContent(), "text/html", "utf-8", null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pbarLoading.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
