/*
 * Shows a paged list of studio news items, loading ten per request from a fixed category and
 * adding each page at the end when the user pulls up. pullData posts the category, page size and
 * pageNum, parses the rows array into listTopics, which the adapter shares, then clears isBusy and
 * hides the spinner. The first page is requested from setAdapter after the adapter is attached, so
 * the call order in onCreate matters. Tapping a row opens the detail screen with that item's id.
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
import com.syrovio.paint.adapter.ArtNewsAdapter;
import com.syrovio.paint.model.Information;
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

public class StudioNewsActivity extends Activity {

	/** 标题栏控件 */
	private TextView tvTitle;
	private ImageView imgBack, imgForward;

	private ProgressBar progressBar;
	/** 当前页码 */
	private int pageNum = 1;
	private PullToRefreshListView lvTopic;
	/**
	 * Set while a request is pending; a pull-up during that time is ignored by pullData.
	 */
	private boolean isBusy = false;
	private ArtNewsAdapter topicAdapter;
	private ArrayList<Information> listTopics = new ArrayList<Information>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		findViews();
		setAdapter();
		setListener();
	}

	private void findViews() {
		View titleLayout = findViewById(R.id.include_news);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("画室资讯");

		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);

		lvTopic = (PullToRefreshListView) findViewById(R.id.lv_news);
		progressBar = (ProgressBar) findViewById(R.id.pbar_news);
	}

	private void setAdapter() {
		topicAdapter = new ArtNewsAdapter(this, listTopics);
		lvTopic.setAdapter(topicAdapter);
		lvTopic.setMode(Mode.PULL_FROM_END);
		// The first load starts here, so listTopics and the adapter must already be attached when
		// it runs.
		pullData();
	}

	private void setListener() {
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvTopic.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullData();
			}
		});

		lvTopic.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position includes one leading row before the data, so position 1 maps to
				// listTopics index 0. The item's id travels as the topicurl extra.
				intent.putExtra("topicurl", listTopics.get(position - 1).getId());
				intent.setClass(StudioNewsActivity.this, NewsDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	private void pullData() {

		if (!isBusy) {
			isBusy = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			// Fixed category identifier sent with every page request.
			params.put("type", "8a7c9e234ab07aae014aba40152d0098");
			params.put("pageSize", "10");
			params.put("pageNumber", String.valueOf(pageNum));

			finalHttp.post(Constants.StudioNewsUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jsonObject = new JSONObject(t.toString());
						List<Information> listCach = JsonParser.parserInformations(jsonObject
								.getJSONArray("rows").toString());
						// Guards against a null or empty parse result before copying the rows into
						// the adapter's list.
						if (null != listCach && !listCach.isEmpty()) {
							listTopics.addAll(listCach);
							// Clearing the parsed list after addAll leaves listTopics unchanged,
							// because addAll copied the elements.
							listCach.clear();
						}
						// pageNum advances after any parsed reply, including an empty one; for
						// example, an empty page 3 makes the next pull ask for page 4.
						pageNum = pageNum + 1;

					} catch (JSONException e) {
						e.printStackTrace();
					}

					lvTopic.onRefreshComplete();
					// Notified even when nothing was added; the spinner is hidden after the first
					// reply and stays hidden.
					topicAdapter.notifyDataSetChanged();
					isBusy = false;
					if (progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					lvTopic.onRefreshComplete();
					isBusy = false;
					// A failed request keeps pageNum unchanged, so the next pull-up retries the
					// same page.
					if (progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(StudioNewsActivity.this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(StudioNewsActivity.this);
		// Logs a studionews event each time the screen is paused, alongside the session timing
		// call.
		MobclickAgent.onEvent(getApplicationContext(), "studionews");
	}
}
