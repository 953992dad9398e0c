/*
 * Lists the colleges of one province, given by name and id in the launching intent, and opens a
 * college's detail page on tap. init sets the title and locationId, binds the adapter over list,
 * and calls pullData(true). pullData posts locationId to the school endpoint and appends the
 * parsed collegeList to list. endRequest stops the refresh indicator and the progress dialog and
 * clears the busy flag after both success and failure.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.adapter.SchoolAdapter;
import com.syrovio.paint.model.College;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FirmProvinceSchoolActivity extends BaseActivity {
	/**
	 * Intent extra keys; the name and the id are used only when both are present.
	 */
	public static final String KEY_PROVINCE_NAME = "key_province_name";
	public static final String KEY_PROVINCE_ID = "key_province_id";
	private PullToRefreshListView listView;
	SchoolAdapter adapter;
	ArrayList<College> list = new ArrayList<College>();
	/**
	 * Stays empty when either extra is missing, and the empty id is still posted.
	 */
	String locationId = "";
	private boolean isBusy = false;
	/**
	 * A pull that is not the first sends nothing while page is "0" and shows a no-more-content
	 * message instead; the shown code never changes page.
	 */
	private String page = "0";
	private static final int PER_PAGE_SIZE = 10;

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
		// The progress dialog shown here is dismissed in endRequest once the first load ends.
		showProcess();
		Intent intent = getIntent();
		if (intent.hasExtra(KEY_PROVINCE_NAME)
				&& intent.hasExtra(KEY_PROVINCE_ID)) {
			setTitleBar(intent.getStringExtra(KEY_PROVINCE_NAME));
			locationId = intent.getStringExtra(KEY_PROVINCE_ID);
		}
		adapter = new SchoolAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// Subtracts one for the list's header row and passes the College object itself as
				// the univModel extra.
				intent.putExtra("univModel", list.get(position - 1));
				intent.setClass(FirmProvinceSchoolActivity.this,
						UnivDetailActivity.class);
				startActivity(intent);
			}
		});

		pullData(true);
	}

	private void getViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
	}

	private void pullData(final boolean isBegin) {
		// While busy the call returns at once and does not stop the refresh indicator.
		if (!isBusy) {
			if (!isBegin && page.equals("0")) {
				Misc.alert("没有更多内容", getApplicationContext());
				listView.onRefreshComplete();
			} else {
				// Set here and cleared when the answer or the failure arrives.
				isBusy = true;
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("locationId", locationId));
				Misc.post(Constants.SchoolUrl, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							// A parse error leaves list unchanged but still reaches endRequest
							// below.
							list.addAll(JsonParser.parserUniversity(new JSONObject(t).getJSONObject("data").getJSONArray("collegeList").toString()));
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						endRequest();
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						endRequest();
					}
				});
			}
		}
	}

	private void endRequest() {
		listView.onRefreshComplete();
		dismissProcess();
		isBusy = false;
	}
}
