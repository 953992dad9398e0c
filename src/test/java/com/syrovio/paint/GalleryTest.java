/*
 * Exercises the picture screens against DATA: the gallery tab inside the main tabs with its three
 * modes, switched by button and by horizontal fling; category albums and their photos; the photo
 * viewer's paging, favourite and save; and the grids that open that viewer. Counts read the
 * GridView directly, and a grid has no header, so they are plain item counts. Gestures come from
 * StudioTest's drag and tap helpers or from fling below, and each screen's started intent is read
 * through nextStarted to check its extras.
 */
package com.syrovio.paint;

import static com.syrovio.paint.StudioTest.drag;
import static com.syrovio.paint.StudioTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.syrovio.paint.model.Photo;
import com.syrovio.paint.ui.GalleryActivity;
import com.syrovio.paint.ui.GalleryTypeActivity;
import com.syrovio.paint.ui.MainTabActivity;
import com.syrovio.paint.ui.MyImagesActivity;
import com.syrovio.paint.ui.UnivPictureActivity;
import com.syrovio.paint.ui.ViewImgActivity;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshGridView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Job 17, the images part of 18 and the photo viewer: gallery modes, albums, the viewer's favourite and save. */
public class GalleryTest extends JobSupport {
	/**
	 * Four albums: two of type 1, one of type 2 and one filed under a category type id; the seeded
	 * favourite gives u1 photo p2, so a new favourite becomes record 1.
	 */
	private static final String DATA = "{" + StudioTest.LOGIN + ",\"photos\":[{\"id\":\"p1\",\"name\":\"石膏像\"},"
			+ "{\"id\":\"p2\",\"name\":\"街景\"},{\"id\":\"p3\",\"name\":\"静物\"}],\"albums\":["
			+ "{\"name\":\"素描精选\",\"cover\":\"p1\",\"des\":\"优秀素描\",\"imgnum\":\"2\",\"type\":\"1\",\"images\":[\"p1\",\"p2\"]},"
			+ "{\"name\":\"色彩精选\",\"cover\":\"p3\",\"des\":\"优秀色彩\",\"imgnum\":\"1\",\"type\":\"1\",\"images\":[\"p3\"]},"
			+ "{\"name\":\"推荐速写\",\"cover\":\"p2\",\"des\":\"速写\",\"imgnum\":\"1\",\"type\":\"2\",\"images\":[\"p2\"]},"
			+ "{\"name\":\"石膏素描\",\"cover\":\"p1\",\"des\":\"素描分类\",\"imgnum\":\"1\",\"type\":\"4028dd814a2fc895014a2fd55af70010\","
			+ "\"images\":[\"p1\"]}],\"favourites\":[{\"userid\":\"u1\",\"kind\":\"file\",\"id\":\"p2\"}]}";

	/** The main tabs opened on one tab (the first tab is never shown). */
	private static ActivityController<MainTabActivity> tabs(String tag) {
		ActivityController<MainTabActivity> c = Robolectric.buildActivity(MainTabActivity.class).create();
		((FragmentTabHost) c.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		return c.start().postCreate(null).resume().visible();
	}

	/** A horizontal fling across the screen from x1 to x2, through the main tabs' touch dispatch. */
	private static void fling(MainTabActivity main, float x1, float x2) {
		long t = SystemClock.uptimeMillis();
		// Down, a move at the midpoint and up, 10 ms apart at y 400; 600 to 100 moves left and 100
		// to 600 moves right.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 400, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 400, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, 400, 0));
	}

	@Test
	public void galleryTabSwitchesModesByButtonAndFlingAndOpensAlbumsAndCategories() throws Exception {
		serve(DATA);
		ActivityController<MainTabActivity> controller = tabs("gallery");
		MainTabActivity main = controller.get();
		View tab = main.getSupportFragmentManager().findFragmentByTag("gallery").getView();
		PullToRefreshGridView pull = (PullToRefreshGridView) tab.findViewById(R.id.gridview_tab3);
		GridView grid = pull.getRefreshableView();
		// Gallery mode lists the two type-1 albums.
		waitFor(() -> grid.getCount() == 2);
		// Asking for the next page finds none, and the screen says so with a toast.
		drag(pull, true);
		waitFor(() -> "没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// Position 1 is the second album; its intent carries the album's name and its photo list.
		tap(grid, 1);
		Intent album = nextStarted(main);
		assertEquals("色彩精选", album.getStringExtra("gallerytitle"));
		assertEquals("p3", ((ArrayList<Photo>) album.getSerializableExtra("listgallery")).get(0).getId());

		Button recommend = (Button) tab.findViewById(R.id.btn_tab3_recommend);
		recommend.performClick();
		// Recommend mode lists the single type-2 album, and its button text turns white.
		waitFor(() -> grid.getCount() == 1);
		assertEquals(main.getResources().getColor(R.color.white), recommend.getCurrentTextColor());
		tap(grid, 0);
		assertEquals("推荐速写", nextStarted(main).getStringExtra("gallerytitle"));

		// A leftward fling from recommend moves to the category mode, whose ten entries are
		// counted without any wait.
		fling(main, 600, 100);
		assertEquals(10, grid.getCount());
		tap(grid, 5);
		Intent category = nextStarted(main);
		assertEquals(GalleryTypeActivity.class.getName(), category.getComponent().getClassName());
		// The tapped position becomes the gallerytype extra.
		assertEquals(5, category.getIntExtra("gallerytype", -1));
		// Two rightward flings step back through recommend to gallery mode.
		fling(main, 100, 600);
		fling(main, 100, 600);
		assertEquals(2, grid.getCount());

		// Back from another tab, one fling still moves one mode.
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag("studio");
		waitFor(() -> true);
		host.setCurrentTabByTag("gallery");
		waitFor(() -> grid.isShown());
		fling(main, 600, 100);
		// From gallery mode one leftward fling lands on recommend: one album and the white button.
		assertEquals(1, grid.getCount());
		assertEquals(main.getResources().getColor(R.color.white), recommend.getCurrentTextColor());

		// An empty page that comes after the user left the screen is taken without a toast.
		fling(main, 100, 600);
		// The observer records that the adapter was told of new data, which is waited for after
		// the screen is gone.
		AtomicBoolean answered = new AtomicBoolean();
		grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				answered.set(true);
			}
		});
		drag(pull, true);
		// The activity is destroyed while the page request is still out; the wait then shows the
		// answer still reaches the adapter.
		controller.pause().stop().destroy();
		waitFor(answered::get);
	}

	@Test
	public void categoryAlbumOpensItsPhotosAndAPhotoOpensTheViewer() throws Exception {
		serve(DATA);
		// Type 0 is the category whose only album is the one filed under the long type id.
		GalleryTypeActivity type = start(GalleryTypeActivity.class, new Intent().putExtra("gallerytype", 0));
		assertEquals("素描", ((TextView) type.findViewById(R.id.tv_titlecommon)).getText().toString());
		GridView albums = ((PullToRefreshGridView) type.findViewById(R.id.gv_gallerytype)).getRefreshableView();
		waitFor(() -> albums.getCount() == 1);
		// A reload that failed leaves the next pull-up asking for the next page, not page 1 again.
		PullToRefreshGridView pull = (PullToRefreshGridView) type.findViewById(R.id.gv_gallerytype);
		View spinner = type.findViewById(R.id.pbar_gallerytype);
		// Requests fail between cutOff and putting http.proxyPort back; the spinner is shown by
		// hand so that its hiding marks the end of each request.
		String port = cutOff();
		spinner.setVisibility(View.VISIBLE);
		// The failed pull-down reload must leave both the album count and the next page unchanged.
		drag(pull, false);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		System.setProperty("http.proxyPort", port);
		spinner.setVisibility(View.VISIBLE);
		drag(pull, true);
		waitFor(() -> spinner.getVisibility() == View.GONE);
		assertEquals(1, albums.getCount());
		tap(albums, 0);
		GalleryActivity gallery = start(GalleryActivity.class, nextStarted(type));
		assertEquals("石膏素描", ((TextView) gallery.findViewById(R.id.tv_titlecommon)).getText().toString());
		View detail = gallery.findViewById(R.id.layout_gallery_detail);
		// The forward button opens a detail panel whose text starts with the album's description;
		// tapping the panel hides it again.
		gallery.findViewById(R.id.img_titlecommon_forward).performClick();
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertTrue(((TextView) gallery.findViewById(R.id.tv_gallery_detail)).getText().toString().startsWith("素描分类\n版权声明"));
		detail.performClick();
		assertEquals(View.GONE, detail.getVisibility());

		// Tapping the first photo opens the viewer with the album's photos, p1 first.
		tap(((PullToRefreshGridView) gallery.findViewById(R.id.gv_gallery)).getRefreshableView(), 0);
		Intent viewer = nextStarted(gallery);
		assertEquals(ViewImgActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("p1", ((ArrayList<Photo>) viewer.getSerializableExtra("gallery")).get(0).getId());
	}

	@Test
	public void viewerSwipesFavouritesAndSavesTheOriginal() throws Exception {
		serve(DATA);
		ArrayList<Photo> photos = new ArrayList<Photo>();
		for (String id : new String[] {"p1", "p2", "p3"}) {
			Photo p = new Photo();
			p.setId(id);
			photos.add(p);
		}
		ViewImgActivity viewer = start(ViewImgActivity.class,
				new Intent().putExtra("gallery", photos).putExtra("imgPosition", 1));
		TextView current = (TextView) viewer.findViewById(R.id.current);
		assertEquals("2/3", current.getText().toString());
		((ViewPager) viewer.findViewById(R.id.display_viewpager)).setCurrentItem(2);
		// The counter follows the pager's page change.
		assertEquals("3/3", current.getText().toString());

		View fav = viewer.findViewById(R.id.img_viewimg_fav);
		fav.performClick();
		// Without a session the viewer asks for a login and sends nothing.
		assertEquals("请在个人登录后收藏！", ShadowToast.getTextOfLatestToast());
		Constants.mSession = "s1";
		fav.performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Record 0 is the seeded p2, so record 1 is the new p3.
		assertEquals("p3", backend.records("favourites").get(1).getAsJsonObject().get("id").getAsString());
		fav.performClick();
		// A second favourite of the same photo is reported as already done.
		waitFor(() -> "你已收藏过该图片！".equals(ShadowToast.getTextOfLatestToast()));
		Constants.mSession = "expired";
		fav.performClick();
		// A session the backend does not know gives the failure toast.
		waitFor(() -> "收藏失败，请尝试重新登录！".equals(ShadowToast.getTextOfLatestToast()));

		File saved = new File(Constants.SDPATH, "p3.jpg");
		// The old file is removed first, so the check only sees a file written by this save.
		saved.delete();
		viewer.findViewById(R.id.viewimg_save).performClick();
		waitFor(() -> ("图片已保存到" + saved.getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
		ByteArrayOutputStream original = new ByteArrayOutputStream();
		try (InputStream in = new URL(Constants.ImgDownLoadUrl + "p3").openStream()) {
			in.transferTo(original);
		}
		// The saved bytes must equal the download URL's bytes exactly, so the viewer stores the
		// original file rather than a re-encoded picture.
		assertArrayEquals(original.toByteArray(), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void favouriteImagesAndSchoolPhotosOpenTheViewer() throws Exception {
		serve(DATA);
		Constants.mSession = "s1";
		// With session s1 the favourites screen shows only the seeded p2.
		MyImagesActivity mine = start(MyImagesActivity.class, new Intent());
		GridView grid = ((PullToRefreshGridView) mine.findViewById(R.id.gv_myimg)).getRefreshableView();
		waitFor(() -> grid.getCount() == 1);
		tap(grid, 0);
		Intent viewer = nextStarted(mine);
		assertEquals("p2", ((ArrayList<Photo>) viewer.getSerializableExtra("gallery")).get(0).getId());

		ArrayList<Photo> campus = new ArrayList<Photo>();
		// Two blank photos are enough: the school photo grid shows what the intent carries, with
		// no request.
		campus.add(new Photo());
		campus.add(new Photo());
		UnivPictureActivity school = start(UnivPictureActivity.class, new Intent().putExtra("univpictures", campus));
		AdapterView<?> pictures = ((PullToRefreshGridView) school.findViewById(R.id.gv_univpic)).getRefreshableView();
		assertEquals(2, pictures.getCount());
		tap(pictures, 1);
		Intent next = nextStarted(school);
		assertEquals(ViewImgActivity.class.getName(), next.getComponent().getClassName());
		// The tapped position is passed on as the viewer's start index.
		assertEquals(1, next.getIntExtra("imgPosition", -1));
	}
}
