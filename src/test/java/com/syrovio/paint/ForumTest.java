/*
 * Drives the forum screens against the served backend: each test seeds data through serveForum,
 * may log in by setting the shared session and user, starts a screen, waits for its rows to arrive
 * and then follows the intents it starts into the next screen. Row counts read the list's wrapping
 * adapter, so they include the pull header at position 0 and any head row a screen adds, and every
 * index below is such a position. The test builds each started screen itself, so results go back
 * to the starting screen by hand through receiveResult. Separate tests cover relative time text
 * and the picture viewer.
 */
package com.syrovio.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syrovio.paint.model.ImageMode;
import com.syrovio.paint.model.MainForumItem;
import com.syrovio.paint.model.MainQuestionItem;
import com.syrovio.paint.model.ReplyMode;
import com.syrovio.paint.ui.CircleActivity;
import com.syrovio.paint.ui.DisplayImageActivity;
import com.syrovio.paint.ui.ForumDetailActivity;
import com.syrovio.paint.ui.ImgFileListActivity;
import com.syrovio.paint.ui.LevelInfoActivity;
import com.syrovio.paint.ui.MyForumActivity;
import com.syrovio.paint.ui.MyQuestionActivity;
import com.syrovio.paint.ui.SendArticleActivity;
import com.syrovio.paint.ui.SendReplyActivity;
import com.syrovio.paint.ui.UnivForumActivity;
import com.syrovio.paint.ui.UnivForumDetailActivity;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.GalleryViewPager;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

/** Job 13: the forum lists, a post with its replies, circles, writing posts and replies, the picture viewer. */
public class ForumTest extends JobSupport {

	/** Circles 1 and 3; eleven posts in circle 1 (post 1 by Ann, with Bob's reply; post 11 with picture p2), one in circle 3; questions; photo p2. */
	private void serveForum() throws Exception {
		StringBuilder posts = new StringBuilder();
		// Posts are written from id 11 down to 1, so the served order puts post 11 first and post
		// 1 last; the first test's click on position 11 depends on that order.
		for (int i = 11; i >= 1; i--) {
			// Only post 1 belongs to u1, the user logIn sets, so the my-posts screen finds exactly
			// that one post.
			posts.append(post(String.valueOf(i), "1", i == 1 ? "u1" : "u2")).append(',');
		}
		// Post 20 goes last, with no trailing comma, and is the only post in circle 3.
		posts.append(post("20", "3", "u2"));
		// The JSON is typed with single quotes and made valid by turning every single quote into a
		// double quote, so no text in this data may contain an apostrophe.
		serve(("{'users':[{'id':'u1','username':'ann','password':'pw','nickname':'Ann'},{'id':'u2','username':'bob','nickname':'Bob'}],"
				+ "'sessions':[{'sessionid':'s1','userid':'u1'}],"
				+ "'circles':[{'id':'1','title':'考题预测','desc':'预测'},{'id':'3','title':'素描圈','desc':'素描作品'}],"
				+ "'posts':[" + posts + "],"
				+ "'replies':[{'id':'1','postId':'1','content':'同意','user':{'id':'u2','username':'Bob'},'imgs':[]}],"
				+ "'questions':[{'id':'q1','username':'Ann','desc':'速写画多少？','user':{'id':'u1'}},{'id':'q2','desc':'别人的','user':{'id':'u2'}}],"
				+ "'photos':[{'id':'p2','name':'图'}]}").replace('\'', '"'));
	}

	private static String post(String id, String circle, String user) {
		// commentNum is 1 only for post 1, matching Bob's one reply to it, and only post 11 gets
		// an image entry, pointing at photo p2.
		return "{'id':'" + id + "','title':'帖子" + id + "','content':'内容','commentNum':'" + ("1".equals(id) ? 1 : 0)
				+ "','circle':{'id':'" + circle + "','title':'圈'},'user':{'id':'" + user + "','username':'" + user + "'},'imgs':["
				+ ("11".equals(id) ? "{'id':'x','url':'p2'}" : "") + "]}";
	}

	private static void logIn() {
		// Session s1 is the one served for u1, so requests sent after this count as Ann's.
		Constants.mSession = "s1";
		Constants.mUser = JsonParser.ParserUser("{\"id\":\"u1\",\"username\":\"ann\",\"nickname\":\"Ann\"}");
	}

	/** Rows of the list, its own pull header and the screen's header rows included. */
	private static int rows(PullToRefreshListView lv) {
		// A ListView with header views hands out an adapter that wraps the screen's own and counts
		// the headers too, so a list with only its pull header and ten posts reports 11.
		return lv.getRefreshableView().getAdapter().getCount();
	}

	private static Object row(PullToRefreshListView lv, int position) {
		return lv.getRefreshableView().getAdapter().getItem(position);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String title(Activity activity) {
		return text(activity.getWindow().getDecorView(), R.id.view_title);
	}

	/**
	 * Runs the main looper's queued tasks, such as posted toasts, before a check reads their
	 * effect.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pullUp(PullToRefreshListView lv) {
		ListView list = lv.getRefreshableView();
		// Scrolling to the last row and idling lets the list lay out, so canScrollList(1) is
		// already false when the down event makes the holder check the bottom edge.
		list.setSelection(list.getCount() - 1);
		idle();
		long t = SystemClock.uptimeMillis();
		// The finger goes from y 300 up to y 100; the holder needs those 200 pixels to exceed its
		// touch slop before it calls onPullUpToRefresh.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// The holder ignores the move, but it still reaches the inner list, which then sees a
		// whole gesture.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 100, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 100, 0));
	}

	/** A small picture file on external storage, as the picker finds them. */
	private static String picture(String name) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A 20 by 10 PNG; the width 20 is what the compose test later reads back from the
			// thumbnail.
			Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	@Test
	public void forumListLoadsMoreToTheEndAndOpensAPostWithItsReplies() throws Exception {
		serveForum();
		// With forumtitle 1 the list loads circle 1, the circle that holds eleven posts.
		UnivForumActivity forum = start(UnivForumActivity.class, new Intent().putExtra("forumtitle", 1));
		PullToRefreshListView lv = forum.findViewById(R.id.lv_univform);
		// 11 rows are the pull header and the first ten posts, ids 11 down to 2; post 1 only
		// arrives with the next page.
		waitFor(() -> rows(lv) == 11);
		// Builds a fresh row view for position 1, post 11 with photo p2; its picture loads in the
		// background, so the wait below watches this view and not one on screen.
		ImageView picture = lv.getRefreshableView().getAdapter().getView(1, null, lv.getRefreshableView()).findViewById(R.id.img_forum_one);
		// The expected corner pixel comes from fetching p2 straight from the image URL and
		// decoding it.
		int p2 = BitmapFactory.decodeStream(new URL(Constants.ImgUrl + "p2").openStream()).getPixel(0, 0);
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0) == p2);
		// The first pull-up adds post 1 as row 12; the second pull-up finds nothing more, shows
		// the toast and leaves the count at 12.
		pullUp(lv);
		waitFor(() -> rows(lv) == 12);
		pullUp(lv);
		waitFor(() -> "没有更多内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, rows(lv));

		// Position 11 is post 1, the last row after the header, so the started intent carries id
		// 1.
		lv.getRefreshableView().performItemClick(null, 11, 0);
		Intent open = nextStarted(forum);
		assertEquals("1", open.getStringExtra("key_article_id"));
		ForumDetailActivity detail = start(ForumDetailActivity.class, open);
		PullToRefreshListView replies = detail.findViewById(R.id.listView);
		// Three rows: the pull header, the post's head row at 1 and Bob's reply at 2.
		waitFor(() -> rows(replies) == 3);
		View head = replies.getRefreshableView().getAdapter().getView(1, null, replies.getRefreshableView());
		assertEquals("帖子1", text(head, R.id.circleTitle));
		assertEquals("同意", ((ReplyMode) row(replies, 2)).content);

		// the school forum's post page shows the post's pictures
		UnivForumDetailActivity univ = start(UnivForumDetailActivity.class, new Intent().putExtra("key_article_id", "11"));
		PullToRefreshListView post = univ.findViewById(R.id.lv_univforumdetail);
		// The head row at position 1 of the post page holds an images layout with one view per
		// picture; post 11 has only p2, so one child is expected.
		LinearLayout images = post.getRefreshableView().getAdapter().getView(1, null, post.getRefreshableView()).findViewById(R.id.images);
		waitFor(() -> images.getChildCount() == 1 && ((ImageView) images.getChildAt(0)).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) images.getChildAt(0)).getDrawable()).getBitmap().getPixel(0, 0) == p2);
	}

	@Test
	public void aPostWrittenWithAPickedPictureShowsInItsCircle() throws Exception {
		serveForum();
		logIn();
		String path = picture("a.png");
		// Circle 3 holds only post 20, so its list has the pull header, the circle's head row and
		// that one post.
		CircleActivity circle = start(CircleActivity.class, new Intent().putExtra("key_circle_id", "3"));
		PullToRefreshListView lv = circle.findViewById(R.id.listView);
		// The head view is taken before the data arrives and is filled in place once the circle
		// loads, which is why the wait checks its title.
		View head = lv.getRefreshableView().getAdapter().getView(1, null, lv.getRefreshableView());
		waitFor(() -> rows(lv) == 3 && "素描圈".equals(text(head, R.id.cicle_title)));
		assertEquals("素描作品", text(head, R.id.cicle_desc));
		assertEquals("帖子20", ((MainForumItem) row(lv, 2)).title);

		// The compose button starts the post editor; its intent is kept so the editor's result can
		// be handed back to the circle later.
		circle.findViewById(R.id.right_btn).performClick();
		Intent compose = nextStarted(circle);
		SendArticleActivity send = start(SendArticleActivity.class, compose);
		LinearLayout images = send.findViewById(R.id.images);
		// Tapping the first picture slot comes before picBtn, which then starts the picker.
		images.getChildAt(0).performClick();
		send.findViewById(R.id.picBtn).performClick();
		Intent pick = nextStarted(send);
		ImgFileListActivity picker = start(ImgFileListActivity.class, pick);
		ListView files = picker.findViewById(R.id.listView1);
		// The picker lists image files by full path, and the file written above is item 0.
		assertEquals(path, files.getAdapter().getItem(0));
		files.performItemClick(null, 0, 0);
		picker.findViewById(R.id.right_txt).performClick();
		// The picker's result code and intent reach the editor by hand, as if the picker had
		// finished and returned.
		shadowOf(send).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		ImageView thumb = images.getChildAt(0).findViewById(R.id.selectImage);
		// Width 20 is the picked file's own width, so the thumbnail shows the chosen picture.
		assertEquals(20, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());

		((EditText) send.findViewById(R.id.title)).setText("新帖");
		((EditText) send.findViewById(R.id.content)).setText("一张画");
		send.findViewById(R.id.right_txt).performClick();
		waitFor(send::isFinishing);
		assertEquals(100, shadowOf(send).getResultCode());
		// Once result 100 reaches the circle screen it reloads, which gives the fourth row waited
		// for below.
		shadowOf(circle).receiveResult(compose, 100, null);
		waitFor(() -> rows(lv) == 4);
		// The new post takes position 2, ahead of post 20, and keeps its one picture.
		MainForumItem written = (MainForumItem) row(lv, 2);
		assertEquals("新帖", written.title);
		assertEquals(1, written.images.size());
	}

	@Test
	public void composeChecksTheTitleNinePicturesAtMostAndTheLogin() throws Exception {
		serveForum();
		// No login here, so the final send is expected to be refused by the server.
		SendArticleActivity send = start(SendArticleActivity.class, new Intent().putExtra("key_circle_id", "3"));
		send.findViewById(R.id.right_txt).performClick();
		idle();
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());

		LinearLayout images = send.findViewById(R.id.images);
		images.getChildAt(0).performClick();
		send.findViewById(R.id.picBtn).performClick();
		// Ten copies of one file, one more than the nine slots can hold.
		ArrayList<String> ten = new ArrayList<>(Collections.nCopies(10, picture("b.png")));
		shadowOf(send).receiveResult(nextStarted(send), Activity.RESULT_OK, new Intent().putStringArrayListExtra("files", ten));
		// Over the limit the editor shows a toast, yet each of the nine slots still ends up
		// filled, with its delete button visible.
		assertEquals("最多添加九张图片", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 9; i++) {
			assertEquals(View.VISIBLE, images.getChildAt(i).findViewById(R.id.deleteBtn).getVisibility());
		}

		((EditText) send.findViewById(R.id.title)).setText("新帖");
		((EditText) send.findViewById(R.id.content)).setText("内容");
		send.findViewById(R.id.right_txt).performClick();
		// Without a session the server refuses the post; the editor shows the failure toast and
		// stays open.
		waitFor(() -> "发表失败，请尝试重新登录！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());
		// Twelve is the seeded count, eleven posts in circle 1 and one in circle 3, so nothing was
		// stored.
		assertEquals(12, backend.records("posts").size());
	}

	@Test
	public void replyToThePostAndToAReply() throws Exception {
		serveForum();
		logIn();
		ForumDetailActivity detail = start(ForumDetailActivity.class, new Intent().putExtra("key_article_id", "1"));
		PullToRefreshListView lv = detail.findViewById(R.id.listView);
		ListView list = lv.getRefreshableView();
		// Rows: the pull header, the post's head row and Bob's reply.
		waitFor(() -> rows(lv) == 3);

		detail.findViewById(R.id.reply).performClick();
		Intent write = nextStarted(detail);
		// Replying to the post itself passes the post's id.
		assertEquals("1", write.getStringExtra("key_post_id"));
		SendReplyActivity reply = start(SendReplyActivity.class, write);
		((LinearLayout) reply.findViewById(R.id.images)).getChildAt(0).performClick();
		// A slot tap only shows the picture menu; no activity starts until one of its buttons is
		// pressed.
		assertEquals(View.VISIBLE, reply.findViewById(R.id.menu_root).getVisibility());
		assertNull(shadowOf(reply).getNextStartedActivity());
		reply.findViewById(R.id.cameraBtn).performClick();
		// The camera's result carries the picture as a Bitmap under the data extra, the form the
		// platform's capture intent uses for a thumbnail.
		shadowOf(reply).receiveResult(nextStarted(reply), Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		// The editor writes the camera bitmap as a file into an art folder on external storage,
		// and exactly one file is expected there.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "art").list().length);
		ImageView thumb = ((LinearLayout) reply.findViewById(R.id.images)).getChildAt(0).findViewById(R.id.selectImage);
		assertEquals(20, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		((EditText) reply.findViewById(R.id.content)).setText("加油");
		reply.findViewById(R.id.tv_titletext_done).performClick();
		waitFor(reply::isFinishing);
		assertEquals(100, shadowOf(reply).getResultCode());
		shadowOf(detail).receiveResult(write, 100, null);
		// After result 100 the detail screen reloads, and the new reply takes row 3.
		waitFor(() -> rows(lv) == 4);
		assertEquals("加油", ((ReplyMode) row(lv, 3)).content);
		View written = list.getAdapter().getView(3, null, list);
		// The reply time shows the text getDateFromStr gives when there is no time difference.
		assertEquals("刚刚", text(written, R.id.replyTime));
		ImageView picture = (ImageView) ((LinearLayout) written.findViewById(R.id.images)).getChildAt(0);
		assertEquals(View.VISIBLE, picture.getVisibility());
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		// The head row's reply count rises from the seeded 1 to 2.
		assertEquals("2", text(list.getAdapter().getView(1, null, list), R.id.headReply));

		// Row 2 is Bob's reply; its own reply button answers that reply, so the intent names reply
		// 1 and not the post.
		list.getAdapter().getView(2, null, list).findViewById(R.id.replyClick).performClick();
		Intent answer = nextStarted(detail);
		assertEquals("1", answer.getStringExtra("key_comment_id"));
		SendReplyActivity second = start(SendReplyActivity.class, answer);
		((EditText) second.findViewById(R.id.content)).setText("谢谢");
		second.findViewById(R.id.tv_titletext_done).performClick();
		waitFor(second::isFinishing);
		// Index 2 is the third stored reply, after Bob's seeded one and the one written above; it
		// keeps the post id and records Bob as the user answered.
		JsonObject stored = backend.records("replies").get(2).getAsJsonObject();
		assertEquals("1", stored.get("postId").getAsString());
		assertEquals("Bob", stored.getAsJsonObject("origuser").get("username").getAsString());
	}

	@Test
	public void postTimesReadAgainstTheServerTime() {
		// The second argument is the server's current time, and each first argument is measured
		// back from it.
		String stamp = "2015-01-06 10:00:00";
		// Both the minutes-only form and the form with seconds are read; equal times give the
		// just-now text.
		assertEquals("刚刚", Misc.getDateFromStr("2015-01-06 10:00", stamp));
		assertEquals("5分钟前", Misc.getDateFromStr("2015-01-06 09:55", stamp));
		// Three and a half hours back shows as 3 hours, so hours are rounded down.
		assertEquals("3小时前", Misc.getDateFromStr("2015-01-06 06:30:00", stamp));
		// Three days and one hour back shows as 3 days.
		assertEquals("3天前", Misc.getDateFromStr("2015-01-03 09:00:00", stamp));
		// Seven days back is past the relative range, so the input comes back unchanged.
		assertEquals("2014-12-30 10:00:00", Misc.getDateFromStr("2014-12-30 10:00:00", stamp));
		assertEquals("2015-01-06 09:00", Misc.getDateFromStr("2015-01-06 09:00", ""));
	}

	@Test
	public void pictureViewerPagesFavouritesAndSaves() throws Exception {
		serveForum();
		logIn();
		ArrayList<ImageMode> pictures = new ArrayList<>();
		// Three pictures, each with its url set equal to its id.
		for (String id : new String[] {"p1", "", "p2"}) {
			ImageMode m = new ImageMode();
			m.id = id;
			m.url = id;
			pictures.add(m);
		}
		DisplayImageActivity viewer = start(DisplayImageActivity.class, new Intent().putExtra("key_images_url", pictures)
				.putExtra("key_images_index", 1).putExtra("key_show_fav", "show"));
		// Index 1 opens on p2 and the title counts only two pictures, so only two of the three
		// entries are paged.
		assertEquals("2/2", title(viewer));
		GalleryViewPager pager = viewer.findViewById(R.id.display_viewpager);
		// mCurrentView is the pager's shown image; the wait lasts until its bitmap has loaded.
		waitFor(() -> pager.mCurrentView != null && pager.mCurrentView.getDrawable() instanceof BitmapDrawable);

		viewer.findViewById(R.id.save).performClick();
		String saved = ShadowToast.getTextOfLatestToast();
		// The toast is a four-character prefix followed by the saved file's path, so substring(4)
		// leaves just the path to check.
		assertTrue(saved, saved.startsWith("已保存到") && new File(saved.substring(4)).exists());

		viewer.findViewById(R.id.fav).performClick();
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		// This seed has no favourites, so record 0 is the one just made, for p2.
		assertEquals("p2", backend.records("favourites").get(0).getAsJsonObject().get("id").getAsString());

		pager.setCurrentItem(0);
		idle();
		// Paging back to item 0 moves the counter to the first picture.
		assertEquals("1/2", title(viewer));
		viewer.finish();
		// Finishing returns result code 1 with the picture list, in which entry 1 is now marked as
		// checked after the favourite.
		assertEquals(1, shadowOf(viewer).getResultCode());
		ArrayList<?> back = (ArrayList<?>) shadowOf(viewer).getResultIntent().getSerializableExtra("key_images_url");
		assertTrue(((ImageMode) back.get(1)).ischecked);
	}

	@Test
	public void myPostsMyQuestionsAndLevelInfo() throws Exception {
		serveForum();
		logIn();
		PullToRefreshListView posts = start(MyForumActivity.class, new Intent()).findViewById(R.id.listView);
		// Two rows: the pull header and post 1, the only post by u1.
		waitFor(() -> rows(posts) == 2);
		assertEquals("帖子1", ((MainForumItem) row(posts, 1)).title);

		PullToRefreshListView questions = start(MyQuestionActivity.class, new Intent()).findViewById(R.id.listView);
		// Two rows: the pull header and q1, the only question whose user is u1.
		waitFor(() -> rows(questions) == 2);
		assertEquals("速写画多少？", ((MainQuestionItem) row(questions, 1)).desc);

		LevelInfoActivity level = start(LevelInfoActivity.class, new Intent());
		assertEquals("我的等级：Lv.1", ((TextView) level.findViewById(R.id.myLevel)).getText().toString());
	}
}
