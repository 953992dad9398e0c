/*
 * Shows a paged list of wall posts in a pull-to-refresh list: pulling down clears the list and
 * reloads from page 1, pulling up appends the next page of ten. getDatas posts pageSize and
 * pageNumber to Constants.BlessUrl, parses the "rows" array through JsonParser, appends the
 * results and advances pageNum only when "state" is true. isBusy stops overlapping requests, and
 * the static isRefresh flag lets another screen ask for a full reload on the next onResume. The
 * forward icon opens BlessWallSendActivity.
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
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.BlessWallAdapter;
import com.syrovio.paint.model.BlessWall;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 祝福墙
 * 
 */
public class BlessWallActivity extends Activity {
	private ImageView imgBack, imgForward;
	private TextView tvTitle;
	private PullToRefreshListView listView;
	private ArrayList<BlessWall> list = new ArrayList<BlessWall>();
	private BlessWallAdapter mAdapter;
	/**
	 * True while a page request is under way, so a pull does not start an overlapping one.
	 */
	private boolean isBusy = false;

	private int pageNum = 1;// 分页页数
	/**
	 * Static so another activity can set it without a reference to this one; onResume clears it
	 * after starting the reload.
	 */
	public static boolean isRefresh = false;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blesswall);
		// Requests page 1 at once; the progress bar shows until the first success or failure
		// callback hides it.
		getDatas();
		findViews();
		setAdapter();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			// Resets to page 1 and empties the list before fetching, so the reload does not append
			// after old entries.
			pageNum = 1;
			list.clear();
			mAdapter.notifyDataSetChanged();
			getDatas();
			isRefresh = false;
		}
	}

	private void findViews() {
		View view = findViewById(R.id.include_blesswall_title);
		imgBack = (ImageView) view.findViewById(R.id.img_titlecommon_back);
		tvTitle = (TextView) view.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("潘多拉");
		imgForward = (ImageView) view
				.findViewById(R.id.img_titlecommon_forward);
		imgForward.setImageResource(R.drawable.xuyuanqiang_xie);
		listView = (PullToRefreshListView) findViewById(R.id.lv_blesswall);
		// BOTH enables pull-down for a reload and pull-up for the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		progressBar = (ProgressBar) findViewById(R.id.pbar_blesswall);
	}

	private void setAdapter() {
		mAdapter = new BlessWallAdapter(getApplicationContext(), list);
		listView.setAdapter(mAdapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during a running request is ignored; that request's callback still calls
				// onRefreshComplete and ends the indicator.
				if (!isBusy) {
					pageNum = 1;
					list.clear();
					mAdapter.notifyDataSetChanged();
					getDatas();
				}
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					getDatas();
				}
			}
		});
	}

	private void getDatas() {
		// Set before the request and cleared in both onSuccess and onFailure, so the guard is
		// released after any response.
		isBusy = true;
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("pageSize", "10");
		// pageNum is the next page to fetch: it starts at 1 and rises only after a response with
		// "state" true, so a failed or rejected request retries the same page. Example: after
		// pages 1 and 2 load, pageNum is 3 and a pull-up asks for page 3.
		params.put("pageNumber", pageNum + "");
		finalHttp.post(Constants.BlessUrl, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject jobg = new JSONObject(t.toString());
					if (jobg.getBoolean("state")) {
						List<BlessWall> listCach = JsonParser
								.parserBlessWalls(jobg.getJSONArray("rows")
										.toString());
						if (listCach != null && !listCach.isEmpty()) {
							list.addAll(listCach);
							// Clears the parsed copy once its entries have been added to list.
							listCach.clear();
						}
						// Advances even when rows was empty, so a later pull-up asks for the page
						// after it.
						pageNum++;
					} else {
						// A false state leaves pageNum unchanged, so the next pull-up requests the
						// same page.
						Toast.makeText(getApplicationContext(), "数据为空！",
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after a JSONException too, since that catch falls through here, so the
				// indicator and busy flag reset.
				listView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				isBusy = false;
				if(progressBar.isShown()){
					progressBar.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Leaves list and pageNum as they were, so the next pull retries the same page.
				super.onFailure(t, errorNo, strMsg);
				listView.onRefreshComplete();
				mAdapter.notifyDataSetChanged();
				isBusy = false;
				if(progressBar.isShown()){
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(getApplicationContext(), BlessWallSendActivity.class);
				startActivity(in);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

}
