/*
 * Searches studios by name and lists the results page by page, loading the next page when the user
 * pulls up at the bottom. A tap on the search label stores the typed key, resets pageNumber to 1,
 * empties list and calls getDatas. getDatas posts the key, the page number and a page size of 10,
 * then appends the parsed studios to list and refreshes adapter. isBusy allows one request at a
 * time per search, and requestCount lets a callback see that a newer request has replaced it.
 * Tapping a row opens StudioDetailActivity for that Studio.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.StudioLvAdapter;
import com.syrovio.paint.model.Studio;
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

public class StudioSearchActivity extends Activity {
	private ImageView imgBack;
	private EditText etTitle;
	private TextView tvSearch;
	private PullToRefreshListView listView;
	ArrayList<Studio> list = new ArrayList<Studio>();
	// 是否正在请求数据
	private boolean isBusy = false;
	private boolean pullFromTop = false;
	/**
	 * Next page to request, starting at 1; it advances only when a page comes back non-empty, so
	 * an empty page is asked for again on the next pull.
	 */
	private int pageNumber = 1;
	// Number of the latest request; answers to earlier ones are ignored.
	private int requestCount = 0;
	private ProgressBar pBarLoading;
	StudioLvAdapter adapter;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studio);
		getViews();
		setAdapter();
		setListener();
	}

	private void setAdapter() {
		adapter = new StudioLvAdapter(StudioSearchActivity.this, list);
		listView.setAdapter(adapter);
	}

	private void getViews() {
		View titleLayout = findViewById(R.id.include_searchstudio_title);
		imgBack = (ImageView) titleLayout.findViewById(R.id.img_title_back);
		etTitle = (EditText) titleLayout.findViewById(R.id.et_title);
		tvSearch = (TextView) titleLayout.findViewById(R.id.tv_title_search);
		etTitle.setHint(" 请输入画室名称");
		pBarLoading = (ProgressBar) findViewById(R.id.pbar_searchstudio);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pull-up is enabled, so the list grows by loading further pages at the bottom.
		listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
	}

	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(StudioSearchActivity.this, StudioDetailActivity.class);
				Bundle bundle = new Bundle();
				// The code subtracts one from position, so row position 1 opens list.get(0).
				bundle.putSerializable("studioModel", list.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				listView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullFromTop = false;
				// A pull made while a page is loading is ignored, and that load's callback ends
				// the refresh.
				if (!isBusy) {
					getDatas();
				}
			}
		});
		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				key = etTitle.getText().toString();
				// Only an exactly empty key is rejected before any request; a key of spaces is
				// sent.
				if (key.equals("")) {
					Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					// A new search starts again at page 1 and drops the old results before
					// fetching; a request still running is superseded and its answer ignored, so
					// pages from two different queries are never mixed.
					pageNumber = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					pBarLoading.setVisibility(View.VISIBLE);
					// Without this reset, getDatas would return at once while an older request is
					// in flight, and the new search would send nothing.
					isBusy = false;
					getDatas();
				}
			}
		});
	}

	/**
	 * Sends the last searched key with the current page number. Does nothing while an earlier
	 * request is still running, unless a new search has superseded it.
	 */
	private void getDatas() {
		if (!isBusy) {
			isBusy = true;
			// Each request captures its own number to compare in the callbacks. Example: search A
			// sends request 1, then search B sends request 2 before 1 returns; when 1 answers, 1
			// != 2 and its result is dropped.
			final int request = ++requestCount;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("pname", key);
			params.put("pageNumber", pageNumber + "");
			params.put("pageSize", "10");
			finalHttp.post(Constants.StudioUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					if (request != requestCount) {
						return;
					}
					try {
						JSONObject object = new JSONObject(t.toString());
						// The studios are read from data.studiosList. A JSONException is only
						// logged, and the code after the catch still ends the refresh and clears
						// isBusy.
						List<Studio> listCach = JsonParser.parserStudio(object.getJSONObject("data")
								.getJSONArray("studiosList").toString());
						if (!listCach.isEmpty()) {
							if (pullFromTop) {
								list.addAll(0, listCach);
							} else {
								list.addAll(listCach);
							}
							// Example: page 1 returns 10 studios, so pageNumber becomes 2 and the
							// next pull-up asks for page 2; an empty page leaves it at 2.
							pageNumber += 1;
						}
						adapter.notifyDataSetChanged();
						isBusy = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listView.onRefreshComplete();
					isBusy = false;
					// Hides the spinner shown by a new search; pull-up loads never show it.
					if (pBarLoading.isShown()) {
						pBarLoading.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A superseded request leaves the refresh state and the spinner to the newer
					// one.
					if (request != requestCount) {
						return;
					}
					listView.onRefreshComplete();
					isBusy = false;
					if (pBarLoading.isShown()) {
						pBarLoading.setVisibility(View.GONE);
					}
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
		// Logs a "studiosearch" event each time the screen is paused.
		MobclickAgent.onEvent(getApplicationContext(), "studiosearch");
	}

}
