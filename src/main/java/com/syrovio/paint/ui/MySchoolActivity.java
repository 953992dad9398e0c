/*
 * Shows the user's favourited schools in a list loaded page by page from the server, adding more
 * when the user pulls up. onCreate finds the views, attaches the adapter to listSchool, fetches
 * the first page and then registers the listeners. pullData sends a GET with the session id, a
 * fixed page size of 10 and pageNumber, parses the "data.schools" array and appends the result.
 * pageNumber advances only when a page brings items. isBusy blocks overlapping requests and is
 * cleared on success, on a parse error and on failure. Tapping a row opens the school's detail
 * screen with the chosen College attached.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.SchoolAdapter;
import com.syrovio.paint.model.College;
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

public class MySchoolActivity extends Activity {
	private boolean isBusy = false;	
	private ArrayList<College> listSchool = new ArrayList<College>();
	private SchoolAdapter adapterSchool;
	/**
	 * 1-based page index sent as "page"; it moves past a page only once that page has returned at
	 * least one school.
	 */
	private int pageNumber = 1;

	private ImageView imgBack;
	private ImageView imgForward;
	private TextView tvTitle;

	private PullToRefreshListView listView;
	private ProgressBar pBarLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myschool);
		findViews();
		setAdapter();
		pullData();
		setListener();
	}

	private void findViews() {
		// titlebar
		View titleLayout = this.findViewById(R.id.include_myschool_title);

		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("收藏的学校");

		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.lv_myschool);
		// Pull-up is the only pull direction enabled, which is why onPullDownToRefresh can stay
		// empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		pBarLoading = (ProgressBar) findViewById(R.id.pbar_myschool);
	}

	private void setAdapter() {
		adapterSchool = new SchoolAdapter(this, listSchool);
		listView.setAdapter(adapterSchool);
	}

	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MySchoolActivity.this.finish();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The list index is position - 1, so the tapped row's position is one ahead of
					// its index in listSchool; the catch absorbs any exception here, including an
					// out-of-range index.
					bundle.putSerializable("univModel", listSchool.get(position - 1));
					intent.putExtras(bundle);
					// Tells the detail screen that it was opened from the favourites list.
					intent.putExtra("univfav", true);
					intent.setClass(MySchoolActivity.this, UnivDetailActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {	
			}			

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {				
				pullData();		
			}
		});			
	}

	private void pullData() {
		if (isBusy) {
			return;
		}
		isBusy = true;

		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sessionid", Constants.mSession);
		params.put("rows", "10");
		// Example: the first call sends page=1 and rows=10; if 10 schools come back, pageNumber
		// becomes 2 for the next pull-up.
		params.put("page", pageNumber + "");
		finalHttp.get(Constants.RootUrl + "phone/getCSchool.do", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// Logs the raw response at error level on every success.
				Log.e("getSchoolDatas", t);
				try {
					JSONObject jObject = new JSONObject(t.toString());
					// Expects a body shaped as {"data":{"schools":[...]}}; the array is turned
					// back into text because JsonParser.parserUniversity takes a string.
					String dataArray = jObject.getJSONObject("data").getJSONArray("schools").toString();
					List<College> listCach = JsonParser.parserUniversity(dataArray);
					// An empty page adds nothing and leaves pageNumber unchanged, so later
					// pull-ups ask for the same page again.
					if(!listCach.isEmpty()) {
						Log.e("listSchoolDatas", listCach.toString());
						listSchool.addAll(listCach);
						pageNumber ++;
					}
					adapterSchool.notifyDataSetChanged();
					// Hides the spinner used for the first load; later loads find it already gone.
					if(pBarLoading.isShown()) {
						pBarLoading.setVisibility(View.GONE);
					}
					// Cleared on success and, below, on a parse error, so a bad answer does not
					// block later pull-ups.
					isBusy = false;
				} catch (JSONException e) {
					e.printStackTrace();
					isBusy = false;
				}				
				// Runs after both the success and the parse-error paths so the pull indicator
				// always stops.
				listView.onRefreshComplete();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				if(pBarLoading.isShown()) {
					pBarLoading.setVisibility(View.GONE);
				}
				isBusy = false;
				listView.onRefreshComplete();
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
		// Records an analytics event each time the screen is paused.
		MobclickAgent.onEvent(getApplicationContext(), "myschool");
	}
}
