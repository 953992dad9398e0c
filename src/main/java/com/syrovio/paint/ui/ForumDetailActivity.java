/*
 * Shows one forum post with its replies, which load a page at a time by cursor. The post id comes
 * from the intent. pullData posts the cursor, the page size and the post id to the replies
 * endpoint. On the first page (isInit) it clears list, rebuilds articleMode from the answer's post
 * object and fills the header through initHeadView before appending replies. The answer's cursor
 * is kept for the next pull-up. A pull-down, or a result of 100 from the reply screen, resets the
 * cursor to "0" and reloads from the start. isBusy allows one request at a time.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.adapter.ArticleReplyAdapter;
import com.syrovio.paint.model.ImageMode;
import com.syrovio.paint.model.MainForumItem;
import com.syrovio.paint.model.ReplyMode;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumDetailActivity extends BaseActivity {
	/**
	 * Intent extra keys; the fav and reply counts fill the header before the post itself has
	 * loaded.
	 */
	public static final String KEY_ARTICLE_QID = "key_article_id";

	public static final String KEY_ARTICLE_FAV = "key_article_fav";
	public static final String KEY_ARTICLE_REPLY = "key_article_reply";
	private PullToRefreshListView listView;
	ArrayList<ReplyMode> list = new ArrayList<ReplyMode>();
	private boolean isFavBusy = false;
	/**
	 * Cursor returned by the last answer; "0" means start from the beginning, and a pull-up with
	 * "0" loads nothing more.
	 */
	private String cursor = "0";
	/**
	 * Number of replies asked for per request, sent as num.
	 */
	private static int PER_PAGE_SIZE = 10;
	private boolean isBusy = false;
	/**
	 * Post id sent as postId; it stays empty when the extra is missing.
	 */
	private String id = "";
	private MainForumItem articleMode = new MainForumItem();
	private ArticleReplyAdapter adapter;
	private ImageView circleIcon;
	private TextView nick;
	private TextView circleName;
	private TextView circleContent;
	private TextView circleTitle;
	private LinearLayout images;
	private TextView time;
	private ImageView fav;
	private ImageView reply;
	private ImageView share;
	private TextView headScan;
	private TextView headReply;
	private TextView headFav;

	@Override
	protected int getContentId() {
		return R.layout.article;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getViews must run before initData, which uses the list view and the adapter created
		// there.
		getViews();
		showProcess();
		initData();
	}

	private void initData() {
		setTitleBar("话题");
		if (getIntent().hasExtra(KEY_ARTICLE_QID)) {
			id = getIntent().getStringExtra(KEY_ARTICLE_QID);
		}
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down while a request runs is ignored; otherwise the cursor resets so both
				// the post and the first page of replies reload.
				if (!isBusy) {
					cursor = "0";
					pullData(true);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				pullData(false);
			}
		});
		list.clear();
		adapter.notifyDataSetChanged();
		pullData(true);
	}

	private void getViews() {
		listView = (PullToRefreshListView) findViewById(R.id.listView);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setBackgroundColor(getResources().getColor(R.color.article_bg));
		// The header is inflated on its own and added as a list header view, so it scrolls with
		// the replies and takes list position 0.
		View view = Misc.inflate(R.layout.article_head, getApplicationContext());
		circleIcon = (ImageView) view.findViewById(R.id.circleIcon);
		nick = (TextView) view.findViewById(R.id.nick);
		time = (TextView) view.findViewById(R.id.time);
		circleName = (TextView) view.findViewById(R.id.circleName);
		circleContent = (TextView) view.findViewById(R.id.circleContent);
		circleTitle = (TextView) view.findViewById(R.id.circleTitle);
		images = (LinearLayout) view.findViewById(R.id.images);
		headScan = (TextView) view.findViewById(R.id.headScan);
		headReply = (TextView) view.findViewById(R.id.headReply);
		headFav = (TextView) view.findViewById(R.id.headFav);
		if (getIntent().hasExtra(KEY_ARTICLE_FAV)) {
			headFav.setText(getIntent().getStringExtra(KEY_ARTICLE_FAV));
		}
		if (getIntent().hasExtra(KEY_ARTICLE_REPLY)) {
			headReply.setText(getIntent().getStringExtra(KEY_ARTICLE_REPLY));
		}
		// The fav, share and reply buttons come from the activity layout, not from the header.
		fav = (ImageView) findViewById(R.id.fav);
		share = (ImageView) findViewById(R.id.share);
		reply = (ImageView) findViewById(R.id.reply);
		listView.getRefreshableView().addHeaderView(view);
		adapter = new ArticleReplyAdapter(this, list);
		listView.setAdapter(adapter);
		circleName.setVisibility(View.GONE);
		fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		reply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// articleMode is the post shown, filled by the first page's answer.
				intent.putExtra("key_post_id", articleMode.id);
				intent.setClass(ForumDetailActivity.this,
						SendReplyActivity.class);
				// Request code 0; onActivityResult reloads the post when the reply screen returns
				// result code 100.
				startActivityForResult(intent, 0);
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void pullData(final boolean isInit) {
		if (!isBusy) {
			// A pull-up with cursor "0" shows a message and stops both indicators without sending;
			// first-page pulls always send.
			if (!isInit && cursor.equals("0")) {
				Misc.alert("没有更多内容", getBaseContext());
				listView.onRefreshComplete();
				dismissProcess();
			} else {
				isBusy = true;
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("cursor", cursor));
				params.add(new BasicNameValuePair("num", PER_PAGE_SIZE + ""));
				params.add(new BasicNameValuePair("postId", id + ""));
				Misc.post(Constants.RepliesUrl, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t);
							if (isInit) {
								list.clear();
								// Only first-page answers rebuild the post; later pages just
								// append replies.
								articleMode = new MainForumItem(json.getJSONObject("post"));
								initHeadView(articleMode);
							}
							JSONArray arr = json.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								list.add(new ReplyMode(arr.getJSONObject(i)));
							}
							// The cursor is updated only after every reply on the page has parsed,
							// so a parse error keeps the old cursor.
							cursor = json.getString("cursor");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after success and after a parse error alike, so the indicators
						// always stop and the busy flag clears.
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						dismissProcess();
						isBusy = false;
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Misc.alert("网络错误", getApplicationContext());
						listView.onRefreshComplete();
						dismissProcess();
						isBusy = false;
					}
				});
			}
		}
	}

	private void initHeadView(final MainForumItem item) {
		if (item == null)
			return;
		nick.setText(item.userMode.username);
		time.setText(Misc.getDateFromStr(item.time, item.timeStamp));
		headScan.setText(item.pv);
		circleName.setText(item.circleMode.title);
		headFav.setText(item.fav);
		headReply.setText(item.reply);
		circleName.setVisibility(View.VISIBLE);
		circleIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		circleName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("key_circle_id",
						item.circleMode.id);
				intent.setClass(ForumDetailActivity.this, CircleActivity.class);

				startActivity(intent);

			}
		});
		// An isFavorite of "" or "0" shows the plain like icon; any other value shows the pressed
		// one.
		if (item.isFavorite.equals("") || item.isFavorite.equals("0"))
			fav.setBackgroundResource(R.drawable.c_btn_like);
		else
			fav.setBackgroundResource(R.drawable.c_btn_like_pre);
		circleContent.setText(item.content);
		circleTitle.setText(item.title);

		int imageCount = item.images.size();
		// Removes images from an earlier load so that a reload does not add them twice.
		images.removeAllViews();
		int screenWidth = Misc.getScreenWidth(this);
		for (int i = 0; i < imageCount; i++) {
			final ImageMode m = item.images.get(i);
			ImageView iv = new ImageView(this);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			// 按图片宽高比计算显示高度
			if (!m.height.equals("") && !m.width.equals("")) {
				try {
					double height = Double.parseDouble(m.height);
					double width = Double.parseDouble(m.width);
					// For example, height "600" and width "800" give a ratio of 0.75; on a
					// 1080-pixel-wide screen where 30dp is 90px, the height becomes (1080 - 90) *
					// 0.75 = 742 pixels.
					double xbl = height / width;
					// A zero ratio keeps WRAP_CONTENT; text that does not parse as a number is
					// caught below and also leaves WRAP_CONTENT.
					if (xbl != 0)
						params.height = (int) ((screenWidth - Misc.dip2px(30,
								getBaseContext())) * xbl);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A final copy of i for the listener, which opens the image viewer at this image with
			// the post's whole image list.
			final int index = i;
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(ForumDetailActivity.this,
							DisplayImageActivity.class);
					intent.putExtra("key_images_index",
							index);
					intent.putExtra("key_images_url",
							item.images);
					startActivity(intent);
				}
			});
			// Each image gets a 10dp bottom margin, converted to pixels for the layout params.
			params.bottomMargin = Misc.dip2px(10, getBaseContext());
			images.addView(iv, params);
			// The image loads asynchronously from ImgUrl joined with the image's relative url.
			FinalBitmap.create(this).display(iv, Constants.ImgUrl + m.url);
		}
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 from the reply screen reloads the post and its replies from the first
		// page, unless a request is already running.
		if (resultCode == 100) {
			if (!isBusy) {
				showProcess();
				this.cursor = "0";
				pullData(true);
			}
		}
	}
}
