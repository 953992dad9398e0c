/*
 * Shows one circle: a header with its title and description above a paged list of posts. Pull-down
 * reloads from the start and pull-up loads the next page. pullData is the single entry for
 * loading: isBusy allows one load at a time, and page carries the server's cursor between calls. A
 * page of "0" means start on reload and end of data on pull-up. The circle id comes from the
 * launching intent and goes both into the requests and to SendArticleActivity, whose result code
 * 100 triggers a full reload.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.adapter.MainForumAdapter;
import com.syrovio.paint.model.MainForumItem;
import com.syrovio.paint.model.SampleItem;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleActivity extends BaseActivity {

	ArrayList<MainForumItem> list = new ArrayList<MainForumItem>();
	private PullToRefreshListView listView;
	SampleItem sampleItem;
	private MainForumAdapter adapter;
	private TextView cicle_title;
	private ImageView circle_icon;
	private TextView cicle_desc;
	/**
	 * Intent extra key for the circle id, read here and passed on to SendArticleActivity.
	 */
	public static final String KEY_CIRCLE_QID = "key_circle_id";
	/**
	 * Sent as the "num" parameter, so each page asks for 10 posts.
	 */
	private static int PER_PAGE_SIZE = 10;
	/**
	 * Cursor for the next request: "0" for the first page, then whatever "cursor" the last posts
	 * reply returned.
	 */
	private String page = "0";
	/**
	 * Set when a load starts and cleared only by the posts request callbacks, never by the header
	 * request.
	 */
	private boolean isBusy = false;

	/**
	 * Stays empty unless the intent carries KEY_CIRCLE_QID. It is sent as circleId.
	 */
	private String id = "";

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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initData() {
		setTitleBar("圈子");
		if (getIntent().hasExtra(KEY_CIRCLE_QID)) {
			id = getIntent().getStringExtra(KEY_CIRCLE_QID);
		}

		showProcess();
		// The first load starts before the refresh listener is attached.
		pullData(true);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					page = "0";
					pullData(true);
				}

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Unlike pull-down this keeps page, so the request continues from the stored
				// cursor.
				pullData(false);
			}
		});

		// Sizes the title bar's right button to 25dp square and makes it open the post composer
		// for this circle with request code 0.
		RelativeLayout.LayoutParams layoutParamsR = (RelativeLayout.LayoutParams) getRightBtn().getLayoutParams();
		layoutParamsR.width = Misc.dip2px(25f, getApplicationContext());
		layoutParamsR.height = Misc.dip2px(25f, getApplicationContext());
		getRightBtn().setLayoutParams(layoutParamsR);
		getRightBtn().setBackgroundResource(R.drawable.d_studio_evaluation);
		getRightBtn().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(KEY_CIRCLE_QID, id);
				intent.setClass(CircleActivity.this, SendArticleActivity.class);
				startActivityForResult(intent, 0);
			}
		});
	}

	private void getViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		View headView = Misc.inflate(R.layout.circle_head, getApplicationContext());
		circle_icon = (ImageView) headView.findViewById(R.id.circle_icon);
		cicle_title = (TextView) headView.findViewById(R.id.cicle_title);
		cicle_desc = (TextView) headView.findViewById(R.id.cicle_desc);
		listView.getRefreshableView().addHeaderView(headView);
		adapter = new MainForumAdapter(CircleActivity.this, list);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(CircleActivity.this, ForumDetailActivity.class);
					// The code offsets position by 2, so position 2 maps to list index 0. A tap on
					// an earlier row gives a negative index; the resulting exception is caught and
					// printed.
					intent.putExtra("key_article_fav", list.get(position - 2).fav);
					intent.putExtra("key_article_reply", list.get(position - 2).reply);
					intent.putExtra("key_article_id", list.get(position - 2).id);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void pullData(final boolean isInit) {
		if (isBusy) {
			return;
		}
		// A pull-up while page is "0" counts as no more data: it shows a notice and closes the
		// refresh indicator without sending a request.
		if (!isInit && page.equals("0")) {
			Misc.alert("没有更多内容", getApplicationContext());
			listView.onRefreshComplete();
			return;
		}
		isBusy = true;


		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("cursor", page));
		params.add(new BasicNameValuePair("num", PER_PAGE_SIZE + ""));
		params.add(new BasicNameValuePair("circleId", id + ""));
		// Only an initial load also fetches the header. It uses the same params, updates the
		// header whenever its reply arrives, and fails silently.
		if (isInit) {
			Misc.post(Constants.CircleUrl, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject json = new JSONObject(t).getJSONObject("data");
						sampleItem = new SampleItem();
						sampleItem.title = json.getString("title");
						sampleItem.desc = json.getString("desc");
						initHeadView(sampleItem);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
		Misc.post(Constants.PostsUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					// The list is cleared only once a reply has parsed, so old posts stay visible
					// while a reload is pending.
					if (isInit) {
						list.clear();
					}
					JSONArray arr = json.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						list.add(new MainForumItem(arr.getJSONObject(i)));
					}
					// Example: a reply with 10 items and cursor "10" appends them and sets page to
					// "10", so a later pull-up sends cursor=10. On a parse error, any items
					// already added stay and page keeps its old value.
					page = json.getString("cursor");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after both a successful parse and a parse error, so the indicator, dialog
				// and busy flag are always reset.
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				dismissProcess();
				isBusy = false;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Misc.alert("网络错误", getApplicationContext());
				listView.onRefreshComplete();
				dismissProcess();
				isBusy = false;
			}
		});
	}

	private void initHeadView(SampleItem item) {
		if (item != null) {
			cicle_title.setText(item.title);
			cicle_desc.setText(item.desc);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 reloads. Any other result, including a cancelled composer, leaves
		// the list as it is.
		if (resultCode == 100) {
			// 刷新
			showProcess();
			// showProcess above runs even when a load is already under way; that load's callbacks
			// then dismiss the dialog.
			if (!isBusy) {
				page = "0";
				pullData(true);
			}
		}
	}
}
