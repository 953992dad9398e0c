/*
 * Shows the signed-in user's own questions as a list that pages through a server-side cursor. init
 * builds the adapter over the shared list, registers the pull listeners and starts the first load.
 * pullData posts cursor, page size and user id, and on success appends (or, for a reload,
 * replaces) the items and stores the cursor the server returns. Pull-down resets the cursor to "0"
 * for a fresh load, and pull-up continues from the stored cursor. isBusy lets only one request run
 * at a time, and both callbacks clear it.
 */
package com.syrovio.paint.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.adapter.MainQuestionAdapter;
import com.syrovio.paint.model.MainQuestionItem;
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

public class MyQuestionActivity extends BaseActivity {
	@Override
	protected int getContentId() {
		return R.layout.single_list;
	}

	/**
	 * Sent as the "num" parameter, so each request asks for up to 10 questions.
	 */
	private static int PER_PAGE_SIZE = 10;
	private PullToRefreshListView listView;
	private UserMode userMode = new UserMode();
	MainQuestionAdapter mainQuestionAdapter;
	ArrayList<MainQuestionItem> list = new ArrayList<MainQuestionItem>();
	/**
	 * "0" marks both the start of paging and, once returned by the server, the end, so pullData
	 * treats it as "no more" except on an initial load.
	 */
	private String cursor = "0";
	/**
	 * Set before a request is sent and cleared in both network callbacks, so pulls made while a
	 * request is running are dropped.
	 */
	private boolean isBusy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getViews();
		init();
	}

	private void init() {
		setTitleBar("我的提问");
		// With no signed-in user, uid keeps whatever default UserMode gives it.
		if (Constants.mUser != null) {
			userMode.id = Constants.mUser.getId();
		}

		mainQuestionAdapter = new MainQuestionAdapter(list, this);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(mainQuestionAdapter);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Checked here as well as in pullData so a pull-down during a load does not reset
				// the cursor under the request that is still running.
				if (!isBusy) {
					cursor = "0";
					pullData(true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullData(false);
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No action on item click
			}
		});
		// The progress indicator shown here is dismissed by either callback of the first pullData.
		showProcess();
		pullData(true);
	}

	private void pullData(final boolean isInit) {
		if (isBusy) {
			return;
		}

		// Example: the first load sends cursor=0; if the server answers with cursor "20", a
		// pull-up sends cursor=20; once it answers "0", the next pull-up takes the else branch
		// without any request.
		if (isInit || !cursor.equals("0")) {
			isBusy = true;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("cursor", cursor));
			params.add(new BasicNameValuePair("num", PER_PAGE_SIZE + ""));
			params.add(new BasicNameValuePair("uid", userMode.id));
			Misc.post(Constants.QuestionsUrl, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject json = new JSONObject(t);
						// Clearing happens only after a response arrives, so the old items stay
						// visible during a pull-down reload.
						if (isInit) {
							list.clear();
						}
						JSONArray arr = json.getJSONArray("data");
						for (int i = 0; i < arr.length(); i++) {
							list.add(new MainQuestionItem(arr.getJSONObject(i)));
						}
						cursor = json.getString("cursor");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs after the catch, so the list refreshes, the spinners stop and isBusy is
					// released even when the JSON is malformed.
					mainQuestionAdapter.notifyDataSetChanged();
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
		} else {
			// No request is made and isBusy is untouched; only the pull indicator is stopped.
			Misc.alert("没有更多内容", getApplicationContext());
			listView.onRefreshComplete();
		}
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
		// Records an analytics event each time the screen is paused.
		MobclickAgent.onEvent(getApplicationContext(), "myquestion");
	}
}
