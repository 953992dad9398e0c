/*
 * Lists forum posts of one circle with cursor paging: each response carries the cursor for the
 * next request, and "0" serves as both the starting cursor and the "no more posts" answer.
 * onCreate copies the logged-in user's id into userMode for the "uid" parameter, builds the views
 * and listeners, and then makes the first load. A pull down restarts from cursor "0" and a pull up
 * appends. The forward icon opens SendArticleActivity for the same circle, and a tapped post opens
 * ForumDetailActivity.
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
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.UnivForumAdapter;
import com.syrovio.paint.model.Forum;
import com.syrovio.paint.model.UserMode;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase.Mode;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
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
 * Forum list screen. Each title mode reads the posts of its own circle ("forumtitle" 1 or 2). Any
 * other "forumtitle" value keeps the default title and leaves url null.
 */
public class UnivForumActivity extends Activity {
	private TextView tvTitle;
	private ImageView imgBack, imgForward;
	private boolean isBusy = false;
	/**
	 * Sent as "num", the number of posts asked for per request.
	 */
	private static int PER_PAGE_SIZE = 10;
	/**
	 * Holds the server's next cursor. After a load it is "0" only when the server returned "0",
	 * which pullData takes to mean there is nothing further to load.
	 */
	private String cursor = "0";
	private PullToRefreshListView listView;
	UnivForumAdapter mainForumAdapter;

	ArrayList<Forum> list = new ArrayList<Forum>();
	/**
	 * Its id stays at the default when no user is logged in at creation time.
	 */
	private UserMode userMode = new UserMode();

	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_universityform);
		if (Constants.mUser != null) {
			userMode.id = Constants.mUser.getId();
		}

		getViews();
		setListener();
		pullData(true);
	}

	private void getViews() {
		View titleLayout = findViewById(R.id.include_universityform_title);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		if (getIntent().getIntExtra("forumtitle", 0) == 1) {
			tvTitle.setText("考题预测");
			url = Constants.PostsUrl + "?circleId=1";
		} else if (getIntent().getIntExtra("forumtitle", 0) == 2) {
			tvTitle.setText("考试交流");
			url = Constants.PostsUrl + "?circleId=2";
		}
		imgBack = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_forward);
		imgForward.setImageDrawable(getResources().getDrawable(
				R.drawable.b_school_quanzi_add));

		listView = (PullToRefreshListView) findViewById(R.id.lv_univform);
	}

	private void setListener() {
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(getApplicationContext(), SendArticleActivity.class);
				// Sends the forumtitle extra (1 or 2) as a string, which matches the circleId put
				// into url.
				in.putExtra("key_circle_id", String.valueOf(getIntent().getIntExtra("forumtitle", 0)));
				startActivity(in);
			}
		});
		mainForumAdapter = new UnivForumAdapter(this, list);
		listView.setAdapter(mainForumAdapter);

		listView.setMode(Mode.BOTH);

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					cursor = "0";
					pullData(true);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// No isBusy check here; pullData does it.
				pullData(false);
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(UnivForumActivity.this,
						ForumDetailActivity.class);
				// position - 1 skips the pull-to-refresh header row. The post's fav, reply and id
				// values go along as extras for the detail screen.
				intent.putExtra("key_article_fav", list.get(position - 1).fav);
				intent.putExtra("key_article_reply", list.get(position - 1).reply);
				intent.putExtra("key_article_id", list.get(position - 1).id);
				startActivity(intent);
			}
		});
	}

	/**
	 * isInit true replaces the list from the current cursor, which callers set to "0". False
	 * appends and is refused when cursor is "0". If a request is already running, neither branch
	 * runs, and the running request ends the pull animation.
	 */
	private void pullData(final boolean isInit) {
		// Example: the first load answers with cursor "0", so a later pull up shows the "no more"
		// alert and ends the pull without a request.
		if (!isBusy && !isInit && cursor.equals("0")) {
			Misc.alert("没有更多内容", getApplicationContext());
			listView.onRefreshComplete();
		} else if (!isBusy) {
			isBusy = true;

			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("cursor", cursor));
			params.add(new BasicNameValuePair("num", String.valueOf(PER_PAGE_SIZE)));
			params.add(new BasicNameValuePair("uid", userMode.id));
			Misc.post(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						// The body is parsed before the list is cleared, so a malformed body keeps
						// the old rows. A body without "data" clears them on an init load.
						JSONObject json = new JSONObject(t);
						if (isInit) {
							list.clear();
						}
						JSONArray arr = json.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							list.add(new Forum(arr.getJSONObject(i)));
						}
						// The cursor advances only after every row has parsed. On a JSON error it
						// keeps its old value, and the same page is asked for again.
						cursor = json.getString("cursor");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after a parse error too, so the list, the pull animation and isBusy are
					// always brought back to a steady state.
					mainForumAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
					isBusy = false;
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Misc.alert("网络错误", getApplicationContext());
					listView.onRefreshComplete();
					isBusy = false;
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
		MobclickAgent.onEvent(getApplicationContext(), "forum");
	}
}
