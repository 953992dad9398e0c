/*
 * Shows the news items the user has collected in a list that grows by pull-up. The first page is
 * requested from setAdapter during onCreate. Each pullData posts Constants.mSession, 10 rows and a
 * 1-based page number to the getCInfo.do path under Constants.RootUrl, then appends the parsed
 * "infos". A progress bar covers the first load and is hidden after the first response, success or
 * failure. The isBusy flag lets only one request run at a time. Tapping an item opens
 * TopicNewsActivity with the item, its id and the flag "isNewsfav".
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
import com.syrovio.paint.adapter.TopicAdapter;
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
 * @ClassName: MyNewsActivity
 * @Description: 收藏的新闻
 * 
 */
public class MyNewsActivity extends Activity {
	private PullToRefreshListView lvTopic;
	private ProgressBar progressBar;
	private TopicAdapter topicAdapter;
	/**
	 * 1-based page index sent as "page". It advances only when a response parses, so pages go 1,
	 * 2, 3 as long as loads succeed.
	 */
	private int pageNum = 1;
	private boolean isBusy = false;
	private ArrayList<Information> listTopics=new ArrayList<Information>();
	private TextView tvTitle;
	private ImageView imgBack,imgForward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mynews);
		findViews();
		setAdapter();
		setListener();
	}

	private void findViews() {
		View titleLayout=findViewById(R.id.include_mynews);
		tvTitle=(TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("收藏的资讯");
		imgBack=(ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward=(ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);
		lvTopic=(PullToRefreshListView) findViewById(R.id.lv_mynews);
		progressBar=(ProgressBar) findViewById(R.id.pbar_mynews);
	}

	private void setAdapter() {
		topicAdapter=new TopicAdapter(this, listTopics);
		lvTopic.setAdapter(topicAdapter);
		lvTopic.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The first request starts here, before setListener runs. Its callbacks use only the list,
		// adapter and progress bar, which are already set up.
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
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullData();
			}
		});
		lvTopic.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				// Positions run one ahead of the list, for example position 1 reads
				// listTopics.get(0). The id goes under the "topicurl" key and the whole item under
				// "information".
				intent.putExtra("topicurl", listTopics.get(position-1).getId());
				intent.putExtra("isNewsfav", true);
				intent.putExtra("information", listTopics.get(position-1));
				intent.setClass(MyNewsActivity.this, TopicNewsActivity.class);
				startActivity(intent);
			}

		});
	}
	
	private void pullData() {
		if (isBusy) {
			return;
		}
		isBusy = true;
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("sessionid", Constants.mSession);
		params.put("rows", "10");		
		params.put("page", pageNum+"");
		finalHttp.post(Constants.RootUrl+"phone/getCInfo.do", params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					List<Information> listCach=JsonParser.parserInformations(new JSONObject(t.toString()).getJSONObject("data").getJSONArray("infos").toString());
					// A null or empty result appends nothing, but pageNum still advances below.
					if (listCach!=null && !listCach.isEmpty()) {
						listTopics.addAll(listCach);
						// listTopics already holds its own references to these items, so clearing
						// the parsed list leaves them in place.
						listCach.clear();
					}
					pageNum++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				lvTopic.onRefreshComplete();
				topicAdapter.notifyDataSetChanged();
				isBusy = false;
				// After the first response the bar is gone, so later pages show only the pull
				// indicator.
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				lvTopic.onRefreshComplete();
				isBusy = false;
				// The bar is hidden on failure too, so a failed first load leaves an empty list
				// that the user can still pull up to retry.
				if (progressBar.isShown()) {
					progressBar.setVisibility(View.GONE);
				}
			}
			
		});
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
		// Each pause of this screen also records a "mynews" analytics event.
		MobclickAgent.onEvent(getApplicationContext(), "mynews");
	}
}
