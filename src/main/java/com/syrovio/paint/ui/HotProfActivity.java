/*
 * Lists popular majors in a pull-to-refresh list fed by cursor-based pages of twenty from
 * Constants.HotProfsUrl. A cursor of "0" means start from the beginning: a reply to such a request
 * clears the list, and the cursor the server returns is stored for the next pull-up. isBusy keeps
 * one request in flight, and endRequest clears it after either outcome. Tapping a row opens
 * WebViewActivity on a detail page built from the row's id, titled with the row's title.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.adapter.SimpleAdapter;
import com.syrovio.paint.model.SimpleMode;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotProfActivity extends BaseActivity {

	private PullToRefreshListView listView;
	SimpleAdapter adapter;

	ArrayList<SimpleMode> list = new ArrayList<SimpleMode>();

	private boolean isBusy = false;
	/**
	 * Paging token from the last reply. "0" marks a fresh load and is also the value at which
	 * pull-up stops asking.
	 */
	private String cursor = "0";
	private final int PER_PAGE_SIZE = 20;

	@Override
	protected int getContentId() {
		return R.layout.single_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getViews();
		showProcess();
		initData();
	}

	private void initData() {
		setTitleBar("热门专业");
		adapter = new SimpleAdapter(this, list);
		listView.setAdapter(adapter);
	}

	private void getViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					// Resetting the cursor makes the next reply replace the list instead of
					// appending to it.
					cursor = "0";
					pullData(true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// No busy check here; pullData makes its own.
				pullData(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position - 1 maps the clicked row onto list, so row 1 opens list item 0.
				intent.putExtra("webview_url", "http://www.site.example/college/specDetail/id/" + list.get(position - 1).id);
				intent.putExtra("webview_name", list.get(position - 1).title);
				intent.setClass(HotProfActivity.this, WebViewActivity.class);
				startActivity(intent);
			}

		});
		// The first load is sent from here with cursor "0", so its reply fills an empty list.
		pullData(true);
	}

	private void pullData(boolean isInit) {
		if (!isBusy) {
			// Example: if the server answers a page with cursor "0", the next pull-up shows the
			// no-more alert and sends nothing.
			if (!isInit && cursor.equals("0")) {
				Misc.alert("没有更多内容", getApplicationContext());
				listView.onRefreshComplete();
			} else {
				// Cleared again in endRequest once the answer or the failure arrives.
				isBusy = true;
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("cursor", cursor + ""));
				params.add(new BasicNameValuePair("num", PER_PAGE_SIZE + ""));
				Misc.post(Constants.HotProfsUrl, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t);
							JSONArray arr = json.getJSONArray("data");
							// Checks the cursor this request was sent with, before the line below
							// overwrites it.
							if (cursor.equals("0")) {
								list.clear();
							}
							for (int i = 0; i < arr.length(); i++) {
								list.add(new SimpleMode(arr.getJSONObject(i)));
							}
							cursor = json.getString("cursor");
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						endRequest();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						endRequest();
					}
				});
			}
		}
	}

	private void endRequest() {
		listView.onRefreshComplete();
		dismissProcess();
		isBusy = false;
	}

}
