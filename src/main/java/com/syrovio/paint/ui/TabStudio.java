/*
 * Fragment for a studio tab with three parts: an ad gallery that scrolls by itself, a grid of
 * studios loaded ten per page from a server, and a hidden province panel opened from the title.
 * Setup runs only once. It finds the views, binds adapters to the lists listAds, listSchool and
 * listProvince, sets the listeners, then requests the first studio page and the ads. Network
 * callbacks add to those same lists and then call notifyDataSetChanged on the matching adapter, so
 * each list must stay the same object for the fragment's life. The isBusy flag lets only one
 * studio page request run at a time, and a Handler-posted Runnable moves the gallery along once
 * ads arrive.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.GridViewProvinceAdapter;
import com.syrovio.paint.adapter.StudioGvAdapter;
import com.syrovio.paint.adapter.UnivAdsAdapter;
import com.syrovio.paint.model.AdMode;
import com.syrovio.paint.model.Province;
import com.syrovio.paint.model.Studio;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.MyGallery;
import com.syrovio.paint.view.MyGridView;
import com.syrovio.paint.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TabStudio extends Fragment{
	
	/**
	 * Kept across view recreations, so onCreateView hands back the same inflated tree each time.
	 */
	private View rootView;
	
	private TextView tvTitle;
	private ImageView imgRightSearch;
	private MyScrollView myScrollView;
	private LinearLayout layoutProvince;
	private MyGallery mGallery;
	private MyGridView gvStudio;
	private GridView gvProvince;
	private TextView tvLoading;
	
	private List<Province> listProvince;
	private UnivAdsAdapter adapterAds;
	private StudioGvAdapter adapterSchool;
	/**
	 * Set false after the first onActivityCreated. When the fragment's view is shown again,
	 * findViews, the adapters, the listeners and the first requests are not repeated.
	 */
	private boolean isFirst = true;
	private ArrayList<AdMode> listAds = new ArrayList<AdMode>();
	private ArrayList<Studio> listSchool = new ArrayList<Studio>();
	/**
	 * True while a studio page request is in flight. Both getSchoolDatas and the load-more label
	 * check it, and both callbacks clear it, so at most one page request runs at once.
	 */
	private boolean isBusy = false;
	
	private String cursor = "";
	/**
	 * Next page to request, counting from 1. It only rises after a page that returned at least one
	 * studio, so an empty page is asked for again on the next load.
	 */
	private int pageNumber = 1;
	/**
	 * Counts runs of runnable; the runnable stops posting itself once this passes 50.
	 */
	private int recLen = 0;
	private int position;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating only once keeps the views found by findViews valid when the fragment's view is
		// created again.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.fragment_studio, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(isFirst){
			findViews();
			setAdapter();
			setListener();
			getSchoolDatas();
			getAdsData();
			isFirst = false;
		}
	}

	
	private void findViews(){
		View titleLayout = getView().findViewById(R.id.include_fragment_studio_title);
		tvTitle = (TextView)titleLayout.findViewById(R.id.view_title);
		tvTitle.setText("画室精选");
		Drawable drawable= getResources().getDrawable(R.drawable.d_school_pulldown);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		tvTitle.setCompoundDrawables(null, null, drawable, null);
		imgRightSearch = (ImageView)titleLayout.findViewById(R.id.right_btn);
		imgRightSearch.setBackgroundResource(R.drawable.d_school_find);
		// Copying the height into the width makes the search button square at whatever height the
		// layout gives it.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imgRightSearch.getLayoutParams();
		params.width = params.height;
		imgRightSearch.setLayoutParams(params);
		
		myScrollView = (MyScrollView)getView().findViewById(R.id.sv_studio);
		mGallery = (MyGallery)getView().findViewById(R.id.gallery_studio);
		RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)mGallery.getLayoutParams();
		mParams.width = Constants.screenWidth;
		// The gallery height is 29/64 of the screen width. Multiplying before dividing loses less
		// to integer division: for a 1080 px wide screen, 1080*29/64 = 31320/64 = 489.
		mParams.height = Constants.screenWidth * 29/64;
		mGallery.setLayoutParams(mParams);
		
		gvStudio = (MyGridView)getView().findViewById(R.id.gv_tab4_studio);
		gvStudio.setSelector(new ColorDrawable(Color.TRANSPARENT));
		layoutProvince = (LinearLayout)getView().findViewById(R.id.layout_tab2_province);
		tvLoading = (TextView)getView().findViewById(R.id.tv_tabuniv_load);
		gvProvince = (GridView)getView().findViewById(R.id.gv_tab2_province);
		gvProvince.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	private void setAdapter(){
		
		listProvince = new ArrayList<Province>();
		// getProvince fills listProvince before the adapter wraps it, and the province click
		// handler indexes the same list.
		getProvince();
		gvProvince.setAdapter(new GridViewProvinceAdapter(getActivity(), listProvince));
		
		adapterAds = new UnivAdsAdapter(getActivity(), listAds);
		mGallery.setAdapter(adapterAds);
		
		adapterSchool = new StudioGvAdapter(getActivity(), listSchool);
		gvStudio.setAdapter(adapterSchool);
		
	}
	
	private void setListener(){
		
		// Tapping the title toggles the province panel between GONE and VISIBLE. Any other
		// visibility, such as INVISIBLE, is left as it is.
		tvTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layoutProvince.getVisibility() == View.GONE){
					layoutProvince.setVisibility(View.VISIBLE);
				}else if (layoutProvince.getVisibility() == View.VISIBLE) {
					layoutProvince.setVisibility(View.GONE);
				}
			}
		});
		
		// Tapping the panel's own background hides it again.
		layoutProvince.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutProvince.setVisibility(View.GONE);
			}
		});
		
		imgRightSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), StudioSearchActivity.class);
				startActivity(intent);
			}
		});
		
		// The loading label also works as the load-more button. A tap while a request is running
		// is ignored.
		tvLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isBusy){
					getSchoolDatas();
				}
			}
		});
		
		getView().findViewById(R.id.rlayout_tab4_news).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(getActivity(), StudioNewsActivity.class);
				getActivity().startActivity(in);
			}
		});
		
		// Same toggle as the title tap, reached from a second row.
		getView().findViewById(R.id.rlayout_tab4_province).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layoutProvince.getVisibility() == View.GONE){
					layoutProvince.setVisibility(View.VISIBLE);
				}else if (layoutProvince.getVisibility() == View.VISIBLE) {
					layoutProvince.setVisibility(View.GONE);
				}
				
			}
		});
		
		gvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				layoutProvince.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.setClass(getActivity(), StudioListActivity.class);
				// position indexes listProvince, whose order getProvince fixes, and that entry's
				// code is passed on as provinceCode.
				intent.putExtra("provinceCode", listProvince.get(position).getCode());
				getActivity().startActivity(intent);
			}
		});
		
		gvStudio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
					try {
					Intent intent = new Intent();
					// The tapped Studio from listSchool is handed over whole as a Serializable
					// extra.
					intent.setClass(getActivity(), StudioDetailActivity.class);
					Bundle bundle = new Bundle();
					// Any exception is caught so a bad item does not crash the tab.
					bundle.putSerializable("studioModel", listSchool.get(position));
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		myScrollView.setOnOverScrollPullLintener(new MyScrollView.OnOverScrollPullListener() {
				@Override
				public void onOverScrollPullListener(boolean isBottom) {
					if(isBottom){
						myScrollView.getScrollY();
					}
				}
			});
		
		mGallery.setHorizontalFadingEdgeEnabled(false);
		mGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				event.getAction();
				return false;
			}
		});
		
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				Intent in = new Intent();
				in.setClass(getActivity(), AdDetailsActivity.class);
				// position indexes listAds, the list backing the gallery adapter.
				in.putExtra("adurl",Constants.AdDetails+"?beanid="+listAds.get(position).getId());
				// The same ad id goes both inside the detail URL and as a separate beanid extra.
				in.putExtra("beanid", listAds.get(position).getId());
				startActivity(in);
			}
		});
	}
	
	private void getSchoolDatas(){
		
		// isBusy is set before the request starts and cleared in both onSuccess and onFailure, so
		// a parse error or a network failure does not block later loads.
		if(!isBusy){
			// showProgress and hideProgress only swap the label text between a loading message and
			// a load-more prompt.
			showProgress();
			isBusy = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("pageNumber", pageNumber+"");
			params.put("pageSize", "10");
			finalHttp.get(Constants.StudioUrl, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						JSONObject jsonObject = new JSONObject(t.toString());
						// The response must hold data.studiosList. A missing key throws
						// JSONException, which leaves listSchool and pageNumber as they were.
						List<Studio> listCach = JsonParser.parserStudio(jsonObject.getJSONObject("data").getJSONArray("studiosList").toString());
						// An empty page adds nothing and keeps pageNumber. For example, after
						// pages 1 and 2 each gave ten studios, pageNumber is 3, and an empty reply
						// leaves it at 3.
						if(!listCach.isEmpty()){
							listSchool.addAll(listCach);
							pageNumber++;
						}
						adapterSchool.notifyDataSetChanged();
						isBusy = false;
						
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("JSONExceptionSchool", e.getMessage());
						isBusy = false;
					}
					// Puts the load-more label back whether or not parsing succeeded.
					hideProgress();
				}
				
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					isBusy = false;
					hideProgress();
				}
			});
		}
		
		
		
	}
	
	private void getAdsData(){
		
		// Ads are requested once, with no busy guard. A response is used only when its state flag
		// is true, and its rows array is added to listAds.
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("type","8a7c9e234c47544c014c50523e0d00d8");
		finalHttp.get(Constants.AdsStudio, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if(jsonObject.getBoolean("state"))
					{
						List<AdMode> listCach = JsonParser.parserAds(jsonObject.getJSONArray("rows").toString());
						if(!listCach.isEmpty())
						{
							listAds.addAll(listCach);
							// Calling run directly moves the gallery at once and schedules the
							// next steps. It starts only when at least one ad arrived, so
							// listAds.size() is at least 1 when runnable first runs.
							runnable.run();
						}
						adapterAds.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	private void sendViews(String id){
		
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("sid",id);
		finalHttp.get(Constants.RootUrl+"/school/addSViews.do", params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if(jsonObject.getBoolean("state"))
					{
						List<AdMode> listCach = JsonParser.parserAds(jsonObject.getJSONArray("rows").toString());
						if(!listCach.isEmpty())
						{
							listAds.addAll(listCach);
						}
						adapterAds.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				
			}
			
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	/**
	 * Fills listProvince with 34 fixed entries, each built from a running id, a display name and a
	 * six-digit code. The grid shows them in this order, and clicks pass the code on.
	 */
	private void getProvince(){
		listProvince.add(new Province("1","北京市","110000"));
		listProvince.add(new Province("2","天津市","120000"));
		listProvince.add(new Province("3","河北省","130000"));
		listProvince.add(new Province("4","山西省","140000"));
		listProvince.add(new Province("5","内蒙古","150000"));
		listProvince.add(new Province("6","辽宁省","210000"));
		listProvince.add(new Province("7","吉林省","220000"));
		listProvince.add(new Province("8","黑龙江","230000"));
		listProvince.add(new Province("9","上海市","310000"));
		listProvince.add(new Province("10","江苏省","320000"));
		listProvince.add(new Province("11","浙江省","330000"));
		listProvince.add(new Province("12","安徽省","340000"));
		listProvince.add(new Province("13","福建省","350000"));
		listProvince.add(new Province("14","江西省","360000"));
		listProvince.add(new Province("15","山东省","370000"));
		listProvince.add(new Province("16","河南省","410000"));
		listProvince.add(new Province("17","湖北省","420000"));
		listProvince.add(new Province("18","湖南省","430000"));
		listProvince.add(new Province("19","广东省","440000"));
		listProvince.add(new Province("20","广    西","450000"));
		listProvince.add(new Province("21","海南省","460000"));
		listProvince.add(new Province("22","重庆市","500000"));
		listProvince.add(new Province("23","四川省","510000"));
		listProvince.add(new Province("24","贵州省","520000"));
		listProvince.add(new Province("25","云南省","530000"));
		listProvince.add(new Province("26","西    藏","540000"));
		listProvince.add(new Province("27","陕西省","610000"));
		listProvince.add(new Province("28","甘肃省","620000"));
		listProvince.add(new Province("29","青海省","630000"));
		listProvince.add(new Province("30","宁    夏","640000"));
		listProvince.add(new Province("31","新    疆","650000"));
		listProvince.add(new Province("32","台湾省","710000"));
		listProvince.add(new Province("33","香    港","810000"));
		listProvince.add(new Province("34","澳    门","820000"));
		
	}

	private void showProgress(){
		tvLoading.setText("加载中...");
	}
	
	private void hideProgress(){
		tvLoading.setText("点击加载更多");
	}
	
	/**
	 * MobclickAgent's onResume and onPause calls are paired with the fragment's own, using the
	 * host activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getActivity());
	}
	
	/**
	 * A View can have only one parent, so the cached rootView is detached here. The next
	 * onCreateView can then return it into a new container.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup)rootView.getParent()).removeView(rootView);
	}
	
	/**
	 * Used only to post runnable again with a delay.
	 */
	Handler handler = new Handler();
	/**
	 * Each run moves the gallery selection forward by one and wraps at the end. For example, with
	 * 3 ads and item 2 selected, position becomes 3 and 3 % 3 = 0, the first ad.
	 */
	Runnable runnable = new Runnable() {
		public void run() 
		{ 
			recLen++; 
			if(recLen > 0){
				position = mGallery.getSelectedItemPosition()+1;
				mGallery.setSelection(position % listAds.size());
			}
			// recLen rises on every run. On the run where it reaches 51 no new post is made,
			// ending the rotation after 51 steps; before that, the next step comes 3000 ms later.
			if(recLen > 50)
			{
				handler.removeCallbacks(runnable);
			}else{
				handler.postDelayed(this, 3000);
			}
		} 
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes any pending step so runnable no longer touches mGallery after the fragment is
		// destroyed.
		handler.removeCallbacks(runnable);
	}
}
