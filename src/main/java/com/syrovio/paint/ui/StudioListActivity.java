/*
 * Lists the studios for one province code in pages of ten and appends the next page when the user
 * pulls up from the bottom. getDatas posts the key and the current page number, parses
 * data.studiosList into list, which the adapter shares, and advances pageNumber only when the page
 * is non-empty. isBusy allows one request in flight at a time; both callbacks clear it and end the
 * refresh animation. Tapping a row passes the chosen Studio to the detail screen as a serializable
 * extra.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.StudioLvAdapter;
import com.syrovio.paint.model.Studio;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase.Mode;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/** 查看画室列表页面 */
public class StudioListActivity extends Activity {
	private StudioLvAdapter adapter;
	private ProgressBar progressBar;
	private ArrayList<Studio> list = new ArrayList<Studio>();

	/** 标题栏控件 */
	private TextView tvTitle;
	private ImageView imgBack, imgForward;
	private PullToRefreshListView listView;
	/**
	 * Set while a page request is pending; getDatas returns at once if it is already true.
	 */
	private boolean isBusy = false;
	/**
	 * Province code from the intent, sent as locationId; it is null when the extra is absent.
	 */
	private String key = "";
	private int pageNumber = 1;
	/**
	 * True only for the first load, which inserts at the front of the empty list. The first
	 * pull-up sets it false for good, so later pages append.
	 */
	private boolean isFromTop = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studiolist);
		key = getIntent().getStringExtra("provinceCode");

		findViews();
		setAdapter();
		getDatas();
		setListener();
	}

	private void setAdapter() {
		adapter = new StudioLvAdapter(this, list);
		listView.setAdapter(adapter);
	}

	private void findViews() {
		View titleLayout = findViewById(R.id.include_studiolist_title);

		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.lv_studiolist);
		// Only pulling from the end is enabled, and paging is driven by the pull-up handler.
		listView.setMode(Mode.PULL_FROM_END);

		progressBar = (ProgressBar) findViewById(R.id.pbar_studiolist);
		tvTitle.setText("画室");
	}

	private void setListener() {
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				isFromTop = false;
				if (!isBusy) {
					getDatas();
				}
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(StudioListActivity.this, StudioDetailActivity.class);
				Bundle bundle = new Bundle();
				// position counts one row ahead of list, so subtracting one maps the first data
				// row, position 1, to index 0.
				bundle.putSerializable("studioModel", list.get(position - 1));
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
			params.put("pageNumber", String.valueOf(pageNumber));
			params.put("pageSize", "10");

			finalHttp.post(Constants.StudioUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jobj = new JSONObject(t.toString());
						List<Studio> listCach = JsonParser.parserStudio(jobj.getJSONObject("data")
								.getJSONArray("studiosList").toString());
						if (!listCach.isEmpty()) {
							if (isFromTop) {
								list.addAll(0, listCach);
							} else {
								list.addAll(listCach);
							}
							// For example, after pages 1 and 2 load, pageNumber is 3; an empty
							// page leaves it at 3, so the next pull asks for the same page again.
							pageNumber++;
						}
						adapter.notifyDataSetChanged();
						isBusy = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after both normal parsing and a caught JSON error, ending the refresh
					// animation, hiding the spinner and clearing the busy flag.
					listView.onRefreshComplete();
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
		MobclickAgent.onResume(StudioListActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(StudioListActivity.this);
		// Logs a studiolist event each time the screen is paused, alongside the session timing
		// call.
		MobclickAgent.onEvent(getApplicationContext(), "studiolist");
	}

}
