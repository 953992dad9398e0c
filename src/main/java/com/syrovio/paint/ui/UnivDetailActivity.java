/*
 * Shows one college's detail screen from the College object passed in the launching intent.
 * onCreate first reads the favourite flag, then binds views and reads the college (which also
 * sends a view-count request). It then wires three list adapters and the click handlers, fills the
 * header text, and starts three independent GET requests that append rows to the line, paper and
 * hire lists. A favourite button posts a collect request when a session exists, and each list row
 * or info block opens another activity with a URL built from an id.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.UnivFormAdapter;
import com.syrovio.paint.model.College;
import com.syrovio.paint.model.UniversityForm;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.MyListView;
import com.syrovio.paint.view.MyScrollView;
import com.syrovio.paint.view.MyScrollView.OnOverScrollPullListener;
import com.syrovio.paint.view.ProcessLoading;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 院校详情
 * @className UnivDetailActivity
 */

public class UnivDetailActivity extends Activity{
	/**
	 * Placeholder only; findViews replaces it with the intent's "univModel" extra before any
	 * method reads an id or name from it.
	 */
	private College collegeMode=new College();
	
	private TextView 	tvTitle,tvUnivInfo,picNum;
	
	private MyListView lvLine,lvPapers,lvHire;
	private MyScrollView myScrollView;
	private ImageView imgBack,imgForward,imgPhotos;
	private ProcessLoading processLoading;
	/**
	 * Guards doCollection so clicks made while a request is pending, or after an accepted or
	 * "already collected" reply, send nothing.
	 */
	private boolean isCollect=false;
	private FinalBitmap finalBitmap;
	private ArrayList<UniversityForm> listLines=new ArrayList<UniversityForm>();
	private ArrayList<UniversityForm> listPapers=new ArrayList<UniversityForm>();
	private ArrayList<UniversityForm> listHire=new ArrayList<UniversityForm>();
	private UnivFormAdapter adapterLine,adapterPapers,adapterHire;
	/**
	 * Read from the "univfav" extra; it picks the starting star icon and, when true, stops the
	 * favourite click from animating or calling doCollection.
	 */
	private boolean isFav=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_universitydetail);
		finalBitmap=FinalBitmap.create(getApplicationContext());
		finalBitmap.configLoadingImage(R.drawable.imgloading);
		// Must run before findViews, because findViews uses isFav to choose the red or normal
		// icon.
		isFav=getIntent().getBooleanExtra("univfav", false);
		findViews();
		setAdapter();
		setListeners();
		initViews();
		getArtLines();
		getPapers();
		getHires();
	}

	private void findViews(){
		processLoading=new ProcessLoading(this);
		View titleLayout=findViewById(R.id.include_univdetail);
		tvTitle=(TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		imgBack=(ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward=(ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		if(isFav)
			imgForward.setImageDrawable(getResources().getDrawable(R.drawable.btn_set_rate_red));
		else
			imgForward.setImageDrawable(getResources().getDrawable(R.drawable.btn_set_rate_normal));
		imgPhotos=(ImageView) findViewById(R.id.img_univpic_ptotos);
		picNum=(TextView) findViewById(R.id.picNum);
		tvUnivInfo=(TextView) findViewById(R.id.tv_univdetail_info);
		myScrollView=(MyScrollView) findViewById(R.id.sv_univdetail);
		lvLine=(MyListView) findViewById(R.id.lv_univerdetail_line);
		lvPapers=(MyListView) findViewById(R.id.lv_univerdetail_papers);
		lvHire=(MyListView) findViewById(R.id.lv_univerdetail_hire);
		// Every later request and URL uses collegeMode.getId(), so this assignment has to come
		// before setAdapter, initViews and the three fetches in onCreate.
		collegeMode=(College) getIntent().getSerializableExtra("univModel");
		sendViews(collegeMode.getId());
	}
	/**
	 * Each adapter is built on its own list field, and the fetch callbacks later add to that same
	 * list and call notifyDataSetChanged to show new rows.
	 */
	private void setAdapter(){
		adapterLine=new UnivFormAdapter(getApplicationContext(), listLines);
		adapterPapers=new UnivFormAdapter(getApplicationContext(), listPapers);
		adapterHire=new UnivFormAdapter(getApplicationContext(), listHire);
		lvLine.setAdapter(adapterLine);
		lvPapers.setAdapter(adapterPapers);
		lvHire.setAdapter(adapterHire);
	}
	/**
	 * 获取艺考分数线
	 */
	private void getArtLines(){
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		// The college id goes out as the "sid" query parameter; getPapers, getHires and sendViews
		// send it the same way.
		params.put("sid", collegeMode.getId());
		finalHttp.get(Constants.UnivArtLineUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.e("分数线", t);
				try {
					// This reply is read as an object whose "rows" array is re-serialised and
					// passed to JsonParser. A missing key or bad JSON throws JSONException, which
					// is only printed, so the list stays empty.
					List<UniversityForm> listCach=JsonParser.parserUnivForm(new JSONObject(t).getJSONArray("rows").toString());
					// An empty result skips both the append and the refresh, so existing rows stay
					// unchanged.
					if(!listCach.isEmpty()){
						listLines.addAll(listCach);
						adapterLine.notifyDataSetChanged();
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
	 * 获取历年试卷
	 */
	private void getPapers(){
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("sid", collegeMode.getId());
		finalHttp.get(Constants.UnivExamUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Unlike the other two fetches, this endpoint nests its array under data.list.
					List<UniversityForm> listCach=JsonParser.parserUnivForm(new JSONObject(t).getJSONObject("data").getJSONArray("list").toString());
					if(!listCach.isEmpty()){
						listPapers.addAll(listCach);
						adapterPapers.notifyDataSetChanged();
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
	 * 获取招聘信息
	 */
	private void getHires(){
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("sid", collegeMode.getId());
		finalHttp.get(Constants.UnivHireUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				try {
					// Same "rows" layout as the score-line reply, but the rows go to listHire and
					// adapterHire.
					List<UniversityForm> listCach=JsonParser.parserUnivForm(new JSONObject(t).getJSONArray("rows").toString());
					if(!listCach.isEmpty()){
						listHire.addAll(listCach);
						adapterHire.notifyDataSetChanged();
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
	private void setListeners(){
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UnivDetailActivity.this.finish();
			}
		});
		imgForward.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With no session (null or empty), only a login toast is shown and no request is
				// made.
				if(Constants.mSession==null||Constants.mSession.equals("")){
					Toast.makeText(getApplicationContext(), "请在个人登录后收藏！", Toast.LENGTH_SHORT).show();
				}else{
				if(!isFav){
				// Scales the star from half to one and a half times its size around its own centre
				// for 600 ms. A 40 px icon, for example, grows from 20 px to 60 px wide.
				ScaleAnimation sIn = new ScaleAnimation(0.5f,1.5f,0.5f,1.5f, 
						Animation.RELATIVE_TO_SELF,0.5f, 
						Animation.RELATIVE_TO_SELF,0.5f);
				sIn.setDuration(600);
				imgForward.startAnimation(sIn);
				doCollection();
				}
				}
			}
		});
		//跳转大图模块
		findViewById(R.id.rlayout_univdetail_icon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(UnivDetailActivity.this, UnivPictureActivity.class);
				// Passes the college's image list on to the picture viewer under the key
				// "univpictures".
				intent.putExtra("univpictures", collegeMode.getImages());
				startActivity(intent);
			}
		});
		findViewById(R.id.rlayout_univdetail_profession).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(UnivDetailActivity.this, UnivWebViewActivity.class);
				// type=3 selects this block's text page. For example, id "42" gives RootUrl +
				// "/school/detailText.action?type=3&collegeId=42".
				intent.putExtra("univerurl", Constants.RootUrl+"/school/detailText.action?type=3&collegeId="+collegeMode.getId());
				startActivity(intent);
			}
		});
		findViewById(R.id.rlayout_univdetail_desc).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(UnivDetailActivity.this, UnivWebViewActivity.class);
				// Same page builder as the profession block, but with type=1.
				intent.putExtra("univerurl", Constants.RootUrl+"/school/detailText.action?type=1&collegeId="+collegeMode.getId());
				startActivity(intent);
			}
		});
		lvLine.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(UnivDetailActivity.this, UnivWebViewActivity.class);
				// The position indexes listLines directly, and the row's id goes out as "beanid".
				intent.putExtra("univerurl", Constants.UnivArtLineDetailUrl+"?beanid="+listLines.get(position).getId());
				startActivity(intent);
			}
		});
		lvPapers.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(UnivDetailActivity.this, UnivWebViewActivity.class);
				// Exam rows use "examId" as the query key instead of "beanid".
				intent.putExtra("univerurl", Constants.UnivExamDetailUrl+"?examId="+listPapers.get(position).getId());
				startActivity(intent);
			}
		});
		lvHire.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent();
				intent.setClass(UnivDetailActivity.this, UnivWebViewActivity.class);
				// Hire rows use the same "beanid" key as score lines, but a different base URL.
				intent.putExtra("univerurl", Constants.UnivHireDetailUrl+"?beanid="+listHire.get(position).getId());
				startActivity(intent);
			}
		});
		myScrollView.setOnOverScrollPullLintener(new OnOverScrollPullListener() {
			
			@Override
			public void onOverScrollPullListener(boolean isBottom) {
				if(isBottom){
					myScrollView.getScrollY();
				}
			}
		});
	}
	/**
	 * 浏览量加1
	 * @param id
	 */
	private void sendViews(String id){
		// Fire-and-forget: both callbacks only call super, so the reply and any failure have no
		// effect on the screen.
		FinalHttp finalHttp=new FinalHttp();
		AjaxParams params=new AjaxParams();
		params.put("sid", id);
		finalHttp.get(Constants.RootUrl+"/school/addSViews.do", params,new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

		});
	}
	/**
	 * 收藏
	 */
	private void doCollection(){
		// isCollect is set before the request and reset when it fails or is refused, so one
		// accepted collect request is sent per activity instance.
		if(isCollect==false){
			isCollect=true;
			FinalHttp finalHttp=new FinalHttp();
			AjaxParams params=new AjaxParams();
			params.put("sessionid", Constants.mSession);
			params.put("schoolid", collegeMode.getId());
			// The reply is taken as an Object and read through toString() as JSON.
			finalHttp.post(Constants.RootUrl+"phone/cSchool.do", params, new AjaxCallBack<Object>() {

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jobg=new JSONObject(t.toString());
						// The codes are compared as strings, so "1" and "01" are distinct. "1"
						// turns the star red and sets the shared Constants.isRefreCollect flag.
						// "01" (already collected) leaves isCollect true, so later clicks send
						// nothing. "02" and any other code reset isCollect so the user can retry.
						if(jobg.getString("code").equals("1")){
							Toast.makeText(getApplicationContext(), "收藏成功！", Toast.LENGTH_SHORT).show();
							imgForward.setImageDrawable(getResources().getDrawable(R.drawable.btn_set_rate_red));
							Constants.isRefreCollect=true;
						}else if(jobg.getString("code").equals("01")){
							Toast.makeText(getApplicationContext(), "你已收藏过该学校！", Toast.LENGTH_SHORT).show();
						}else if(jobg.getString("code").equals("02")){
							isCollect=false;
							Toast.makeText(getApplicationContext(), "收藏失败，请尝试重新登录！", Toast.LENGTH_SHORT).show();
						}else{
							isCollect=false;
							Toast.makeText(getApplicationContext(), "收藏失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						// A reply that is not valid JSON, or has no "code", lands here and leaves
						// isCollect true.
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// A network or HTTP failure clears the guard, so the next click sends the
					// request again.
					isCollect=false;
					Toast.makeText(getApplicationContext(), "收藏失败！", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	}
	private void initViews() {
		tvTitle.setText(collegeMode.getName());
		try {
		// A null image list throws before picNum is set. An empty list sets "0" and then throws on
		// get(0). Either way the exception is swallowed, no cover image is loaded, and the text
		// block below still runs.
		picNum.setText(collegeMode.getImages().size()+"");
		finalBitmap.display(imgPhotos,Constants.ImgUrl+collegeMode.getImages().get(0).getId());
		} catch (Exception e) {
		}
		// Joins six labelled fields into one newline-separated block. Any null field appears as
		// "null" through string concatenation.
		tvUnivInfo.setText("地区："+collegeMode.getProvince()+"\n创办于："+collegeMode.getYear()+"年"+"\n院校类型："+collegeMode.getType()+"\n学历层次："+
				collegeMode.getLevel()+"\n考美科目："+collegeMode.getSubject()+"\n招生人数："+collegeMode.getStunum()+"人");
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with MobclickAgent.onPause so the analytics library can time this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Logs the "univdetail" event each time the screen is paused, not just once per visit.
		MobclickAgent.onEvent(getApplicationContext(), "univdetail");
	}
}
