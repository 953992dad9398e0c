/*
 * Shows the question library as a cursor-paged list of titles, each opening a WebView screen for
 * that question. getViews wires pull-down to reload from cursor "0" and pull-up to fetch the next
 * page. initData sets the title, binds the shared list to SimpleAdapter and makes the first
 * request. The pullData callback replaces the list when the request began from cursor "0", appends
 * otherwise, and then stores the server's next cursor. endRequest resets the pull indicator, the
 * progress display and isBusy after every reply.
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

public class QuestionLibActivity extends BaseActivity{
	SimpleAdapter adapter;
	ArrayList<SimpleMode> list = new ArrayList<SimpleMode>();
	
	private PullToRefreshListView listView;
	private boolean isBusy = false;
	/**
	 * Paging position sent to the server, where "0" means start over. After a reply it holds the
	 * reply's "cursor" field, and a "0" there is treated as no more pages.
	 */
	private  String cursor = "0";
	/**
	 * Number of items requested per page, sent as "num".
	 */
	private final int PER_PAGE_SIZE = 20;
	@Override
	protected int getContentId() {
		return R.layout.single_list;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getViews();
		initData();
		
	}
	
	private void initData(){
		setTitleBar("考题库");
     	adapter = new SimpleAdapter(this, list);
     	listView.setAdapter(adapter);
     	showProcess();
     	pullData(true);
     
	}
	
	private void  getViews(){
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView){
				if (!isBusy) {
					// Reset only when idle, so the cursor of a request in flight is not
					// overwritten.
					cursor = "0";
					pullData(true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				pullData(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent();
				// position-1 maps the clicked row onto list, so position 1 is list index 0. The
				// item's id is appended to the exam detail URL.
				intent.putExtra("webview_url","http://exam.example/college/examDetail/id/"+ list.get(position-1).id);
				intent.putExtra("webview_name", list.get(position-1).title);
				intent.setClass(QuestionLibActivity.this, WebViewActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void pullData(final boolean isInit){
		if (!isBusy) {
			// A pull-up while cursor is "0" gets no request: it alerts that there is no more
			// content and stops the refresh. This happens before any reply arrives, or after the
			// server returned "0".
			if(!isInit && cursor.equals("0")){
				Misc.alert("没有更多内容", getApplicationContext());
				listView.onRefreshComplete();
				return;
			}
			isBusy = true;
			
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("cursor", cursor+""));
			params.add(new BasicNameValuePair("num",PER_PAGE_SIZE+ ""));
			Misc.post(Constants.QuestionLibUrl, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject json = new JSONObject(t);
						JSONArray arr = json.getJSONArray("data");
						// cursor still holds the value the request was sent with. So a reload from
						// "0" clears the old items only once new data has arrived.
						if (cursor.equals("0")) {
							list.clear();
						}
						for (int i = 0; i < arr.length(); i++) {
							list.add(new SimpleMode(arr.getJSONObject(i)));
						}
						// Example: a reply with cursor "20" makes the next pull-up send cursor=20,
						// while a reply with "0" ends paging.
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
					// A failure leaves both list and cursor unchanged, so the same page can be
					// requested again.
					endRequest();
				}
			});
		}
	}

	/**
	 * Called after every reply, success or failure. It stops the pull indicator, undoes the
	 * showProcess call made in initData, and allows the next request.
	 */
	private void endRequest() {
		listView.onRefreshComplete();
		dismissProcess();
		isBusy = false;
	}
}
