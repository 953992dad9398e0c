/*
 * Robolectric tests for the topic feed on the main tab, the art and studio news lists, the article
 * pages with their share and favourite buttons, the favourite-news list, and the wish wall with
 * its send form. Each test seeds JSON through serve before the screen starts, often built with
 * records. items reads the row count without the list's extra row, and pullUp scrolls to the
 * bottom before dragging. tap clicks a row and returns the intent it starts, while loaded, shared
 * and icon read back the WebView URL, the share text and the favourite icon of a page.
 */
package com.syrovio.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.syrovio.paint.model.BlessWall;
import com.syrovio.paint.model.Information;
import com.syrovio.paint.ui.BlessWallActivity;
import com.syrovio.paint.ui.BlessWallSendActivity;
import com.syrovio.paint.ui.MainTabActivity;
import com.syrovio.paint.ui.MyNewsActivity;
import com.syrovio.paint.ui.NewsDetailActivity;
import com.syrovio.paint.ui.NewsListActivity;
import com.syrovio.paint.ui.StudioNewsActivity;
import com.syrovio.paint.ui.TopicNewsActivity;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs 7, 8, 9 and favourite news (18): topic feed, news lists and pages, wish wall. */
public class TopicNewsTest extends JobSupport {
	/**
	 * One user u1 with session s1. Tests set Constants.mSession to "s1" to act logged in, or to
	 * "expired" to get the re-login answer.
	 */
	private static final String LOGIN = "\"users\":[{\"id\":\"u1\",\"username\":\"ann\",\"password\":\"pw\",\"nickname\":\"Ann\"}],"
			+ "\"sessions\":[{\"sessionid\":\"s1\",\"userid\":\"u1\"}]";

	/** n records of a kind: ids p1..pn, titles "T1".., with the given extra JSON fields. */
	private static String records(String kind, String prefix, int n, String extra) {
		// Example: records("infos","i",2,"") yields ids i1 and i2, titles T1 and T2, covers c1 and
		// c2, and views 1 and 2. extra is appended inside each object, so it must start with a
		// comma.
		StringBuilder b = new StringBuilder("\"" + kind + "\":[");
		for (int i = 1; i <= n; i++) {
			b.append(i > 1 ? "," : "").append("{\"id\":\"").append(prefix).append(i).append("\",\"title\":\"T").append(i)
					.append("\",\"cover\":\"c").append(i).append("\",\"views\":").append(i).append(extra).append("}");
		}
		return b.append("]").toString();
	}

	private static int items(PullToRefreshListView lv) {
		// The adapter holds one row beyond the data, so 12 loaded records read as 12 here.
		return lv.getRefreshableView().getAdapter().getCount() - 1;
	}

	/**
	 * from > to drags upward (a pull-up at the bottom), while from < to drags downward (a refresh
	 * at the top). from == to is a tap.
	 */
	private static void drag(PullToRefreshListView lv, int from, int to) {
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, to, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, to, 0));
	}

	private static void pullUp(PullToRefreshListView lv) {
		// The list has to be scrolled to its last row and the main looper idled before the drag.
		// Without that, the gesture is not taken as a pull-up.
		lv.getRefreshableView().setSelection(lv.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(lv, 300, 100);
	}

	private static Intent tap(Activity screen, PullToRefreshListView lv, int position) {
		ListView list = lv.getRefreshableView();
		// The row id is taken from the list itself rather than passed as 0.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return nextStarted(screen);
	}

	private static String loaded(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webview_topicnews)).getLastLoadedUrl();
	}

	/**
	 * The forward button is expected to start a chooser that wraps an ACTION_SEND intent. The send
	 * intent's text is returned.
	 */
	private static String shared(Activity page) {
		page.findViewById(R.id.img_titlecommon_forward).performClick();
		Intent chooser = nextStarted(page);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	private static int icon(Activity page) {
		// The resource the favourite icon's drawable was created from tells the saved and unsaved
		// states apart.
		return shadowOf(((ImageView) page.findViewById(R.id.img_titlecommon_fav)).getDrawable()).getCreatedFromResId();
	}

	private static void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void topicTabPagesAndOpensTheArticleWhichSharesItsPage() throws Exception {
		// Twelve infos give a first page of 10 and a second page of 2. A third pull-up finds
		// nothing, shows 数据为空！ and keeps 12.
		serve("{" + records("infos", "i", 12, "") + "}");
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
		MainTabActivity host = controller.get();
		host.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshListView lv = (PullToRefreshListView) host.findViewById(R.id.home_list);
		waitFor(() -> items(lv) == 10);
		pullUp(lv);
		waitFor(() -> items(lv) == 12);
		pullUp(lv);
		waitToast("数据为空！");
		assertEquals(12, items(lv));
		// Scrolls up in 300 px steps until the list is at its top. Only there does the downward
		// drag refresh, which resets the feed to the first page of 10.
		while (lv.getRefreshableView().canScrollList(-1)) {
			lv.getRefreshableView().scrollListBy(-300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		drag(lv, 100, 300);
		waitFor(() -> items(lv) == 10);

		// Position 0 is the extra row, so position 2 is i2. The topicurl extra carries only the
		// id, and the page builds the URL from it.
		Intent open = tap(host, lv, 2);
		assertEquals(TopicNewsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("i2", open.getStringExtra("topicurl"));
		TopicNewsActivity page = start(TopicNewsActivity.class, open);
		String url = Constants.RootUrl + "phone/infoContent.do?beanid=i2";
		assertEquals(url, loaded(page));
		// The shared text only has to contain the page URL, not equal it.
		assertTrue(shared(page).contains(url));

		host.findViewById(R.id.layout_blesswall).performClick();
		assertEquals(BlessWallActivity.class.getName(), nextStarted(host).getComponent().getClassName());

		// an empty page that comes after the user left the screen is taken without a toast
		pullUp(lv);
		waitFor(() -> items(lv) == 12);
		// The observer records when the adapter is notified. The test waits for that after the
		// host has been destroyed, so the late answer is still applied.
		AtomicBoolean answered = new AtomicBoolean();
		lv.getRefreshableView().getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				answered.set(true);
			}
		});
		pullUp(lv);
		controller.pause().stop().destroy();
		waitFor(answered::get);
	}

	@Test
	public void favouriteAnswersEachCodeAsTheAppHandlesIt() throws Exception {
		serve("{" + LOGIN + "," + records("infos", "i", 1, "") + "}");
		// The Information passed to the page is parsed from the very record the backend holds.
		Information info = JsonParser.parserInformations(backend.records("infos").toString()).get(0);
		TopicNewsActivity page = start(TopicNewsActivity.class,
				new Intent().putExtra("topicurl", "i1").putExtra("information", info));
		// The page opens unsaved with forum_like. After a save it turns forum_like_red.
		assertEquals(R.drawable.forum_like, icon(page));
		page.findViewById(R.id.img_titlecommon_fav).performClick();
		assertEquals("请在个人登录后收藏！", ShadowToast.getTextOfLatestToast());

		Constants.mSession = "s1";
		page.findViewById(R.id.img_titlecommon_fav).performClick();
		waitToast("收藏成功！");
		assertEquals(R.drawable.forum_like_red, icon(page));
		assertTrue(Constants.isRefreCollect);
		assertEquals(1, backend.records("favourites").size());
		// A fresh page from the same intent finds the save already made and reports it.
		page = start(TopicNewsActivity.class, page.getIntent());
		page.findViewById(R.id.img_titlecommon_fav).performClick();
		waitToast("你已收藏过该资讯！");

		// A session the backend does not know gets the re-login toast.
		Constants.mSession = "expired";
		page.findViewById(R.id.img_titlecommon_fav).performClick();
		waitToast("收藏失败，请尝试重新登录！");
		// a page opened without an item has nothing to save
		start(TopicNewsActivity.class, new Intent()).findViewById(R.id.img_titlecommon_fav).performClick();
	}

	@Test
	public void artNewsListPagesAndOpensTheNewsPage() throws Exception {
		// Every seeded news item has type art, so both pages fill: 10 and then 12.
		serve("{" + records("news", "n", 12, ",\"type\":\"art\"") + "}");
		NewsListActivity screen = start(NewsListActivity.class, new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) screen.findViewById(R.id.lv_news);
		waitFor(() -> items(lv) == 10);
		pullUp(lv);
		waitFor(() -> items(lv) == 12);

		Intent open = tap(screen, lv, 11);
		assertEquals(NewsDetailActivity.class.getName(), open.getComponent().getClassName());
		NewsDetailActivity page = start(NewsDetailActivity.class, open);
		String url = Constants.RootUrl + "phone/newsDetail.do?beanid=n11";
		assertEquals(url, loaded(page));
		// Unlike the topic page, the news page shares exactly its URL.
		assertEquals(url, shared(page));
	}

	@Test
	public void studioNewsListsItsTypeAndItsPageSavesAFavourite() throws Exception {
		// Dropping the closing bracket lets one more record be appended to the news array. That
		// record, s9, has a different type, and records writes no other "]".
		serve("{" + LOGIN + "," + records("news", "n", 2, ",\"type\":\"art\"").replace("]", "")
				+ ",{\"id\":\"s9\",\"title\":\"Studio\",\"cover\":\"c\",\"views\":1,\"type\":\"8a7c9e234ab07aae014aba40152d0098\"}]}");
		StudioNewsActivity screen = start(StudioNewsActivity.class, new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) screen.findViewById(R.id.lv_news);
		// Only s9 appears, so this screen lists its own type alone and leaves out the two art
		// items.
		waitFor(() -> items(lv) == 1);

		NewsDetailActivity page = start(NewsDetailActivity.class, tap(screen, lv, 1));
		assertEquals(Constants.RootUrl + "phone/newsDetail.do?beanid=s9", loaded(page));
		Constants.mSession = "s1";
		page.findViewById(R.id.img_titlecommon_fav).performClick();
		waitToast("收藏成功！");
		assertEquals("s9", backend.records("favourites").get(0).getAsJsonObject().get("id").getAsString());
	}

	@Test
	public void wishWallPostsAWishAndShowsItOnReturn() throws Exception {
		serve("{\"wishes\":[{\"id\":\"1\",\"uname\":\"Bo\",\"content\":\"old\",\"cdateString\":\"2015-01-01 10:00:00\",\"bg\":\"1\",\"pid\":\"\"}]}");
		ActivityController<BlessWallActivity> wall = Robolectric.buildActivity(BlessWallActivity.class, new Intent()).setup();
		PullToRefreshListView lv = (PullToRefreshListView) wall.get().findViewById(R.id.lv_blesswall);
		waitFor(() -> items(lv) == 1);

		wall.get().findViewById(R.id.img_titlecommon_forward).performClick();
		BlessWallSendActivity send = start(BlessWallSendActivity.class, nextStarted(wall.get()));
		((EditText) send.findViewById(R.id.et_sendbless_name)).setText("Ann");
		((EditText) send.findViewById(R.id.et_sendbless_content)).setText("pass the exam");
		// The third background choice is stored as bg "3", which is checked on the reloaded row.
		send.findViewById(R.id.rbtn_blesssend_type3).performClick();
		send.findViewById(R.id.tv_titletext_done).performClick();
		waitToast("许愿成功！");
		assertTrue(send.isFinishing());

		// Pausing and resuming the wall is what reloads it to show the new wish.
		wall.pause().resume();
		drag(lv, 10, 10); // a tap on the old row while the reload is under way
		waitFor(() -> items(lv) == 2);
		// The new wish is at position 1, the first data row, ahead of the older wish.
		BlessWall first = (BlessWall) lv.getRefreshableView().getItemAtPosition(1);
		assertEquals("Ann", first.getUname());
		assertEquals("pass the exam", first.getContent());
		assertEquals("3", first.getBg());
	}

	@Test
	public void wishSendChecksEmptyAndTooLongFieldsBeforePosting() throws Exception {
		// No records are seeded, so a post would add the first wish.
		serve("{}");
		BlessWallSendActivity send = start(BlessWallSendActivity.class, new Intent());
		EditText name = (EditText) send.findViewById(R.id.et_sendbless_name);
		EditText content = (EditText) send.findViewById(R.id.et_sendbless_content);
		// Each case gives a name, a content and the toast expected. 16 name characters is one over
		// the limit of 15, and 151 content characters is one over 150.
		String[][] cases = { { "", "x", "请填写姓名" }, { "Ann", "", "请填写愿望^_^" },
				{ "n".repeat(16), "x", "姓名超过15个字" }, { "Ann", "c".repeat(151), "内容超过150个字" } };
		for (String[] c : cases) {
			name.setText(c[0]);
			content.setText(c[1]);
			send.findViewById(R.id.tv_titletext_done).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// No case reached the backend, and the form stays open.
		assertEquals(0, backend.records("wishes").size());
		assertFalse(send.isFinishing());
	}

	@Test
	public void favouriteNewsListOpensItsArticleAsSaved() throws Exception {
		// Only i2 is a favourite, so the list shows one row.
		serve("{" + LOGIN + "," + records("infos", "i", 2, "")
				+ ",\"favourites\":[{\"userid\":\"u1\",\"kind\":\"info\",\"id\":\"i2\"}]}");
		Constants.mSession = "s1";
		MyNewsActivity screen = start(MyNewsActivity.class, new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) screen.findViewById(R.id.lv_mynews);
		waitFor(() -> items(lv) == 1);

		TopicNewsActivity page = start(TopicNewsActivity.class, tap(screen, lv, 1));
		assertEquals(Constants.RootUrl + "phone/infoContent.do?beanid=i2", loaded(page));
		// Opened from the favourites list, the page starts with the saved icon.
		assertEquals(R.drawable.forum_like_red, icon(page));
		page.findViewById(R.id.img_titlecommon_fav).performClick();
		// Idles the looper so that any toast from the tap would show. None appears for an item
		// already marked saved.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void topicFeedScrolledWhileRefreshing() throws Exception {
		serve("{" + records("infos", "i", 10, "") + "}");
		MainTabActivity host = start(MainTabActivity.class, new Intent());
		host.getSupportFragmentManager().executePendingTransactions();
		PullToRefreshListView lv = (PullToRefreshListView) host.findViewById(R.id.home_list);
		waitFor(() -> items(lv) == 10);
		// Scrolls the list while the refresh started by the downward drag is still running. The
		// feed has to end with the same 10 rows.
		drag(lv, 100, 300);
		lv.getRefreshableView().scrollListBy(300);
		waitFor(() -> items(lv) == 10);
	}
}
