/*
 * Shows one forum post and the replies under it. getViews inflates a header for the post, adds it
 * above the reply list and attaches the adapter; initData then reads the post id and starts the
 * first load, so that order is needed. Each init load (isInit) carries the post itself in "post",
 * which initHeadView draws into the header. Later loads only append replies, paged by the cursor
 * the server returns, where "0" means no more replies. After a reply is sent from
 * SendReplyActivity, onActivityResult reloads everything from cursor "0".
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.ArticleReplyAdapter;
import com.syrovio.paint.model.ImageMode;
import com.syrovio.paint.model.MainForumItem;
import com.syrovio.paint.model.ReplyMode;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase.Mode;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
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

public class UnivForumDetailActivity extends Activity {
	private TextView tvTitle;
	private ImageView imgBack, imgForward;
	/**
	 * Intent extra keys for the post id and the initial favorite and reply counts, all read as
	 * strings.
	 */
	public static final String KEY_ARTICLE_QID = "key_article_id";
	public static final String KEY_ARTICLE_FAV = "key_article_fav";
	public static final String KEY_ARTICLE_REPLY = "key_article_reply";

	private PullToRefreshListView listView;
	private ArticleReplyAdapter adapter;

	private ArrayList<ReplyMode> list = new ArrayList<ReplyMode>();
	private ImageView circleIcon;
	private TextView nick;
	private TextView time;
	private TextView circleName;
	private TextView circleTitle;
	private TextView circleContent;
	private LinearLayout images;
	private TextView headScan;

	private TextView headReply, headFav;
	private ImageView imgLike, imgShare, imgComment;

	private boolean isFavBusy = false;
	/**
	 * Sent as "num", the number of replies asked for per request.
	 */
	private static int PER_PAGE_SIZE = 10;
	/**
	 * Holds the server's next cursor. "0" both starts a reload and, after a load, marks the end of
	 * the replies.
	 */
	private String cursor = "0";
	private boolean isBusy = false;

	private String id = "";
	/**
	 * An empty item until the first init load replaces it, so the comment button sends this
	 * placeholder's id if tapped before the post arrives.
	 */
	private MainForumItem articleMode = new MainForumItem();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_univforum_detail);
		getViews();

		initData();
		setListener();

	}

	private void getViews() {
		View titleLayout = findViewById(R.id.include_univforumdetail_title);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("");
		imgBack = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);

		listView = (PullToRefreshListView) findViewById(R.id.lv_univforumdetail);
		listView.setMode(Mode.BOTH);
		listView.setBackgroundColor(getResources()
				.getColor(R.color.article_bg));

		View headView = Misc.inflate(R.layout.article_head,
				getApplicationContext());
		circleIcon = (ImageView) headView.findViewById(R.id.circleIcon);
		nick = (TextView) headView.findViewById(R.id.nick);
		time = (TextView) headView.findViewById(R.id.time);
		circleName = (TextView) headView.findViewById(R.id.circleName);
		circleContent = (TextView) headView.findViewById(R.id.circleContent);
		circleTitle = (TextView) headView.findViewById(R.id.circleTitle);
		images = (LinearLayout) headView.findViewById(R.id.images);
		headScan = (TextView) headView.findViewById(R.id.headScan);
		headReply = (TextView) headView.findViewById(R.id.headReply);
		headFav = (TextView) headView.findViewById(R.id.headFav);

		// The counts passed by the list screen show at once and are overwritten by the loaded
		// post's values in initHeadView.
		if (getIntent().hasExtra(KEY_ARTICLE_FAV)) {
			headFav.setText(getIntent().getStringExtra(KEY_ARTICLE_FAV));
		}
		if (getIntent().hasExtra(KEY_ARTICLE_REPLY)) {
			headReply.setText(getIntent().getStringExtra(KEY_ARTICLE_REPLY));
		}
		imgLike = (ImageView) findViewById(R.id.img_univforumdetail_dolike);
		imgShare = (ImageView) findViewById(R.id.img_univforumdetail_share);
		imgComment = (ImageView) findViewById(R.id.img_univforumdetail_comment);
		// The header goes in before setAdapter, which older ListView versions require. It also
		// takes list position 0.
		listView.getRefreshableView().addHeaderView(headView);
		adapter = new ArticleReplyAdapter(UnivForumDetailActivity.this, list);
		listView.setAdapter(adapter);
		// Stays hidden until initHeadView has a circle title to show.
		circleName.setVisibility(View.GONE);

		imgLike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		imgComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("key_post_id", articleMode.id);
				intent.setClass(UnivForumDetailActivity.this,
						SendReplyActivity.class);
				// Request code 0; onActivityResult checks only the result code.
				startActivityForResult(intent, 0);

			}
		});

		imgShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initData() {
		if (getIntent().hasExtra(KEY_ARTICLE_QID)) {
			id = getIntent().getStringExtra(KEY_ARTICLE_QID);
		}
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				if (!isBusy) {
					cursor = "0";
					pullData(true);
				}
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pullData(false);
			}
		});
		// Empties the reply list on screen before the first request starts.
		list.clear();
		adapter.notifyDataSetChanged();
		pullData(true);
	}

	private void setListener() {
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UnivForumDetailActivity.this.finish();
			}
		});
	}

	/**
	 * With isInit the reply list is cleared and the header redrawn from the response's "post".
	 * Without it, the next page of replies is appended, unless cursor is "0", which shows the "no
	 * more" alert instead. Nothing happens while a request is running.
	 */
	private void pullData(final boolean isInit) {
		if (!isBusy) {
			if (!isInit && cursor.equals("0")) {
				Misc.alert("没有更多内容", getBaseContext());
				listView.onRefreshComplete();
			} else {
				isBusy = true;

				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("cursor", cursor));
				params.add(new BasicNameValuePair("num", String
						.valueOf(PER_PAGE_SIZE)));
				params.add(new BasicNameValuePair("postId", id + ""));
				Misc.post(Constants.RepliesUrl, params, new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						super.onSuccess(t);
						try {
							JSONObject json = new JSONObject(t);
							if (isInit) {
								list.clear();
								// If "post" is missing or malformed, the JSONException comes after
								// list.clear, so the replies stay empty and the cursor keeps its
								// old value.
								articleMode = new MainForumItem(json.getJSONObject("post"));
								initHeadView(articleMode);
							}
							JSONArray arr = json.getJSONArray("data");
							for (int i = 0; i < arr.length(); i++) {
								list.add(new ReplyMode(arr.getJSONObject(i)));
							}
							// Taken from the response only after every reply parsed.
							cursor = json.getString("cursor");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after a parse error as well, so the pull animation always ends and
						// isBusy is always cleared.
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						isBusy = false;
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						Misc.alert("网络错误", getApplicationContext());
						listView.onRefreshComplete();
						isBusy = false;
					}
				});
			}
		}
	}

	/**
	 * Fills the header from a loaded post and rebuilds its image column. The like icon uses the
	 * pressed drawable when isFavorite is neither "" nor "0".
	 */
	private void initHeadView(final MainForumItem item) {
		if (item != null) {
			nick.setText(item.userMode.username);
			time.setText(Misc.getDateFromStr(item.time, item.timeStamp));
			headScan.setText(item.pv);
			circleName.setText(item.circleMode.title);
			headFav.setText(item.fav);
			headReply.setText(item.reply);
			circleName.setVisibility(View.VISIBLE);
			circleIcon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			circleName.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("key_circle_id", item.circleMode.id);
					intent.setClass(UnivForumDetailActivity.this,
							CircleActivity.class);
					startActivity(intent);
				}
			});
			if (!item.isFavorite.equals("") && !item.isFavorite.equals("0")) {
				imgLike.setBackgroundResource(R.drawable.c_btn_like_pre);
			} else {
				imgLike.setBackgroundResource(R.drawable.c_btn_like);
			}
			circleContent.setText(item.content);
			circleTitle.setText(item.title);

			int size = item.images.size();
			// Clears images from an earlier load, so a reload does not stack duplicates.
			images.removeAllViews();
			int screenWidth = Misc.getScreenWidth(this);
			for (int i = 0; i < size; i++) {
				ImageMode imageMode = item.images.get(i);
				ImageView recyclingImageView = new ImageView(this);
				recyclingImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Empty width or height leaves the view at WRAP_CONTENT height.
				if (!imageMode.height.equals("") && !imageMode.width.equals("")) {
					try {
						// keep the image's aspect ratio at the available width
						double percent = Double.parseDouble(imageMode.height)
								/ Double.parseDouble(imageMode.width);
						// Example: height "300" and width "600" give 0.5. With a 1080 px screen
						// and dip2px(30) returning 90, the height is (1080 - 90) * 0.5 = 495 px. A
						// non-numeric size is caught below, and the default height is kept.
						if (percent != 0) {
							params.height = (int) ((screenWidth - Misc.dip2px(
									30.0f, getBaseContext())) * percent);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A final copy of i, so each click listener opens the viewer at its own image.
				final int index = i;
				recyclingImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UnivForumDetailActivity.this,
								DisplayImageActivity.class);
						intent.putExtra("key_images_index", index);
						// The full image list goes along with the tapped index, so the viewer can
						// page through all of the post's images.
						intent.putExtra("key_images_url", item.images);
						startActivity(intent);
					}
				});
				params.bottomMargin = Misc.dip2px(10.0f, getBaseContext());
				images.addView(recyclingImageView, params);
				// Image urls in the post are relative and are joined to Constants.ImgUrl here.
				FinalBitmap.create(this).display(recyclingImageView, Constants.ImgUrl + imageMode.url);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause to time this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Records a "forumdetail" event each time the screen leaves the foreground.
		MobclickAgent.onEvent(getApplicationContext(), "forumdetail");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 100 from the reply screen reloads the post and its replies from the
		// start, so a new reply shows up. It is skipped if a load is already running.
		if (resultCode == 100) {
			if (!isBusy) {
				cursor = "0";
				pullData(true);
			}
		}
	}
}
