/*
 * Exercises the studio room screen, collected rooms, the schools of a province, the question
 * library and hot professions against the backend replacement, using list taps, clicks and
 * synthetic touch events. ROOM seeds a user and session, photos, two albums, two studios and two
 * posts, and tests wrap it in braces before serving it. Lists are PullToRefreshListViews whose row
 * 0 is the list's own; items subtracts that row, and in lists without a header position n is the
 * nth item. page fetches the URL handed to a WebView so the test can check what the backend serves
 * there.
 */
package com.syrovio.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovio.paint.model.College;
import com.syrovio.paint.model.ImageMode;
import com.syrovio.paint.ui.DisplayImageActivity;
import com.syrovio.paint.ui.FirmProvinceSchoolActivity;
import com.syrovio.paint.ui.ForumDetailActivity;
import com.syrovio.paint.ui.HomeImagesActivity;
import com.syrovio.paint.ui.HotProfActivity;
import com.syrovio.paint.ui.MainTabActivity;
import com.syrovio.paint.ui.MyCollectRoomActivity;
import com.syrovio.paint.ui.QuestionLibActivity;
import com.syrovio.paint.ui.RoomDetailActivity;
import com.syrovio.paint.ui.SendArticleActivity;
import com.syrovio.paint.ui.UnivDetailActivity;
import com.syrovio.paint.ui.WebViewActivity;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.SchoolBannerView;
import com.syrovio.paint.view.banner.ScrollLayout;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 14 (studio room, collected rooms, schools of a province) and the question library and hot professions of job 12. */
public class StudioRoomTest extends JobSupport {
	/**
	 * Serves as the backend's user and, parsed by login, as Constants.mUser.
	 */
	private static final String USER = "{\"id\":\"u1\",\"username\":\"ann\",\"password\":\"pw\",\"nickname\":\"Ann\"}";
	/**
	 * Studio t1 has top album al1 listing p1 and p2, one image p1 and circle c1, to which only
	 * post f1 belongs; t2's album al0 is empty. Only p1 has a photo record, with a description.
	 */
	private static final String ROOM = "\"users\":[" + USER + "],\"sessions\":[{\"sessionid\":\"s1\",\"userid\":\"u1\"}],"
			+ "\"photos\":[{\"id\":\"p1\",\"des\":\"教室\"}],"
			+ "\"albums\":[{\"id\":\"al1\",\"images\":[\"p1\",\"p2\"]},{\"id\":\"al0\",\"images\":[]}],"
			+ "\"studios\":[{\"id\":\"t1\",\"name\":\"青蓝画室\",\"year\":\"2005\",\"stunum\":\"300\",\"address\":\"望京\",\"phone\":\"010-1\","
			+ "\"views\":\"50\",\"province\":\"北京\",\"images\":[\"p1\"],\"topalbumid\":\"al1\",\"circleid\":\"c1\"},"
			+ "{\"id\":\"t2\",\"name\":\"西湖画室\",\"topalbumid\":\"al0\"}],"
			+ "\"posts\":[{\"id\":\"f1\",\"title\":\"冬季班\",\"praiseNum\":\"5\",\"commentNum\":\"2\",\"circle\":{\"id\":\"c1\"}},"
			+ "{\"id\":\"f2\",\"title\":\"别处\",\"circle\":{\"id\":\"c2\"}}]";

	/** The page a WebView is given, as the backend replacement serves it. */
	private static String page(String url) throws Exception {
		// The body is decoded as UTF-8 so non-ASCII titles in the page compare equal.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Sets the login directly, with no login request; it must run after serve, which clears these
	 * fields.
	 */
	private static void login() {
		Constants.mSession = "s1";
		Constants.mUser = JsonParser.ParserUser(USER);
	}

	/**
	 * One less than the adapter count, leaving out the list's own row 0; in a room this still
	 * counts the header.
	 */
	private static int items(PullToRefreshListView lv) {
		return lv.getRefreshableView().getAdapter().getCount() - 1;
	}

	private static Intent tap(Activity screen, PullToRefreshListView lv, int position) {
		ListView list = lv.getRefreshableView();
		// performItemClick with a null view still reaches the item click listener with the
		// position and its id.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		return nextStarted(screen);
	}

	private static Intent click(Activity screen, View view) {
		view.performClick();
		return nextStarted(screen);
	}

	private static RoomDetailActivity room(String id) {
		return start(RoomDetailActivity.class, new Intent().putExtra(RoomDetailActivity.KEY_ROOM_ID, id));
	}

	/** The room's header: the list's own row is 0, the header 1. */
	private static View head(RoomDetailActivity room) {
		ListView list = ((PullToRefreshListView) room.findViewById(R.id.listView)).getRefreshableView();
		// The adapter hands back the header view it holds, so its children can be read and clicked
		// directly.
		return list.getAdapter().getView(1, null, list);
	}

	@Test
	public void roomShowsBannerPostsAndPicturesAndLeadsOn() throws Exception {
		serve("{" + ROOM + "}");
		RoomDetailActivity room = room("t1");
		PullToRefreshListView lv = (PullToRefreshListView) room.findViewById(R.id.listView);
		View head = head(room);
		SchoolBannerView banner = (SchoolBannerView) head.findViewById(R.id.banner);
		// In the room, 2 items are the header plus f1, the one post in circle c1; the banner is
		// expected to reach three children once the two-picture album has loaded.
		waitFor(() -> items(lv) == 2 && banner.getChildCount() == 3);
		// The loading dialog must be closed once both loads have finished.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("青蓝画室", ((TextView) head.findViewById(R.id.toptext)).getText().toString());
		assertTrue(((TextView) head.findViewById(R.id.roomInfo)).getText().toString().contains("画室地址：望京"));
		// picNum counts the studio's own images: one, p1.
		assertEquals("1", ((TextView) head.findViewById(R.id.picNum)).getText().toString());
		assertEquals("人气值：50", ((TextView) head.findViewById(R.id.popularity)).getText().toString());

		// the banner: two album pictures, loaded; a tap on the banner itself leaves it turning, and
		// after one turn a tap opens the viewer at the second
		waitFor(() -> ((ImageView) banner.getChildAt(1)).getDrawable() instanceof BitmapDrawable);
		// A down and an up at the same point form a tap on the banner itself, which must not stop
		// it turning; idling one auto-next period turns it once, so child 1 then opens the viewer
		// at index 1.
		long t = SystemClock.uptimeMillis();
		banner.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		banner.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 20, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ScrollLayout.getAutoNextMillisecond()));
		Intent viewer = click(room, banner.getChildAt(1));
		assertEquals(DisplayImageActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("key_images_index", -1));
		// The viewer gets the whole album: p2 is listed by id though it has no photo record, and
		// p1's url is its id.
		ArrayList<ImageMode> shown = (ArrayList<ImageMode>) viewer.getSerializableExtra("key_images_url");
		assertEquals("p2", shown.get(1).id);
		assertEquals("p1", shown.get(0).url);

		// Position 2 is f1, after the list's own row and the header; its praise count 5 travels as
		// key_article_fav.
		Intent post = tap(room, lv, 2);
		assertEquals(ForumDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("f1", post.getStringExtra("key_article_id"));
		assertEquals("5", post.getStringExtra("key_article_fav"));

		// The intro URL ends with the studio id, and the page served there names the studio.
		Intent intro = click(room, head.findViewById(R.id.itemDesc));
		assertEquals(WebViewActivity.class.getName(), intro.getComponent().getClassName());
		assertTrue(intro.getStringExtra("webview_url").endsWith("/studioid/t1"));
		assertTrue(page(intro.getStringExtra("webview_url")).contains("<h1>青蓝画室</h1>"));

		// The write button passes the studio's circle id c1 for the new post.
		Intent write = click(room, room.findViewById(R.id.mark));
		assertEquals(SendArticleActivity.class.getName(), write.getComponent().getClassName());
		assertEquals("c1", write.getStringExtra("key_circle_id"));

		// The pictures screen, opened from the header, lists the one image p1 with its description
		// as title.
		Intent pictures = click(room, head.findViewById(R.id.itemImages));
		HomeImagesActivity grid = start(HomeImagesActivity.class, pictures);
		assertEquals(1, ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount());
		assertEquals("教室", ((ImageMode) ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getItem(0)).title);
	}

	@Test
	public void collectingARoomListsItAmongTheCollectedRooms() throws Exception {
		serve("{" + ROOM + "}");
		// A session is needed for the collect request to succeed.
		login();
		RoomDetailActivity room = room("t1");
		waitFor(() -> items((PullToRefreshListView) room.findViewById(R.id.listView)) == 2);
		View star = room.findViewById(R.id.collectBg);
		// The star's background resource shows the state: not collected at first, collected after
		// the success toast; a second tap gives the already-collected toast.
		assertEquals(R.drawable.d_studio_colect, shadowOf(star.getBackground()).getCreatedFromResId());
		room.findViewById(R.id.collect).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.d_studio_colect_pre, shadowOf(star.getBackground()).getCreatedFromResId());
		room.findViewById(R.id.collect).performClick();
		waitFor(() -> "你已收藏过该画室！".equals(ShadowToast.getTextOfLatestToast()));

		// The collected list holds one room; position 1 opens it with key_room_id t1.
		MyCollectRoomActivity mine = start(MyCollectRoomActivity.class, new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) mine.findViewById(R.id.listView);
		waitFor(() -> items(lv) == 1);
		Intent open = tap(mine, lv, 1);
		assertEquals(RoomDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("t1", open.getStringExtra("key_room_id"));
	}

	@Test
	public void collectingWhenLoggedOutAsksToLogInAgain() throws Exception {
		serve("{" + ROOM + "}");
		RoomDetailActivity room = room("t1");
		waitFor(() -> items((PullToRefreshListView) room.findViewById(R.id.listView)) == 2);
		// Without a session the collect fails with a toast and no favourites record is written.
		room.findViewById(R.id.collect).performClick();
		waitFor(() -> "收藏失败，请尝试重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, backend.records("favourites").size());

		MyCollectRoomActivity mine = start(MyCollectRoomActivity.class, new Intent());
		// Logged out, the collected list stays empty once its loading dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, items((PullToRefreshListView) mine.findViewById(R.id.listView)));
	}

	@Test
	public void albumWithoutPicturesHidesTheBannerAndAnAlbumFillsThePicturesScreen() throws Exception {
		serve("{" + ROOM + "}");
		RoomDetailActivity room = room("t2");
		SchoolBannerView banner = (SchoolBannerView) head(room).findViewById(R.id.banner);
		// t2's album al0 has no images, so the banner is expected to be hidden.
		waitFor(() -> banner.getVisibility() == View.GONE);
		// The static MainTabActivity.mContext is pointed at the room before the empty banner is
		// drawn and turned; both must leave it with no children.
		MainTabActivity.mContext = room;
		banner.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
		banner.showNext();
		assertEquals(0, banner.getChildCount());

		// Opened by album id al1, the grid loads that album's two pictures.
		HomeImagesActivity grid = start(HomeImagesActivity.class,
				new Intent().putExtra(HomeImagesActivity.IMAGE_FOLDER_ID, "al1").putExtra(HomeImagesActivity.IMAGE_FOLDER_TITLE, "相册"));
		GridView cells = (GridView) grid.findViewById(R.id.gridView);
		waitFor(() -> cells.getAdapter().getCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the viewer's list comes back (here with one picture) and the grid shows that list
		cells.performItemClick(null, 0, 0);
		Intent viewer = nextStarted(grid);
		// The viewer's list is cut to its first picture and returned with result code 1; the grid
		// must take over that list, going from 2 cells to 1.
		ArrayList<ImageMode> back = new ArrayList<ImageMode>(((ArrayList<ImageMode>) viewer.getSerializableExtra("key_images_url")).subList(0, 1));
		shadowOf(grid).receiveResult(viewer, 1, new Intent().putExtra("key_images_url", back));
		assertEquals(1, cells.getAdapter().getCount());
	}

	@Test
	public void questionLibraryPagesToTheEndAndOpensAQuestion() throws Exception {
		// 25 questions, q1 to q25, fill one page of 20 and a second of 5.
		StringBuilder questions = new StringBuilder("{\"questionLib\":[");
		for (int i = 1; i <= 25; i++) {
			questions.append(i > 1 ? "," : "").append("{\"id\":\"q").append(i).append("\",\"title\":\"题").append(i).append("\"}");
		}
		serve(questions.append("]}").toString());
		QuestionLibActivity lib = start(QuestionLibActivity.class, new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) lib.findViewById(R.id.listView);
		// The first load shows 20, one pull-up adds the other 5, and a further pull finds none and
		// toasts, leaving 25.
		waitFor(() -> items(lv) == 20);
		pullUp(lv);
		waitFor(() -> items(lv) == 25);
		pullUp(lv);
		waitFor(() -> "没有更多内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(25, items(lv));
		// Position 21 is q21, since the list's own row takes position 0; the detail URL ends with
		// that id.
		Intent page = tap(lib, lv, 21);
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://exam.example/college/examDetail/id/q21", page.getStringExtra("webview_url"));
		assertEquals("题21", page.getStringExtra("webview_name"));
		assertTrue(page(page.getStringExtra("webview_url")).contains("<h1>题21</h1>"));
	}

	@Test
	public void hotProfessionOpensItsPage() throws Exception {
		serve("{\"hotProfs\":[{\"id\":\"hp1\",\"title\":\"动画\"},{\"id\":\"hp2\",\"title\":\"视觉传达\"}]}");
		HotProfActivity hot = start(HotProfActivity.class, new Intent());
		PullToRefreshListView lv = (PullToRefreshListView) hot.findViewById(R.id.listView);
		waitFor(() -> items(lv) == 2);
		// Position 2 is hp2; its page URL ends with its id and its title travels as webview_name.
		Intent page = tap(hot, lv, 2);
		assertEquals("http://www.site.example/college/specDetail/id/hp2", page.getStringExtra("webview_url"));
		assertEquals("视觉传达", page.getStringExtra("webview_name"));
		assertTrue(page(page.getStringExtra("webview_url")).contains("<h1>视觉传达</h1>"));
	}

	@Test
	public void schoolsOfANamedProvinceOpenTheSchool() throws Exception {
		// Two of the three colleges have locationId 110000, so the province list shows s1 and s3
		// and position 2 opens s3.
		serve("{\"colleges\":[{\"id\":\"s1\",\"name\":\"中央美院\",\"locationId\":\"110000\"},"
				+ "{\"id\":\"s2\",\"name\":\"中国美院\",\"locationId\":\"330000\"},{\"id\":\"s3\",\"name\":\"清华美院\",\"locationId\":\"110000\"}]}");
		FirmProvinceSchoolActivity schools = start(FirmProvinceSchoolActivity.class, new Intent()
				.putExtra(FirmProvinceSchoolActivity.KEY_PROVINCE_NAME, "北京").putExtra(FirmProvinceSchoolActivity.KEY_PROVINCE_ID, "110000"));
		PullToRefreshListView lv = (PullToRefreshListView) schools.findViewById(R.id.listView);
		waitFor(() -> items(lv) == 2);
		assertEquals("北京", ((TextView) schools.findViewById(R.id.view_title)).getText().toString());
		Intent open = tap(schools, lv, 2);
		assertEquals(UnivDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("s3", ((College) open.getSerializableExtra("univModel")).getId());
	}

	/**
	 * Scrolls to the bottom, then sends a down at y 300, a move to y 100 and an up, an upward drag
	 * of 200 pixels that the list is expected to take as loading more at its end.
	 */
	private static void pullUp(PullToRefreshListView lv) {
		// Selecting the last row puts the list at its end before the drag starts; the idle lets it
		// lay out there.
		lv.getRefreshableView().setSelection(lv.getRefreshableView().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 100, 0));
	}
}
