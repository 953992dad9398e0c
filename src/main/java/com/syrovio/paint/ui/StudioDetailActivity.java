/*
 * Shows one studio's detail screen from a Studio object passed in the launching intent. The screen
 * fills its text and cover image from that object and loads the studio's hiring list from the
 * server. onCreate reads the favourite flag first. findViews then binds the views, takes the
 * studio from the intent and fires a view-count request; the adapter, listeners, static text and
 * hiring request that follow all depend on what findViews set. Hiring rows go into listHire, which
 * the list adapter shares, and the star button posts a collect request guarded by isCollect.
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
import com.syrovio.paint.model.Studio;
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

public class StudioDetailActivity extends Activity {
	private FinalBitmap finalBitmap;

	/** 标题栏控件 */
	private TextView tvTitle;
	private ImageView imgBack, imgForward, imgPhotos;
	private TextView tvUnivInfo, picNum, tvPlaceNum;

	private MyListView lvHire;
	/**
	 * Replaced in findViews by the studio from the intent; this empty instance is only seen before
	 * that.
	 */
	private Studio studioMode = new Studio();
	private boolean isCollect = false; // 是否正在收藏中
	private UnivFormAdapter adapterHire;
	private ArrayList<UniversityForm> listHire = new ArrayList<UniversityForm>();
	/**
	 * Read from the univfav extra in onCreate. It picks the star icon, and when true it makes star
	 * clicks do nothing.
	 */
	private boolean isFav = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studiodetail);
		finalBitmap = FinalBitmap.create(getApplicationContext());
		finalBitmap.configLoadingImage(R.drawable.imgloading);

		// Must run before findViews, which picks the red or normal star drawable from this flag.
		isFav = getIntent().getBooleanExtra("univfav", false);
		findViews();
		setAdapter();
		setListeners();

		initViews();
		getHires();
	}

	private ProcessLoading processLoading;
	private MyScrollView myScrollView;

	private void findViews() {
		processLoading = new ProcessLoading(StudioDetailActivity.this);
		View titleLayout = findViewById(R.id.include_univdetail);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		if (isFav) {
			imgForward.setImageDrawable(getResources().getDrawable(R.drawable.btn_set_rate_red));
		} else {
			imgForward.setImageDrawable(getResources().getDrawable(R.drawable.btn_set_rate_normal));
		}

		imgPhotos = (ImageView) findViewById(R.id.img_univpic_ptotos);

		picNum = (TextView) findViewById(R.id.picNum);

		tvUnivInfo = (TextView) findViewById(R.id.tv_univdetail_info);
		tvPlaceNum = (TextView) findViewById(R.id.tv_studiodetail_picnum);

		myScrollView = (MyScrollView) findViewById(R.id.sv_univdetail);
		lvHire = (MyListView) findViewById(R.id.lv_univerdetail_hire);

		// The launching intent must carry a studioModel extra, because every later step calls its
		// getters without a null check.
		studioMode = (Studio) getIntent().getSerializableExtra("studioModel");

		// Fires the view-count request as soon as the id is known; its success and failure
		// callbacks only call the base class.
		sendViews(studioMode.getId());

	}

	private void setAdapter() {
		adapterHire = new UnivFormAdapter(getApplicationContext(), listHire);
		lvHire.setAdapter(adapterHire);
	}

	/**
	 * Requests this studio's hiring rows by bizId and appends them to listHire, which the adapter
	 * already holds, so one notify redraws the list. An empty rows array, a failed request or
	 * malformed JSON leaves the list as it was.
	 */
	private void getHires() {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("bizId", studioMode.getId());

		finalHttp.get(Constants.StudioHireUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Log.e("画室", t);
				try {
					JSONObject jobj = new JSONObject(t);
					List<UniversityForm> listCach = JsonParser.parserUnivForm(jobj.getJSONArray("rows")
							.toString());
					if (!listCach.isEmpty()) {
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

	private void setListeners() {
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		imgForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collecting needs a logged-in session; a null or empty mSession only shows a
				// toast asking the user to log in.
				if (Constants.mSession == null || Constants.mSession.equals("")) {
					Toast.makeText(getApplicationContext(), "请在个人登录后收藏！", Toast.LENGTH_SHORT).show();
				} else {
					// Once the screen is marked as favourite, clicks neither animate nor send a
					// request.
					if (!isFav) {
						// Pulses the icon from half to one-and-a-half size around its own centre
						// for 600 ms while the request is posted.
						Animation sIn = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						sIn.setDuration(600);
						imgForward.startAnimation(sIn);
						doCollection();
					}
				}
			}
		});

		// The two picture rows open the same gallery screen: this one passes the excellent works,
		// and the place row below passes the studio images.
		findViewById(R.id.rlayout_univdetail_icon).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudioDetailActivity.this, StudioPictureActivity.class);
				intent.putExtra("studiopictures", studioMode.getExcellentWorks());
				startActivity(intent);
			}
		});

		// The description and profession rows open the same web screen and differ only in the type
		// parameter of the detail-text URL, 1 here and 3 below.
		findViewById(R.id.rlayout_univdetail_desc).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudioDetailActivity.this, StudioWebViewActivity.class);
				intent.putExtra("univerurl", Constants.RootUrl + "/studio/detailText.action?type=1&studioId="
						+ studioMode.getId());
				startActivity(intent);
			}
		});

		findViewById(R.id.rlayout_univdetail_profession).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudioDetailActivity.this, StudioWebViewActivity.class);
				intent.putExtra("univerurl", Constants.RootUrl + "/studio/detailText.action?type=3&studioId="
						+ studioMode.getId());
				startActivity(intent);
			}
		});

		findViewById(R.id.rlayout_studiodetail_place).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(StudioDetailActivity.this, StudioPictureActivity.class);
				intent.putExtra("studiopictures", studioMode.getImages());
				startActivity(intent);
			}
		});

		lvHire.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(StudioDetailActivity.this, StudioWebViewActivity.class);
				// Unlike the pull-to-refresh lists, position indexes listHire directly with no
				// offset.
				intent.putExtra("univerurl",
						Constants.StudioHireDetailUrl + "?introId=" + listHire.get(position).getId());
				startActivity(intent);
			}
		});

		myScrollView.setOnOverScrollPullLintener(new OnOverScrollPullListener() {
			@Override
			public void onOverScrollPullListener(boolean isBottom) {
				if (isBottom) {
					myScrollView.getScrollY();
				}
			}
		});

	}

	/** 增加浏览次数 */
	private void sendViews(String id) {
		FinalHttp finalHttp = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("studioId", id);

		String uurl = Constants.RootUrl + "/studio/updateViews.do";

		finalHttp.get(uurl, params, new AjaxCallBack<String>() {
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
	 * isCollect guards against a second request while one is pending. A failed or refused request
	 * resets it, so one accepted request is sent per screen instance.
	 */
	private void doCollection() {
		if (!isCollect) {
			isCollect = true;
			FinalHttp finalHttp = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("sessionid", Constants.mSession);
			params.put("studioid", studioMode.getId());

			String uurl = Constants.RootUrl + "phone/cStudio.do";

			finalHttp.post(uurl, params, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					try {
						JSONObject jobg = new JSONObject(t.toString());
						// On code 1 the star turns red and a shared refresh flag in Constants is
						// set. isCollect stays true, so no further request is made from this
						// screen.
						if (jobg.getString("code").equals("1")) {
							Toast.makeText(getApplicationContext(), "收藏成功！", Toast.LENGTH_SHORT).show();
							imgForward.setImageDrawable(getResources().getDrawable(
									R.drawable.btn_set_rate_red));
							Constants.isRefreCollect = true;
						} else if (jobg.getString("code").equals("01")) {
							Toast.makeText(getApplicationContext(), "你已收藏过该画室！", Toast.LENGTH_SHORT).show();
						} else if (jobg.getString("code").equals("02")) {
							Toast.makeText(getApplicationContext(), "收藏失败，请尝试重新登录！", Toast.LENGTH_SHORT).show();
							isCollect = false;
						} else {
							Toast.makeText(getApplicationContext(), "收藏失败！", Toast.LENGTH_SHORT).show();
							isCollect = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					isCollect = false;
					Toast.makeText(getApplicationContext(), "收藏失败！", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/** 初始化数据 */
	private void initViews() {
		tvTitle.setText(studioMode.getName());

		// With an empty works list the count shows 0, then get(0) throws and the empty catch
		// swallows it, so no cover image loads. With a null list, neither the count nor the image
		// is set.
		try {
			picNum.setText(String.valueOf(studioMode.getExcellentWorks().size()));
			finalBitmap.display(imgPhotos,
					Constants.ImgUrl + studioMode.getExcellentWorks().get(0).getId());
		} catch (Exception e) {

		}

		// Shows the image count with a unit suffix; for example, three images give "3  张".
		tvPlaceNum.setText(String.valueOf(studioMode.getImages().size()) + "  张");

		// Joins the fields with line breaks into one block. A null getter value appears as the
		// text null through string concatenation.
		tvUnivInfo
				.setText("所在地区：" + studioMode.getProvince() + "\n创办时间：" + studioMode.getYear() + "年" + "\n画室规模："
						+ studioMode.getStunum() + "人" + "\n画室地址：" + studioMode.getAddress() + "\n联系电话："
						+ studioMode.getPhone());

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPause call so the analytics library can time this screen; onPause also
		// logs a studiodetail event each time the screen is left.
		MobclickAgent.onResume(StudioDetailActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(StudioDetailActivity.this);
		MobclickAgent.onEvent(getApplicationContext(), "studiodetail");
	}
}
