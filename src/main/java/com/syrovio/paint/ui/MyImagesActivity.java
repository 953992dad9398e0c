/*
 * Shows the pictures the user has collected in a grid that loads more on pull-up. getMyImgs posts
 * Constants.mSession, a page size of 15 and a 1-based page number to the getCFile.do path under
 * Constants.RootUrl. It parses data.images into Photo objects and appends them. Only pull-from-end
 * is enabled, so the grid is extended but never reloaded, and isBusy keeps one request at a time.
 * Tapping a picture opens ViewImgActivity with the whole list and the tapped index.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.GalleryAdapter;
import com.syrovio.paint.model.Photo;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MyImagesActivity
 * @Description: 我收藏的图片
 * 
 */
public class MyImagesActivity extends Activity {
	private GalleryAdapter adapter;
	private ArrayList<Photo> list = new ArrayList<Photo>();
	/**
	 * Next page to request. It starts at 1 and moves on only after a response parses, so a failed
	 * page is requested again on the next pull-up.
	 */
	private int pageNum = 1;
	private boolean isBusy = false;
	private TextView tvTitle;
	private ImageView imgBack,imgForward;
	private GridView gridview;
	private PullToRefreshGridView pullGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myimg);
		findViews();
		setAdapter();
		setListener();
		getMyImgs();
	}

	private void findViews() {
		View titleLayout=findViewById(R.id.include_myimg);
		tvTitle=(TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("收藏的图片");
		imgBack=(ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward=(ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);
		pullGridView=(PullToRefreshGridView) findViewById(R.id.gv_myimg);
		// The adapter and the item click listener are set on this inner GridView, so click
		// positions index the list directly with no offset.
		gridview = pullGridView.getRefreshableView();
		// Only pulling from the end triggers a load; the pull-down callback below is empty.
		pullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}

	private void setAdapter() {
		adapter = new GalleryAdapter(this, list, 0);
		gridview.setAdapter(adapter);
		pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<GridView> refreshView) {
				getMyImgs();	
			}
		});
	}
	
	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 每张图片的点击事件
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent in = new Intent();
				in.setClass(getApplicationContext(), ViewImgActivity.class);
				in.putExtra("gallery", list);
				// Sends the full loaded list together with the tapped index, not a single photo.
				in.putExtra("imgPosition", position);
				startActivity(in);
			}
		});

	}

	private void getMyImgs() {
		if (isBusy) {
			return;
		}
		
		isBusy = true;
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("sessionid", Constants.mSession);
		params.put("rows", "15");		
		params.put("page", pageNum+"");
		finalHttp.post(Constants.RootUrl+"phone/getCFile.do", params, new AjaxCallBack<Object>(){

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					// Reads the response's "data" object, then its "images" array, which is turned
					// back into a string for the parser.
					List<Photo> listCach=JsonParser.parserPhotos(new JSONObject(t.toString()).getJSONObject("data").getJSONArray("images").toString());
					list.addAll(listCach);
					adapter.notifyDataSetChanged();
					pageNum++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Also reached after a parse error, so the busy flag is released and the next
				// pull-up can retry the same page.
				pullGridView.onRefreshComplete();
				isBusy = false;
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				pullGridView.onRefreshComplete();
				isBusy = false;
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
		// Each pause of this screen also records a "myimgs" analytics event.
		MobclickAgent.onEvent(getApplicationContext(), "myimgs");
	}

}
