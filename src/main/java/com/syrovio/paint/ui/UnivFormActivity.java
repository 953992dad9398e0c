/*
 * Shows a paged list of university items of one of three kinds, chosen by the "univerForm" intent
 * extra, and opens a tapped item in WebViewActivity. findViews reads that extra into type and
 * picks the title, the list url and the detail url prefix, so it must run before the first load in
 * onCreate. Kind 1 loads through pullPlaceData and the other kinds through pullFormData; both
 * share pageNum, isFromTop, isBusy and listForm. Pulling down reloads page 1 and replaces the
 * rows, and pulling up appends the next page.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.UnivFormAdapter;
import com.syrovio.paint.model.UniversityForm;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase.Mode;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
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
 * Activity that loads the list ten rows at a time and hands item details to a web view.
 */
public class UnivFormActivity extends Activity {

	private TextView tvTitle;
	private ImageView imgBack,imgForward;
	private PullToRefreshListView lvForm;
	private ProgressBar pBar;
	
	private UnivFormAdapter adapterForm;
	/**
	 * Owned by this activity and shared with adapterForm, so every change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<UniversityForm> listForm = new ArrayList<UniversityForm>();
	/**
	 * True while a request is running; both loaders and both pull handlers check it so only one
	 * request runs at a time.
	 */
	private boolean isBusy = false;

	/**
	 * urlDetail ends with the query key, so the tapped item's id is appended directly, for example
	 * prefix + "?examId=" + id.
	 */
	private String url = "",urlDetail = "";
	/**
	 * pageNum is the next page to request. It starts at 1 and goes up by one only after a
	 * non-empty page arrives.
	 */
	private int pageNum = 1,type;
	/**
	 * Chooses replace (true) or append (false) when the response arrives.
	 */
	private boolean isFromTop = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_universityform);
		findViews();
		setAdapter();
		if (type == 1) {
			pullPlaceData();
		} else {
			pullFormData();
		}
		setListener();
	}
	
	private void findViews() {
		View titleLayout = findViewById(R.id.include_universityform_title);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		// Hidden by default; only kind 2 shows it, as a search button.
		imgForward.setVisibility(View.GONE);
		lvForm = (PullToRefreshListView) findViewById(R.id.lv_univform);
		lvForm.setMode(Mode.BOTH);
		pBar = (ProgressBar) findViewById(R.id.pbar_univform);
		
		// 0 when the extra is missing, which matches no case and leaves both urls empty.
		type = getIntent().getIntExtra("univerForm", 0);
		switch (type) {
		case 1:
			tvTitle.setText("考点查询");
			url = Constants.UnivEAdressUrl;
			urlDetail = Constants.UnivEAdressDetailUrl + "?beanid=";
			break;
		case 2:
			tvTitle.setText("考题库");
			url = Constants.UnivExamUrl;
			urlDetail = Constants.UnivExamDetailUrl + "?examId=";
			imgForward.setVisibility(View.VISIBLE);
			imgForward.setImageResource(R.drawable.d_school_find);
			// The cast needs the title layout to place this icon inside a RelativeLayout. The 56
			// and 40 values are raw pixels, not dp.
			LayoutParams layoutParams = (LayoutParams) imgForward.getLayoutParams();
			layoutParams.width = 56;
			layoutParams.height = 40;
			imgForward.setLayoutParams(layoutParams);
			imgForward.setPadding(0, 0, 0, 0);
			imgForward.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent();
					in.setClass(getApplicationContext(), ExamSearchActivity.class);
					startActivity(in);
				}
			});
			break;
		case 3:
			tvTitle.setText("专业介绍");
			url = Constants.UnivMajorUrl;
			urlDetail = Constants.UnivMajorDetailUrl + "?majorId=";
			break;
		}	
	}
	
	private void setAdapter() {
		// The adapter holds listForm itself, so the loaders change the rows in place instead of
		// replacing the list.
		adapterForm = new UnivFormAdapter(getApplicationContext(), listForm);
		lvForm.setAdapter(adapterForm);
	}

	private void setListener() {
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Pull down resets to page 1 and replaces the list, while pull up fetches pageNum and
		// appends. isFromTop is set only when a load starts, so a running request's result is
		// applied in the direction of the pull that sent it.
		lvForm.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					isFromTop = true;
					// Page 1 is requested again; on success pageNum becomes 2, so the next pull up
					// asks for page 2.
					pageNum = 1;
					if (type == 1) {
						pullPlaceData();
					} else {
						pullFormData();
					}
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					// pageNum is not touched here, because it already points past the last page
					// loaded.
					isFromTop = false;
					if (type == 1) {
						pullPlaceData();
					} else {
						pullFormData();
					}
				}
			}
		});
		
		lvForm.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position counts the pull-to-refresh header row, so one is subtracted to
				// index listForm.
				intent.putExtra("webview_url", urlDetail + listForm.get(position - 1).getId());
				intent.putExtra("webview_name", listForm.get(position - 1).getTitle());
				intent.setClass(UnivFormActivity.this, WebViewActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Loads one page for kind 1, using the pageSize/pageNumber query and reading the "rows" array
	 * of the response.
	 */
	private void pullPlaceData() {
		if (!isBusy) {
			isBusy = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("pageSize", "10");
			params.put("pageNumber", String.valueOf(pageNum));
			finalHttp.get(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						List<UniversityForm> listCach = JsonParser.parserUnivForm(new JSONObject(t).getJSONArray("rows").toString());
						// An empty page changes nothing, even on a pull down, and pageNum stays
						// put. A later pull up asks for the same page again.
						if (!listCach.isEmpty()) {
							if (isFromTop) {
								listForm.clear();
								listForm.addAll(0, listCach);
							} else {
								listForm.addAll(listCach);
							}
							// Example: pages 1 and 2 are loaded and pageNum is 3. A pull down
							// reloads page 1 and sets pageNum back to 2.
							pageNum++;
						}
						adapterForm.notifyDataSetChanged();
						// isBusy is cleared in the catch as well, so a malformed body does not
						// block later pulls.
						isBusy = false;
					} catch (JSONException e) {
						isBusy = false;
						e.printStackTrace();
					}
					// The progress bar covers only the first load. Hiding it and ending the pull
					// animation happen after a success, a parse error or a failure alike.
					if (pBar.isShown())
						pBar.setVisibility(View.GONE);
					lvForm.onRefreshComplete();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					isBusy = false;
					if (pBar.isShown())
						pBar.setVisibility(View.GONE);
					lvForm.onRefreshComplete();
				}
			});
		}
	}
	
	/**
	 * Same flow as pullPlaceData for kinds 2 and 3, but it sends page/rows and reads the rows from
	 * data.list.
	 */
	private void pullFormData() {
		if (!isBusy) {
			isBusy = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("page", String.valueOf(pageNum));
			params.put("rows", "10");
			finalHttp.get(url, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						List<UniversityForm> listCach = JsonParser.parserUnivForm(new JSONObject(t).getJSONObject("data").getJSONArray("list").toString());
						if (!listCach.isEmpty()) {
							if (isFromTop) {
								listForm.clear();
								listForm.addAll(0, listCach);
							} else {
								listForm.addAll(listCach);
							}
							pageNum++;
						}
						adapterForm.notifyDataSetChanged();
						isBusy = false;
					} catch (JSONException e) {
						isBusy = false;
						e.printStackTrace();
					}
					if (pBar.isShown())
						pBar.setVisibility(View.GONE);
					lvForm.onRefreshComplete();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					isBusy = false;
					if (pBar.isShown())
						pBar.setVisibility(View.GONE);
					lvForm.onRefreshComplete();
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below to time this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Records a "univform" event each time the screen leaves the foreground.
		MobclickAgent.onEvent(getApplicationContext(), "univform");
	}
}
