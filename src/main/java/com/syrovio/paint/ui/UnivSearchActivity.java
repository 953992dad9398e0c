/*
 * Searches colleges by the name typed in the title bar and lists the results ten at a time,
 * loading more on pull-up. Tapping search resets the page and the list, shows the spinner and
 * sends the first request; pull-up sends the next page for the same key. Each request takes a
 * number from requestCount, and its callbacks act only if no newer request has been made since, so
 * a late answer for an earlier search cannot add rows to a newer one. isBusy keeps pull-up from
 * starting a second request while one is pending, and tapping a row opens the detail screen.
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

public class UnivSearchActivity extends Activity {
	private ImageView imgBack;
	private EditText etTitle;
	private TextView tvSearch;
	private ProgressBar pBarLoading;
	SchoolAdapter adapter;
	private PullToRefreshListView listView;
	ArrayList<College> list = new ArrayList<College>();
	private boolean isBusy = false;
	/**
	 * Only ever assigned false here, so each page is appended after the rows already shown.
	 */
	private boolean pullFromTop = false;
	/**
	 * Holds the text of the last search tap; pull-up requests reuse it to fetch later pages.
	 */
	private String key;
	private int pageNumber = 1;
	// Number of the latest request; answers to earlier ones are ignored.
	private int requestCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchschool);
		
		getViews();
		setAdapter();
		setListener();
	}
	private void setAdapter() {
		adapter = new SchoolAdapter(this, list);
		listView.setAdapter(adapter);		
	}
	private void getViews() {
		View titleLayout = findViewById(R.id.include_searchschool_title);
		imgBack = (ImageView) titleLayout.findViewById(R.id.img_title_back);
		etTitle = (EditText) titleLayout.findViewById(R.id.et_title);
		tvSearch = (TextView) titleLayout.findViewById(R.id.tv_title_search);
		pBarLoading = (ProgressBar) findViewById(R.id.pbar_searchschool);
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		// Only pull-up is enabled, and it calls getDatas for the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
	}
	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// listview item监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(UnivSearchActivity.this, UnivDetailActivity.class);
				Bundle bundle = new Bundle();
				// The click position is treated as one above the list index, so the row at
				// position 1 opens list.get(0).
				bundle.putSerializable("univModel", list.get(position - 1));
				intent.putExtras(bundle);
				startActivity(intent);				
			}
		});
		// 下拉、上拉刷新
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down loads nothing; completing the refresh at once just resets the
				// indicator.
				listView.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullFromTop = false;
				if (!isBusy) {
					getDatas();
				}				
			}
		});
		//搜索监听
		tvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				key = etTitle.getText().toString();
				// Empty text shows a toast and sends no request, so the current results stay on
				// screen.
				if (key.equals("")) {
					Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					
					// The page number, list and adapter are reset before sending, so the new
					// search starts at page 1 and the old rows disappear while waiting.
					pageNumber = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					pBarLoading.setVisibility(View.VISIBLE);
					// A request still running belongs to the earlier search: its answer is dropped
					// and this search is sent at once.
					isBusy = false;
					getDatas();
				}
			}
		});
	}
	
	private void getDatas() {
		if (!isBusy) {
			isBusy = true;
			// Example: search "A" sends request 1 and sets requestCount to 1; a second search
			// before it answers sends request 2, and when request 1 returns, 1 != 2 so its
			// callback exits and leaves isBusy and the spinner to request 2.
			final int request = ++requestCount;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("pname", key);
			params.put("pageNumber", pageNumber + "");
			params.put("pageSize", "10");
			finalHttp.post(Constants.SchoolUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					
					super.onSuccess(t);
					if (request != requestCount) {
						return;
					}
					// 解析json数据
					try {
						// Expects data.collegeList in the response; on JSONException the list is
						// left as it was, but the refresh and busy flag are still cleared below.
						List<College> listCach = JsonParser.parserUniversity(new JSONObject(t.toString()).getJSONObject("data").getJSONArray("collegeList").toString());
						
						if (!listCach.isEmpty()) {
							if (pullFromTop) {
								list.addAll(0,listCach);
							} else {
								list.addAll(listCach);
							}
							// Advances only on a non-empty page: after page 1 with ten results the
							// next pull-up asks for page 2, while an empty page is asked for
							// again.
							pageNumber ++;
						}
						
						adapter.notifyDataSetChanged();
						isBusy = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					listView.onRefreshComplete();
					isBusy = false;
					// isShown is true only when the bar and all its ancestors are visible; the bar
					// is shown on each search and hidden by the first answer to it.
					if (pBarLoading.isShown()) {
						pBarLoading.setVisibility(View.GONE);
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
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
		//统计友盟
		MobclickAgent.onEvent(getApplicationContext(), "univsearch");
	}
}
