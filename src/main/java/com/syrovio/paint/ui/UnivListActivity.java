/*
 * Shows a paged list of colleges for the location code passed in the starting intent, loading ten
 * per request from the school endpoint and adding more when the user pulls up at the end of the
 * list. onCreate reads the code, binds the views and attaches the adapter to the shared list
 * field. It then starts the first load and only after that wires the listeners; the adapter and
 * the network callback both work on that one list. The isBusy flag keeps at most one request in
 * flight, and pageNumber only advances after a non-empty page. Tapping a row opens the detail
 * screen with that college.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.SchoolAdapter;
import com.syrovio.paint.model.College;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class UnivListActivity extends Activity {
	
	private ImageView imgBack;
	private TextView tvTitle;
	private ImageView imgForward;
	private ArrayList<College> list = new ArrayList<College>();
	private PullToRefreshListView listView;
	private SchoolAdapter adapter;
	/**
	 * Set when a request starts and cleared by either callback; both pull-up and getDatas check it
	 * before sending.
	 */
	private boolean isBusy = false;
	private ProgressBar progressBar;
	private String key = "";
	/**
	 * Page to ask for next; starts at 1 and goes up by one after each response that carries
	 * colleges.
	 */
	private int pageNumber = 1;
	/**
	 * True until the first pull-up; for the initial load it inserts at index 0 of an empty list,
	 * which gives the same result as appending.
	 */
	private boolean isFromTop = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_univlist);
		
		key = getIntent().getStringExtra("provinceCode");
		
		findViews();
		setAdapter();
		// The first page is requested before any listener exists; its results land in the list the
		// adapter already holds.
		getDatas();
		setListener();
	}
	private void setAdapter() {
		adapter = new SchoolAdapter(UnivListActivity.this, list);
		listView.setAdapter(adapter);		
	}
	private void findViews() {
		View titleLayout = findViewById(R.id.include_univlist_title);
		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);
		listView = (PullToRefreshListView) findViewById(R.id.lv_univlist);
		// Only pulling at the end of the list is enabled, and that gesture drives
		// onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		progressBar = (ProgressBar) findViewById(R.id.pbar_univlist);
		
		tvTitle.setText("学校");
	}
	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Once set false it stays false, so every later page is appended after the
				// existing rows.
				isFromTop = false;
				if (!isBusy) {
					getDatas();
				}
			}
		});
		
		// listview item监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(UnivListActivity.this, UnivDetailActivity.class);
				Bundle bundle = new Bundle();
				// The click position is treated as one above the list index, so the row at
				// position 1 opens list.get(0).
				bundle.putSerializable("univModel", list.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private void getDatas() {
		
		if (!isBusy) {
			isBusy = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("locationId", key);
			// Example: the first call sends pageNumber=1 and pageSize=10; after a page of ten
			// colleges the next pull-up sends pageNumber=2, while an empty page leaves it at 2 so
			// that page is asked for again.
			params.put("pageNumber", pageNumber + "");
			params.put("pageSize", "10");
			finalHttp.post(Constants.SchoolUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					
					super.onSuccess(t);
					// 解析json数据
					try {
						// The response must be an object whose "data" object holds a "collegeList"
						// array; a missing key or malformed text throws JSONException and leaves
						// the list unchanged.
						List<College> listCach = JsonParser.parserUniversity(new JSONObject(t.toString()).getJSONObject("data").getJSONArray("collegeList").toString());
						
						if (!listCach.isEmpty()) {
							if (isFromTop) {
								list.addAll(0,listCach);
							} else {
								list.addAll(listCach);
							}
							pageNumber ++;
						}
						
						adapter.notifyDataSetChanged();
						// Reached only when parsing succeeds; the lines after the catch complete
						// the refresh and clear the flag and spinner either way.
						isBusy = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					listView.onRefreshComplete();
					// The bar is hidden after the first response, and nothing in this class shows
					// it again.
					progressBar.setVisibility(View.GONE);
					isBusy = false;
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					
					super.onFailure(t, errorNo, strMsg);
					listView.onRefreshComplete();
					progressBar.setVisibility(View.GONE);
					isBusy = false;
				}
			});
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking; this call pairs with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Besides closing the session, logs a "univlist" event each time the screen is paused.
		MobclickAgent.onEvent(getApplicationContext(), "univlist");
	}
}
