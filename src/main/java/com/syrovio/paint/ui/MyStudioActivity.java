/*
 * Shows the user's favourited studios in a list loaded page by page from the server, adding more
 * when the user pulls up. onCreate finds the views, binds the adapter to listStudio, requests the
 * first page and then attaches the listeners. pullData sends a GET with the session id, 10 rows
 * and pageNumber, reads the "data.studios" array through JsonParser.parserStudio and appends what
 * it returns. pageNumber goes up only when a page holds at least one studio. isBusy keeps requests
 * from overlapping and is reset on success, on a parse error and on failure.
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
import com.syrovio.paint.adapter.StudioLvAdapter;
import com.syrovio.paint.model.Studio;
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

public class MyStudioActivity extends Activity {
	private boolean isBusy = false;	
	private ArrayList<Studio> listStudio = new ArrayList<Studio>();
	private StudioLvAdapter adapterStudio;
	/**
	 * 1-based page number sent as "page"; it goes up only after a page returns at least one
	 * studio.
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
		setContentView(R.layout.activity_mystudio);
		findViews();
		setAdapter();
		pullData();
		setListener();
	}

	private void findViews() {
		// titlebar
		View titleLayout = this.findViewById(R.id.include_mystudio_title);

		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("收藏的画室");

		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.lv_mystudio);
		// Only pull-up is enabled, so the empty pull-down handler is never needed.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		pBarLoading = (ProgressBar) findViewById(R.id.pbar_mystudio);
	}

	private void setAdapter() {
		adapterStudio = new StudioLvAdapter(this, listStudio);
		listView.setAdapter(adapterStudio);
	}
	
	
	private void setListener(){
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MyStudioActivity.this.finish();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The list index is position - 1, so the tapped row's position is one ahead of
					// its index in listStudio; the catch swallows any exception here, such as an
					// out-of-range index.
					bundle.putSerializable("studioModel", listStudio.get(position - 1));
					intent.putExtras(bundle);
					// The studio detail screen gets the same "univfav" flag key that the school
					// list uses.
					intent.putExtra("univfav", true);
					intent.setClass(MyStudioActivity.this, StudioDetailActivity.class);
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
		// Example: with pageNumber 3, this asks for rows 21 to 30 of the favourites, counting 10
		// rows per page.
		params.put("page", pageNumber + "");
		finalHttp.get(Constants.RootUrl + "phone/getCStudio.do", params, new AjaxCallBack<String>() {

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					JSONObject jObject = new JSONObject(t.toString());
					// Expects {"data":{"studios":[...]}}; the array is passed on as text because
					// JsonParser.parserStudio parses a string.
					String dataArray = jObject.getJSONObject("data").getJSONArray("studios").toString();
					List<Studio> listCach = JsonParser.parserStudio(dataArray);
					// An empty result leaves pageNumber as is, so the next pull-up asks for the
					// same page again.
					if(!listCach.isEmpty()) {
						listStudio.addAll(listCach);
						pageNumber ++;
					}
					adapterStudio.notifyDataSetChanged();
					// Hides the first-load spinner; on later loads it is no longer shown.
					if(pBarLoading.isShown()) {
						pBarLoading.setVisibility(View.GONE);
					}
					isBusy = false;
				} catch (JSONException e) {
					e.printStackTrace();
					isBusy = false;
				}				
				// Reached on both the success and the parse-error paths, so the pull indicator is
				// always released.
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
		MobclickAgent.onEvent(getApplicationContext(), "mystudio");
	}
}
