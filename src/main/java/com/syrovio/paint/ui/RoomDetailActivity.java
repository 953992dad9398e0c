/*
 * Shows one painting studio's page, identified by the studio id passed in the launch intent.
 * onCreate builds a header view with the studio's banner and info, places it above the studio's
 * forum list, and sends one request for the studio's data. When that request succeeds, the parsed
 * StudioMode replaces the default instance, the header is filled in, and its forum posts are added
 * to the list. The click handlers on the header, the collect button and the post button all read
 * the current studioMode, so until the request succeeds they see the default instance.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.adapter.MainForumAdapter;
import com.syrovio.paint.model.MainForumItem;
import com.syrovio.paint.model.StudioMode;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.SchoolBannerView;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomDetailActivity extends BaseActivity{
	public static final String KEY_ROOM_ID="key_room_id";
	private PullToRefreshListView listView;
	/**
	 * Shares the `list` field with the item click handler, so positions in the adapter and indexes
	 * in `list` refer to the same posts.
	 */
	MainForumAdapter adapter;// 适配器
	private TextView roomInfo;
	private TextView picNum;
	private ImageView left_img;
	private TextView popularity;
	private SchoolBannerView bannerView;
	private TextView toptext;

	/**
	 * Stays empty when the intent has no KEY_ROOM_ID, and is then sent as an empty studioId.
	 */
	private String roomId="";
	ArrayList<MainForumItem> list = new ArrayList<MainForumItem>();

	private StudioMode studioMode=new StudioMode();
	private boolean isCollect=false;
	/**
	 * Guards pullData so that only one studio request is in flight at a time.
	 */
	private boolean isBusy=false;

	@Override
	protected int getContentId() {
		return R.layout.room_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		setTitleBar("画室介绍");
	}

	/**
	 * 获取控件
	 */
	private void getViews() {
		if(getIntent().hasExtra(KEY_ROOM_ID)){
			roomId=getIntent().getStringExtra(KEY_ROOM_ID);
		}
		listView=(PullToRefreshListView)findViewById(R.id.listView);
		View headView = Misc.inflate(R.layout.room_detail_head,getApplicationContext());
		toptext = (TextView) headView.findViewById(R.id.toptext);
		bannerView = (SchoolBannerView) headView.findViewById(R.id.banner);// 顶部广告图片
		// Starts the banner with an empty album id until initViews passes the studio's topalbumid.
		bannerView.update("");
		popularity = (TextView) headView.findViewById(R.id.popularity);
		listView.getRefreshableView().addHeaderView(headView);
		roomInfo=(TextView)headView.findViewById(R.id.roomInfo);
		left_img = (ImageView) headView.findViewById(R.id.left_img);
		picNum = (TextView) headView.findViewById(R.id.picNum);
		adapter = new MainForumAdapter(RoomDetailActivity.this, list,true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				try {
					Intent intent = new Intent();
					intent.setClass(RoomDetailActivity.this,ForumDetailActivity.class);
					// The list view counts header rows before the first post, so position 2 maps
					// to list index 0. A tap on a header gives a negative index, and the catch
					// block swallows it.
					intent.putExtra("key_article_fav",list.get(position - 2).fav);
					intent.putExtra("key_article_reply",list.get(position - 2).reply);
					intent.putExtra("key_article_id",list.get(position - 2).id);// 传文章的id值到详情界面
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
		// The progress indicator is dismissed by pullData's callbacks on both success and failure.
		showProcess();
		pullData();
		
		headView.findViewById(R.id.itemDesc).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RoomDetailActivity.this, WebViewActivity.class);
				intent.putExtra("webview_url", "http://paint-studio.example/studio/intro/studioid/"+studioMode.id);
				startActivity(intent);
			}
		});
		
		headView.findViewById(R.id.itemImages).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RoomDetailActivity.this, HomeImagesActivity.class);
				intent.putExtra("key_images_url", studioMode.imgs);
				intent.putExtra("image_folder_title", studioMode.name);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.collect).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("sessionid", Constants.mSession));
				params.add(new BasicNameValuePair("studioid", studioMode.id));
				// Sends the session id together with the studio id, so the result depends on
				// Constants.mSession holding a valid login.
				Misc.post(Constants.RootUrl + "phone/cStudio.do", params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							// "1" collected now, "01" collected before, "02" log in again.
							String code = new JSONObject(t).getString("code");
							if (code.equals("1") || code.equals("01")) {
								// On either success code the button shows the collected
								// background, the same one initViews uses for a favourite studio.
								findViewById(R.id.collectBg).setBackgroundResource(R.drawable.d_studio_colect_pre);
								Misc.alert(code.equals("1") ? "收藏成功！" : "你已收藏过该画室！", getApplicationContext());
							} else {
								Misc.alert("收藏失败，请尝试重新登录！", getApplicationContext());
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
			}
		});
		
		findViewById(R.id.mark).setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent mIntent=new Intent();
				// With no circle the intent goes out without key_circle_id, and
				// SendArticleActivity gets no preselected circle.
				if(!studioMode.circleid.equals("")){
					mIntent.putExtra("key_circle_id", studioMode.circleid);
				}
				
				mIntent.setClass(RoomDetailActivity.this, SendArticleActivity.class);
				startActivity(mIntent);
			}
		});
	}

	/**
	 * 用于画室详情
	 */
	private void initViews() {
		toptext.setText(studioMode.name);
		
		// Builds a five-line summary, for example "画室规模：" followed by scale and "人".
		roomInfo.setText("画室名称："+studioMode.name
				+"\n创办时间："+studioMode.starttime+"年"
				+"\n画室规模："+studioMode.scale+"人"
				+"\n画室地址："+studioMode.address
				+"\n联系电话："+studioMode.tel);

		studioMode.imgs.size();
		// Appends the studio's posts and does not clear `list` first, so each successful pull adds
		// to what is already shown.
		list.addAll(studioMode.forums);
		bannerView.update(studioMode.topalbumid);
		adapter.notifyDataSetChanged();
		picNum.setText(studioMode.imgs.size()+"");
		popularity.setText("人气值："+studioMode.popularity);
		
		// Only an empty or "0" isFavorite counts as not collected. Any other value shows the
		// collected background.
		if(!studioMode.isFavorite.equals("")&&!studioMode.isFavorite.equals("0")){
			findViewById(R.id.collectBg).setBackgroundResource(R.drawable.d_studio_colect_pre);
		}else{
			findViewById(R.id.collectBg).setBackgroundResource(R.drawable.d_studio_colect);
		}
	}

	/**
	 * 准备画室查询参数
	 */
	private void pullData() {
		// A call made while a request is pending is dropped and not queued.
		if(!isBusy){
			isBusy=true;
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("studioId", roomId));
			Misc.post(Constants.RoomUrl, params, new AjaxCallBack<String>() {
				@Override
				public void onSuccess(String t) {
					super.onSuccess(t);
					try {
						// If "data" is missing or unparsable, studioMode and the views stay as
						// they were, but the busy flag and progress indicator are still cleared
						// below.
						studioMode = new StudioMode(new JSONObject(t).getJSONObject("data"));
						initViews();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dismissProcess();
					isBusy = false;
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					dismissProcess();
					isBusy = false;
				}
			});
		}
	}
}
