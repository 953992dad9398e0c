/*
 * Shows the signed-in user's collected studios in a list that pages through the server by a string
 * cursor. pullData posts the cursor, the type "studios", the user id and a page size of 10 to
 * Constants.CollectRoomsUrl, then appends the parsed colleges. Pull-down resets the cursor to "0"
 * to reload from the start; pull-up asks for the next page. The isBusy flag lets one request run
 * at a time, and endRequest clears it after success or failure. Tapping a row opens
 * RoomDetailActivity with the studio id.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.adapter.SchoolAdapter;
import com.syrovio.paint.model.College;
import com.syrovio.paint.model.UserMode;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyCollectRoomActivity
 * @Description: 收藏的画室
 * 
 */
public class MyCollectRoomActivity extends BaseActivity {
	private static final int PER_PAGE_SIZE = 10;
	private PullToRefreshListView listView;
	SchoolAdapter adapter;
	ArrayList<College> list = new ArrayList<College>();
	/**
	 * Only its id is used, copied from Constants.mUser in init; with no logged-in user it is left
	 * as constructed.
	 */
	private UserMode userMode = new UserMode();
	private boolean isBusy = false;
	/**
	 * Cursor sent with each request. "0" means start from the first page. After a load it holds
	 * the cursor the server returned, so a returned "0" also stops further pull-ups.
	 */
	private String page="0";
	public static final String KEY_PROVINCE_ID = "key_province_id";
	public static final String KEY_PROVINCE_NAME = "key_province_name";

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
		setTitleBar("收藏的画室");
		if (Constants.mUser != null) {
			userMode.id = Constants.mUser.getId();
		}
		adapter = new SchoolAdapter(this, list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("key_room_id", list.get(position).getId());
				intent.setClass(MyCollectRoomActivity.this, RoomDetailActivity.class);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// isBusy is checked before the reset, so a request that is still running keeps the
				// cursor it depends on.
				if (!isBusy) {
					page="0";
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
				// Positions run one ahead of the list, so tapping position 1 opens list.get(0).
				intent.putExtra("key_room_id",
						list.get(position - 1).getId());
				intent.setClass(MyCollectRoomActivity.this, RoomDetailActivity.class);
				startActivity(intent);
			}
		});
		showProcess();
		pullData(true);
	}

	private void getViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
	}

	private void pullData(boolean isInit) {
		if (isBusy) {
			return;
		}

		// With the cursor at "0" there is no next page. For example, after a reply whose cursor is
		// "0", the next pull-up only shows the alert and closes the refresh indicator.
		if (!isInit && page.equals("0")) {
			Misc.alert("没有更多内容", getApplicationContext());
			listView.onRefreshComplete();
			return;
		}
		isBusy = true;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("cursor", page));
		params.add(new BasicNameValuePair("type", "studios"));
		params.add(new BasicNameValuePair("uid", userMode.id));
		params.add(new BasicNameValuePair("num", PER_PAGE_SIZE + ""));
		Misc.post(Constants.CollectRoomsUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject json = new JSONObject(t);
					// Tested against the cursor that was just sent, so a load from "0" replaces
					// the list while later pages append to it.
					if (page.equals("0")) {
						list.clear();
					}
					list.addAll(JsonParser.parserUniversity(json.getJSONArray("data").toString()));
					page = json.getString("cursor");
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a parse error, so the indicator, progress dialog and busy
				// flag are released in both cases.
				endRequest();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				endRequest();
			}
		});
	}

	/**
	 * Shared ending for both callbacks. It stops the pull indicator, hides the progress dialog
	 * shown in init and frees isBusy for the next pull.
	 */
	private void endRequest() {
		listView.onRefreshComplete();
		dismissProcess();
		isBusy = false;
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
	}

}
