/*
 * Searches exams by a typed keyword and shows the results in a list that loads further pages when
 * the user pulls up at its end. Tapping search resets the page and the list, and then getDatas
 * posts the keyword, the page number and a row count to the exam endpoint. Each answer appends the
 * parsed items, advances the page and clears the busy flag. Tapping a result opens a web view on
 * that exam's detail URL. A request counter ties each answer to the request that sent it, so only
 * the newest request changes the list.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.UnivFormAdapter;
import com.syrovio.paint.model.UniversityForm;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.ProcessLoading;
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

/* 考题搜索页 */
public class ExamSearchActivity extends Activity {
	private EditText etTitle;
	private TextView tvSearch;
	private ImageView imgBack;
	private PullToRefreshListView listView;
	private UnivFormAdapter adapter;
	private ArrayList<UniversityForm> list = new ArrayList<UniversityForm>();
	/**
	 * Set while a request is outstanding; a pull-up and getDatas do nothing while it is set.
	 */
	private boolean isBusy = false;
	/**
	 * Picks where a page of results goes: at the front when true, at the end when false; the shown
	 * code only ever sets it to false.
	 */
	private boolean pullFromTop = false;
	private String key;
	/**
	 * Next page to ask for, starting at 1; it advances only when a page brings at least one item,
	 * so an empty page is asked for again on the next pull.
	 */
	private int pageNumber = 1;
	// Number of the latest request; answers to earlier ones are ignored.
	private int requestCount = 0;
	private ProcessLoading processLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchexam);
		getViews();
		setAdapter();
		setListener();
	}

	private void setAdapter() {
		adapter = new UnivFormAdapter(this, list);
		listView.setAdapter(adapter);

	}

	private void getViews() {
		processLoading = new ProcessLoading(this);
		View view = findViewById(R.id.include_searchexam_title);
		imgBack = (ImageView) view.findViewById(R.id.img_title_back);
		etTitle = (EditText) view.findViewById(R.id.et_title);
		etTitle.setHint(" 请输入考题名称");
		tvSearch = (TextView) view.findViewById(R.id.tv_title_search);
		listView = (PullToRefreshListView) findViewById(R.id.lv_searchexam);
		// Only a pull-up at the end of the list triggers loading, which fetches the next page; the
		// pull-down handler is empty.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	// 设置监听事件
	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ExamSearchActivity.this.finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				Intent intent = new Intent();
				// The list view has a pull-to-refresh header row at position 0, so item positions
				// are offset by one; position - 1 maps back to the index in list.
				intent.putExtra("webview_url", Constants.UnivExamDetailUrl
						+ "?examId=" + list.get(position - 1).getId());
				intent.putExtra("webview_name", list.get(position - 1).getTitle());
				intent.setClass(ExamSearchActivity.this, WebViewActivity.class);
				startActivity(intent);

			}

		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullFromTop = false;
				if (!isBusy)
					getDatas();

			}
		});

		tvSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				key = etTitle.getText().toString();
				// An empty keyword only shows a toast and sends nothing; a keyword made only of
				// spaces is not empty and is sent.
				if (key.equals("")) {
					Toast.makeText(getApplicationContext(), "搜索内容不能为空", Toast.LENGTH_SHORT)
							.show();
				} else {
					// 隐藏软键盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// A new search restarts from page 1 with an empty list and supersedes a request
					// still running, so results of an earlier keyword are not mixed in.
					pageNumber = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					processLoading.show();
					// Clearing the flag lets getDatas send even while an earlier search is still
					// running; that request's answer is then dropped by the request number check.
					isBusy = false;
					getDatas();
				}
			}
		});
	}

	private void getDatas() {
		if (!isBusy) {
			isBusy = true;
			// Each send takes the next number and keeps it in request, so its callbacks can tell
			// whether a newer send has replaced it.
			final int request = ++requestCount;
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("page", pageNumber + "");
			// The page size is fixed at 10 rows.
			params.put("rows", "10");
			params.put("ename", key);
			fh.post(Constants.UnivExamUrl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					// An answer to a replaced request returns here without touching the list, the
					// spinner or isBusy, which now belong to the newer request.
					if (request != requestCount) {
						return;
					}
					try {
						JSONObject o = new JSONObject(t.toString());
						JSONObject object = o.getJSONObject("data");
						// The answer must be an object whose data object holds a list array; a
						// missing key throws JSONException and leaves the list and the page
						// unchanged.
						List<UniversityForm> listCach = JsonParser.parserUnivForm(object.getJSONArray("list").toString());
						// For example, if page 1 returns 10 items, they are appended and
						// pageNumber becomes 2, so the next pull-up asks for page 2.
						if (!listCach.isEmpty()) {
							if (pullFromTop) {
								list.addAll(0, listCach);
							} else {
								list.addAll(listCach);
							}
							pageNumber++;
						}
						adapter.notifyDataSetChanged();
						isBusy = false;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Done again outside the try so a JSON parse error does not leave the page
					// stuck as busy or the pull-to-refresh spinner running.
					listView.onRefreshComplete();
					isBusy = false;
					if (processLoading.isShowing()) {
						processLoading.dismiss();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (request != requestCount) {
						return;
					}
					listView.onRefreshComplete();
					isBusy = false;
					if (processLoading.isShowing()) {
						processLoading.dismiss();
					}
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts Umeng session tracking for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Also records an "examsearch" analytics event each time the screen pauses.
		MobclickAgent.onEvent(getApplicationContext(), "examsearch");
	}
}
