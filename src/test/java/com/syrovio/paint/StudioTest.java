/*
 * Robolectric tests that drive the studio tab, the province and search lists, a studio's detail
 * and photo screens, and the favourite-studio list, all against a backend seeded through serve
 * with the JSON that data and studio build. Each test seeds the data before starting any screen,
 * because the first loads are awaited without any tap. The tests then check list counts, toasts
 * and the intents that taps start. drag, tap and text are the shared gesture, click and read
 * helpers. Tests that cut the network or repoint a static Constants URL put it back afterwards,
 * since those statics outlive the test.
 */
package com.syrovio.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovio.paint.model.Photo;
import com.syrovio.paint.model.Studio;
import com.syrovio.paint.ui.AdDetailsActivity;
import com.syrovio.paint.ui.MyStudioActivity;
import com.syrovio.paint.ui.StudioDetailActivity;
import com.syrovio.paint.ui.StudioListActivity;
import com.syrovio.paint.ui.StudioPictureActivity;
import com.syrovio.paint.ui.StudioSearchActivity;
import com.syrovio.paint.ui.StudioWebViewActivity;
import com.syrovio.paint.ui.TabStudio;
import com.syrovio.paint.ui.ViewImgActivity;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Jobs 15, 16 and the studio part of 18: the studio tab, its lists, a studio's detail and photos, favourite studios. */
public class StudioTest extends JobSupport {
	/**
	 * One user u1 whose only session is s1. Setting Constants.mSession to "s1" acts as logged in,
	 * while a value such as "expired" matches no seeded session.
	 */
	static final String LOGIN = "\"users\":[{\"id\":\"u1\",\"username\":\"ann\",\"password\":\"pw\",\"nickname\":\"Ann\"}],"
			+ "\"sessions\":[{\"sessionid\":\"s1\",\"userid\":\"u1\"}]";
	/**
	 * Parsed by JsonParser.ParserUser into Constants.mUser so the favourite request has a user
	 * that matches u1 of LOGIN.
	 */
	private static final String USER = "{\"id\":\"u1\",\"username\":\"ann\",\"nickname\":\"Ann\"}";

	/** Eleven studios in Beijing (b1..b11, b11 without images) and 西湖画室 (t9) in Zhejiang, with photos, a hiring entry and two ads. */
	private static String data(String favourites) {
		// The favourites argument is spliced raw into the array, so "" gives an empty favourites
		// list and a caller's record must already be a valid JSON object.
		StringBuilder s = new StringBuilder("{" + LOGIN + ",\"favourites\":[" + favourites + "],"
				+ "\"photos\":[{\"id\":\"p1\",\"name\":\"教室\"},{\"id\":\"p2\",\"name\":\"作品一\"},{\"id\":\"p3\",\"name\":\"作品二\"}],"
				+ "\"ads\":[{\"id\":\"a1\",\"title\":\"招生季\",\"cover\":\"p1\",\"type\":\"8a7c9e234c47544c014c50523e0d00d8\"},"
				+ "{\"id\":\"a2\",\"title\":\"美院开放日\",\"type\":\"school\"}],"
				+ "\"bizIntros\":[{\"id\":\"h1\",\"title\":\"西湖画室招生\",\"sid\":\"t9\",\"content\":\"集训班\"}],\"studios\":[");
		// Eleven Beijing studios make the first page of ten leave one behind, and t9 after them
		// makes the unfiltered total 12.
		for (int i = 1; i <= 11; i++) {
			String studio = studio("b" + i, "北京画室" + i, "110000");
			// b11 loses its images by text replacement. This only works while the replaced text
			// matches what studio writes exactly; otherwise b11 would silently keep its image.
			s.append(i == 11 ? studio.replace(",\"images\":[\"p1\"]", "") : studio).append(',');
		}
		// t9 is appended last, so in the unfiltered list it sits at position 11, which the tab
		// test taps.
		return s.append(studio("t9", "西湖画室", "330000")).append("]}").toString();
	}

	private static String studio(String id, String name, String location) {
		// Every studio shares all fields except id, name and locationId. views starts at "20",
		// which the detail test expects to become 21 once t9's detail is opened.
		return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"色彩\",\"cover\":\"p1\",\"province\":\"浙江\","
				+ "\"year\":\"2010\",\"stunum\":\"150\",\"address\":\"杭州市西湖区\",\"phone\":\"0571-1234567\",\"views\":\"20\","
				+ "\"locationId\":\"" + location + "\",\"images\":[\"p1\"],\"excellentWorks\":[\"p2\",\"p3\"]}";
	}

	/** A drag up by 200 px (pull up at the bottom) or down (pull down at the top). */
	static void drag(View v, boolean up) {
		// All three events share the same down time t and step 10 ms apart. Going up means y moves
		// from 300 to 100, and going down means y moves from 100 to 300, a 200 px travel either
		// way.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, up ? 300 : 100, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, up ? 100 : 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, up ? 100 : 300, 0));
	}

	static void tap(AdapterView<?> v, int position) {
		// No row view is passed, and the position doubles as the item id.
		v.performItemClick(null, position, position);
	}

	private static void tap(View root, int id) {
		// Throws a NullPointerException if no view with that id is under root.
		root.findViewById(id).performClick();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void studioTabShowsAdsAndLoadsMoreStudiosAndOpensEachScreen() throws Exception {
		serve(data(""));
		// The tab needs nothing of the main tabs, so a plain support-v4 activity hosts it.
		FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TabStudio studio = new TabStudio();
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, studio).commit();
		// Runs the commit at once so that studio.getView() below is not null.
		main.getSupportFragmentManager().executePendingTransactions();
		View tab = studio.getView();
		AdapterView<?> grid = (AdapterView<?>) tab.findViewById(R.id.gv_tab4_studio);
		AdapterView<?> ads = (AdapterView<?>) tab.findViewById(R.id.gallery_studio);
		// Two ads are seeded, yet the gallery holds one. The tap below shows that it is a1.
		waitFor(() -> grid.getCount() == 10 && ads.getCount() == 1);
		assertEquals("点击加载更多", text(tab, R.id.tv_tabuniv_load));

		// The first tap fetches the remaining two studios (10 + 2 = 12). The second finds nothing
		// more, so the count stays 12 and the label returns to 点击加载更多.
		tap(tab, R.id.tv_tabuniv_load);
		waitFor(() -> grid.getCount() == 12);
		tap(tab, R.id.tv_tabuniv_load);
		waitFor(() -> "点击加载更多".equals(text(tab, R.id.tv_tabuniv_load)));
		assertEquals(12, grid.getCount());
		// b11 has no images: its row shows the loading image, not the cover of the row it recycles
		View row = grid.getAdapter().getView(0, null, grid);
		// Position 0 (b1) first has to show a real cover instead of the loading drawable. Only
		// then does recycling its row for position 10 (b11) test that the old cover is replaced.
		waitFor(() -> shadowOf(((ImageView) row.findViewById(R.id.img_item_studiogv)).getDrawable()).getCreatedFromResId() != R.drawable.imgloading);
		View recycled = grid.getAdapter().getView(10, row, grid);
		assertEquals(R.drawable.imgloading, shadowOf(((ImageView) recycled.findViewById(R.id.img_item_studiogv)).getDrawable()).getCreatedFromResId());

		tap(ads, 0);
		Intent ad = nextStarted(main);
		assertEquals(AdDetailsActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals(Constants.AdDetails + "?beanid=a1", ad.getStringExtra("adurl"));
		// Position 11 is t9, the last studio that data appends.
		tap(grid, 11);
		assertEquals("西湖画室", ((Studio) nextStarted(main).getSerializableExtra("studioModel")).getName());

		tap(tab, R.id.rlayout_tab4_province);
		View provinces = tab.findViewById(R.id.layout_tab2_province);
		assertEquals(View.VISIBLE, provinces.getVisibility());
		// Position 10 of the province grid yields code 330000, which matches t9's locationId.
		// Picking a province also hides the panel.
		tap((AdapterView<?>) tab.findViewById(R.id.gv_tab2_province), 10);
		assertEquals(View.GONE, provinces.getVisibility());
		assertEquals("330000", nextStarted(main).getStringExtra("provinceCode"));
		tap(tab, R.id.right_btn);
		assertEquals(StudioSearchActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void provinceListShowsItsStudiosAndPullsUpTheNextPage() throws Exception {
		serve(data(""));
		// With provinceCode 110000, only the eleven Beijing studios qualify. The first page shows
		// ten of them, and the list's one extra row makes the count 11.
		StudioListActivity list = start(StudioListActivity.class,
				new Intent().putExtra("provinceCode", "110000"));
		PullToRefreshListView lv = (PullToRefreshListView) list.findViewById(R.id.lv_studiolist);
		ListView inner = lv.getRefreshableView();
		waitFor(() -> inner.getCount() == 11);
		// Selecting the last row brings the list to its bottom, so the upward drag counts as a
		// pull-up.
		inner.setSelection(10);
		waitFor(() -> true);
		// an answer that is no list still ends the pull, so the next pull-up loads the page
		View spinner = list.findViewById(R.id.pbar_studiolist);
		String studios = Constants.StudioUrl;
		try {
			// Pointing StudioUrl at an image makes the answer something that is not a list. The
			// spinner is set visible first, so its going GONE shows that the pull ended.
			Constants.StudioUrl = Constants.ImgUrl + "p1";
			spinner.setVisibility(View.VISIBLE);
			drag(lv, true);
			waitFor(() -> spinner.getVisibility() == View.GONE);
		} finally {
			Constants.StudioUrl = studios;
		}
		// The next pull-up goes to the real URL and brings in b11, so the count becomes 11 studios
		// plus the extra row.
		drag(lv, true);
		waitFor(() -> inner.getCount() == 12);
		tap(inner, 11);
		assertEquals("北京画室11", ((Studio) nextStarted(list).getSerializableExtra("studioModel")).getName());
	}

	/** Searches for 西湖 and taps the hit: the intent that opens its detail. */
	private Intent searchHit() throws Exception {
		// The search screen is started with focus on the query field, as the search tap expects a
		// focused view.
		StudioSearchActivity search = start(StudioSearchActivity.class, new Intent());
		EditText query = (EditText) search.findViewById(R.id.et_title);
		query.requestFocus();
		shadowOf(search).setCurrentFocus(query);
		// An empty query only shows a toast; no search is sent.
		tap(search.getWindow().getDecorView(), R.id.tv_title_search);
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());
		query.setText("西湖");
		tap(search.getWindow().getDecorView(), R.id.tv_title_search);
		ListView inner = ((PullToRefreshListView) search.findViewById(R.id.listView)).getRefreshableView();
		// 西湖 matches t9 alone, so the count of 2 is one hit plus the extra row. The miss that
		// follows leaves just the extra row (1).
		waitFor(() -> inner.getCount() == 2);
		query.setText("没有这家");
		tap(search.getWindow().getDecorView(), R.id.tv_title_search);
		waitFor(() -> inner.getCount() == 1);
		query.setText("西湖");
		tap(search.getWindow().getDecorView(), R.id.tv_title_search);
		waitFor(() -> inner.getCount() == 2);
		// Position 1 is the hit, since position 0 is the extra row.
		tap(inner, 1);
		return nextStarted(search);
	}

	@Test
	public void searchFindsStudiosByName() throws Exception {
		serve(data(""));
		Intent hit = searchHit();
		assertEquals(StudioDetailActivity.class.getName(), hit.getComponent().getClassName());
		assertEquals("t9", ((Studio) hit.getSerializableExtra("studioModel")).getId());
	}

	@Test
	public void newSearchReplacesOneStillLoadingAndAFailedPullUpCanBeRepeated() throws Exception {
		serve(data(""));
		StudioSearchActivity search = start(StudioSearchActivity.class, new Intent());
		EditText query = (EditText) search.findViewById(R.id.et_title);
		query.requestFocus();
		shadowOf(search).setCurrentFocus(query);
		View root = search.getWindow().getDecorView();
		View spinner = search.findViewById(R.id.pbar_searchstudio);
		PullToRefreshListView lv = (PullToRefreshListView) search.findViewById(R.id.listView);
		ListView inner = lv.getRefreshableView();
		// The 北京 search is sent before the 西湖 one has answered. A count of 11 (ten Beijing studios
		// plus the extra row) shows that the later search's page is the one shown.
		query.setText("西湖");
		tap(root, R.id.tv_title_search);
		query.setText("北京");
		tap(root, R.id.tv_title_search);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		assertEquals(11, inner.getCount());
		inner.setSelection(10);
		waitFor(() -> true);
		// cutOff returns the proxy port, which is restored afterwards. While the network is cut,
		// the pull-up fails but still ends, so after the restore the next pull brings the count to
		// 12.
		String port = cutOff();
		spinner.setVisibility(View.VISIBLE);
		drag(lv, true);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		System.setProperty("http.proxyPort", port);
		drag(lv, true);
		waitFor(() -> inner.getCount() == 12);
		// the frame after a new search lays out the emptied list
		query.setText("上海");
		tap(root, R.id.tv_title_search);
		// Lays the inner list out at 480×800 by hand to play that frame.
		inner.layout(0, 0, 480, 800);
		waitFor(() -> spinner.getVisibility() == View.GONE);
	}

	@Test
	public void studioDetailShowsInfoHiringPhotosAndFavourites() throws Exception {
		serve(data(""));
		// The intent from searchHit carries t9, so this is 西湖画室's detail.
		StudioDetailActivity detail = start(StudioDetailActivity.class, searchHit());
		View root = detail.getWindow().getDecorView();
		assertEquals("西湖画室", text(root, R.id.tv_titlecommon));
		// picNum counts excellentWorks (p2 and p3 make 2). The studio picture count counts images
		// (p1 alone makes 1).
		assertEquals("2", text(root, R.id.picNum));
		assertEquals("1  张", text(root, R.id.tv_studiodetail_picnum));
		assertTrue(text(root, R.id.tv_univdetail_info).contains("画室地址：杭州市西湖区"));
		AdapterView<?> hire = (AdapterView<?>) root.findViewById(R.id.lv_univerdetail_hire);
		// records("studios").get(11) is t9, the twelfth record. Its views must go from 20 to 21
		// once the detail has loaded.
		waitFor(() -> hire.getCount() == 1 && backend.records("studios").get(11).getAsJsonObject().get("views").getAsInt() == 21);

		tap(hire, 0);
		Intent page = nextStarted(detail);
		assertEquals(StudioWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(Constants.StudioHireDetailUrl + "?introId=h1", page.getStringExtra("univerurl"));
		tap(root, R.id.rlayout_univdetail_desc);
		assertTrue(nextStarted(detail).getStringExtra("univerurl").endsWith("detailText.action?type=1&studioId=t9"));

		// The works screen lists p2 and p3. Tapping position 1 opens the viewer at index 1, where
		// the gallery holds p3.
		tap(root, R.id.rlayout_univdetail_icon);
		Intent works = nextStarted(detail);
		StudioPictureActivity pictures = start(StudioPictureActivity.class, works);
		tap(((com.syrovio.paint.view.pulltorefresh.PullToRefreshGridView) pictures.findViewById(R.id.gv_univpic))
				.getRefreshableView(), 1);
		Intent viewer = nextStarted(pictures);
		assertEquals(ViewImgActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("imgPosition", -1));
		assertEquals("p3", ((ArrayList<Photo>) viewer.getSerializableExtra("gallery")).get(1).getId());
		// The place screen gets t9's images, which is one photo.
		tap(root, R.id.rlayout_studiodetail_place);
		assertEquals(1, ((ArrayList<?>) nextStarted(detail).getSerializableExtra("studiopictures")).size());

		tap(root, R.id.img_titlecommon_forward);
		assertEquals("请在个人登录后收藏！", ShadowToast.getTextOfLatestToast());
		// Logging in means setting both statics directly: session s1 and the parsed u1.
		Constants.mSession = "s1";
		Constants.mUser = JsonParser.ParserUser(USER);
		tap(root, R.id.img_titlecommon_forward);
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.records("favourites").size());
		assertTrue(Constants.isRefreCollect);
		// A second detail screen for t9 is opened through a fresh search. With the network cut,
		// saving fails with 收藏失败！. After the port is restored, the same star reports the earlier
		// save, so the failure did not block a retry.
		StudioDetailActivity again = start(StudioDetailActivity.class, searchHit());
		String port = cutOff();
		tap(again.getWindow().getDecorView(), R.id.img_titlecommon_forward);
		waitFor(() -> "收藏失败！".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("http.proxyPort", port);
		tap(again.getWindow().getDecorView(), R.id.img_titlecommon_forward);
		waitFor(() -> "你已收藏过该画室！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void favouriteStudiosLoadAfterABadAnswerAndOpenAsFavourites() throws Exception {
		// One favourite record links u1 to studio t9.
		serve(data("{\"userid\":\"u1\",\"kind\":\"studio\",\"id\":\"t9\"}"));
		// Starting under an expired session makes the first answer carry no data.
		Constants.mSession = "expired";
		MyStudioActivity mine = start(MyStudioActivity.class, new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) mine.findViewById(R.id.lv_mystudio);
		// The first answer is "log in again" (no data); pulls keep coming until one loads.
		Constants.mSession = "s1";
		// Each poll drags again. The expected count of 2 is the single favourite plus the extra
		// row.
		waitFor(() -> {
			drag(lv, true);
			return lv.getRefreshableView().getCount() == 2;
		});
		tap(lv.getRefreshableView(), 1);
		Intent detail = nextStarted(mine);
		assertTrue(detail.getBooleanExtra("univfav", false));
		assertEquals("t9", ((Studio) detail.getSerializableExtra("studioModel")).getId());
	}
}
