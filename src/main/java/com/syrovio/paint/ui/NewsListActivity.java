/*
 * Lists art-exam news ten items per page and opens the chosen item in NewsDetailActivity.
 * setAdapter binds the shared listTopics to ArtNewsAdapter and fetches page 1 at once. After that,
 * new pages come only from the pull-up handler, since the pull-down handler is empty. pullData
 * appends each page's "rows" to listTopics, advances pageNum and notifies the adapter, while
 * isBusy keeps at most one request in flight. Item clicks pass the item's id as the "topicurl"
 * extra that the detail screen loads.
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
import com.syrovio.paint.adapter.ArtNewsAdapter;
import com.syrovio.paint.model.Information;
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

/**
 * 艺考资讯
 * 
 */
public class NewsListActivity extends Activity {
	private TextView tvTitle;
	private ImageView imgBack, imgForward;
	private PullToRefreshListView lvTopic;
	private ArtNewsAdapter topicAdapter;
	private ProgressBar progressBar;

	/**
	 * Next page to request, counting from 1. It is incremented only after a successful parse, so a
	 * failed request retries the same page.
	 */
	private int pageNum = 1;
	/**
	 * Set while a request is in flight; a pull made in the meantime is ignored by pullData.
	 */
	private boolean isBusy = false;

	/**
	 * Backs the adapter directly. Pages are appended and never removed here, so the list only
	 * grows.
	 */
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
		tvTitle.setText("艺考资讯");
		imgBack = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);
		lvTopic = (PullToRefreshListView) findViewById(R.id.lv_news);
		progressBar = (ProgressBar) findViewById(R.id.pbar_news);
	}

	private void setAdapter() {
		topicAdapter = new ArtNewsAdapter(this, listTopics);
		lvTopic.setAdapter(topicAdapter);
		// Only pulling up from the end of the list triggers a refresh, which is how further pages
		// load.
		lvTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullData();
	}

	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvTopic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉加载更多
				pullData();
			}
		});

		lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentTopicInfo = new Intent();
				// Click positions run one ahead of the listTopics indices: position 1 maps to
				// index 0.
				intentTopicInfo.putExtra("topicurl", listTopics.get(position - 1).getId());
				intentTopicInfo.setClass(NewsListActivity.this, NewsDetailActivity.class);
				startActivity(intentTopicInfo);
			}
		});
	}

	private void pullData() {
		if (!isBusy) {
			isBusy = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			// Example: the third successful request sends pageSize 10 and pageNumber 3.
			params.put("pageSize", "10");
			params.put("pageNumber", pageNum + "");
			finalHttp.post(Constants.UnivNewsUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jobg = new JSONObject(t.toString());
						// Rows come from the "rows" array of the reply. A missing "rows" throws
						// JSONException, which skips both the append and the page increment.
						List<Information> listCach = JsonParser.parserInformations(jobg.getJSONArray("rows").toString());
						if (listCach != null && !listCach.isEmpty()) {
							listTopics.addAll(listCach);
							listCach.clear();
						}
						// Advances even when the page came back empty, so later pulls keep asking
						// for higher page numbers.
						pageNum++;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs whether or not parsing succeeded, so the pull indicator stops and
					// isBusy is cleared after every successful HTTP reply.
					lvTopic.onRefreshComplete();
					topicAdapter.notifyDataSetChanged();
					isBusy = false;
					// The progress bar shows only until the first response, whether it is a
					// success or a failure.
					if (progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A failure leaves the list and pageNum unchanged, but it ends the pull and
					// clears isBusy so the user can pull again.
					lvTopic.onRefreshComplete();
					isBusy = false;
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
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Logs a "news" analytics event on every pause.
		MobclickAgent.onEvent(getApplicationContext(), "news");
	}
}
