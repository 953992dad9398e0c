/*
 * Lists the news articles the user has collected, paged by a server cursor with 10 items per
 * request. pullData posts the cursor, page size and user id to Constants.PostsUrl, wraps each
 * element of "data" in a MainForumItem and stores the returned cursor for the next pull-up. A
 * pull-down resets the cursor to "0" and replaces the list; a pull-up appends to it. The isBusy
 * flag keeps a single request in flight. Tapping an item opens ForumDetailActivity with its fav,
 * reply and id fields.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.adapter.MainForumAdapter;
import com.syrovio.paint.model.MainForumItem;
import com.syrovio.paint.model.UserMode;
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

/**
 * @ClassName: MyForumActivity
 * @Description: 已收藏的资讯
 * 
 */
public class MyForumActivity extends BaseActivity {
	private static int PER_PAGE_SIZE = 10;
	private PullToRefreshListView listView;
	MainForumAdapter mainForumAdapter;
	ArrayList<MainForumItem> list = new ArrayList<MainForumItem>();
	private UserMode userMode = new UserMode();
	private boolean isBusy = false;
	/**
	 * "0" starts from the first page. After each load it holds the server's cursor, and a returned
	 * "0" makes the next pull-up stop with the no-more-content alert.
	 */
	private String cursor = "0";

	@Override
	protected int getContentId() {
		return R.layout.single_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getViews();
		init();
	}

	private void init() {
		setTitleBar("收藏的资讯");
		if (Constants.mUser != null) {
			userMode.id = Constants.mUser.getId();
		}
		mainForumAdapter = new MainForumAdapter(this, list);
		listView.setAdapter(mainForumAdapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// isBusy is tested before the cursor is reset, so a running request's paging is
				// left intact.
				if (!isBusy) {
					cursor = "0";
					pullData(true);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullData(false);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(MyForumActivity.this, ForumDetailActivity.class);
				// Positions run one ahead of the list, so tapping position 1 sends the fields of
				// list.get(0).
				intent.putExtra("key_article_fav",
						list.get(position - 1).fav);
				intent.putExtra("key_article_reply",
						list.get(position - 1).reply);
				intent.putExtra("key_article_id",
						list.get(position - 1).id);
				startActivity(intent);
			}
		});
		showProcess();
		pullData(true);
	}

	private void pullData(final boolean isInit) {
		if (isBusy) {
			return;
		}

		// A pull-up while the cursor is "0" is refused here; it closes the indicator and sends no
		// request.
		if (!isInit && cursor.equals("0")) {
			Misc.alert("没有更多内容", getApplicationContext());
			listView.onRefreshComplete();
			return;
		}
		isBusy = true;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("cursor", cursor));
		params.add(new BasicNameValuePair("num", PER_PAGE_SIZE + ""));
		params.add(new BasicNameValuePair("uid", userMode.id));
		Misc.post(Constants.PostsUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					// Clearing depends on the isInit argument, captured as final for this
					// callback, so only an initial load or a pull-down replaces the items.
					if (isInit) {
						list.clear();
					}
					JSONArray arr = json.getJSONArray("data");
					for (int i = 0; i < arr.length(); i++) {
						list.add(new MainForumItem(arr.getJSONObject(i)));
					}
					cursor = json.getString("cursor");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs outside the try, so the adapter, indicator, progress dialog and busy flag
				// are reset even when the JSON fails to parse. Items added before the error stay
				// in the list.
				mainForumAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();
				dismissProcess();
				isBusy = false;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Unlike a parse error, a request failure is shown to the user, and the list and
				// cursor are left unchanged.
				Misc.alert("网络错误", getApplicationContext());
				listView.onRefreshComplete();
				dismissProcess();
				isBusy = false;
			}
		});
	}

	private void getViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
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
		// Each pause of this screen also records a "myforum" analytics event.
		MobclickAgent.onEvent(getApplicationContext(), "myforum");
	}

}
