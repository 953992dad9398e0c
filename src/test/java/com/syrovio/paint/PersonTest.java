/*
 * Drives the person tab, settings, profile editing, feedback and push screens under Robolectric
 * against the backend replacement seeded from DATA. The tests check views, toasts, shared
 * preferences, the static Constants login fields and the records the backend stored. Each test
 * calls logIn first, which starts the backend and then writes the session and parsed user into
 * Constants, because serve clears those fields. Requests are answered on background threads, so
 * any value loaded from the backend is checked through waitFor, which idles the main looper until
 * the condition holds. Globals a test changes, such as Constants.RootUrl, are put back in a
 * finally block.
 */
package com.syrovio.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrovio.paint.ui.FeedbackActivity;
import com.syrovio.paint.ui.MainTabActivity;
import com.syrovio.paint.ui.PushDetailsActivity;
import com.syrovio.paint.ui.PushWebViewActivity;
import com.syrovio.paint.ui.SelfInfoActivity;
import com.syrovio.paint.ui.SettingActivity;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;


import cn.jpush.android.api.JPushInterface;

/** Jobs 4 to 6: the person page, settings (profile, feedback, log out), push messages. */
public class PersonTest extends JobSupport {
	/**
	 * The logged-in user's record; the same string seeds the users table and is parsed into
	 * Constants.mUser, so the app and the backend agree on id u1.
	 */
	static final String ANN = "{\"id\":\"u1\",\"username\":\"ann\",\"password\":\"pw\",\"nickname\":\"Ann\",\"headimg\":\"\",\"studio\":\"\",\"belong\":\"\"}";
	/**
	 * One info favourite and two studio favourites give the person page counts of 1 news, 2
	 * studios and 0 universities; of the two pushes, p2 (title New) is the one the tests expect
	 * listed first and opened from a notification.
	 */
	static final String DATA = "{\"users\":[" + ANN + "],\"sessions\":[{\"sessionid\":\"s1\",\"userid\":\"u1\"}],"
			+ "\"infos\":[{\"id\":\"i1\",\"title\":\"T\"}],\"favourites\":[{\"userid\":\"u1\",\"kind\":\"info\",\"id\":\"i1\"},"
			+ "{\"userid\":\"u1\",\"kind\":\"studio\",\"id\":\"s9\"},{\"userid\":\"u1\",\"kind\":\"studio\",\"id\":\"s8\"}],"
			+ "\"pushes\":[{\"id\":\"p2\",\"title\":\"New\",\"cdateString\":\"2015-01-05 08:00:00\",\"content\":\"<p>newest</p>\"},"
			+ "{\"id\":\"p1\",\"title\":\"Old\",\"cdateString\":\"2015-01-01 08:00:00\",\"content\":\"<p>old</p>\"}]}";

	private void logIn() throws Exception {
		logIn(DATA);
	}

	/**
	 * Order matters: serve resets mSession and mUser, so they are set only after it; the session
	 * id s1 matches the sessions row in the data.
	 */
	private void logIn(String data) throws Exception {
		serve(data);
		Constants.mSession = "s1";
		Constants.mUser = JsonParser.ParserUser(ANN);
	}

	/** The tabs with the person tab shown (the tab host only builds the current tab's fragment). */
	private static ActivityController<MainTabActivity> personTab() {
		// The tab is chosen between create and start, so the first fragment the host builds is the
		// person one.
		ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).create();
		((FragmentTabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTabByTag("person");
		return controller.start().postCreate(null).resume().visible();
	}

	/**
	 * Reads the shown text of a view by id; a view that is not a TextView throws
	 * ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void personPageShowsCountsAndSetsTheServerUrl() throws Exception {
		logIn();
		MainTabActivity main = personTab().get();
		// The studio count is waited on because it is filled only after the backend answers; the
		// asserts below expect the other fields to be filled by then.
		waitFor(() -> text(main, R.id.tv_tab4_studio).equals("2"));
		assertEquals("1", text(main, R.id.tv_tab4_news));
		assertEquals("0", text(main, R.id.tv_tab4_univ));
		assertEquals("Ann", text(main, R.id.tv_tab4_nick));
		// A studio favourited from another tab shows when the person tab is chosen again.
		FragmentTabHost host = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		host.setCurrentTabByTag("studio");
		// The backend is swapped for one whose data gains a third studio favourite, s7, inserted
		// by text replacement after s8's entry; logIn sets the login again because serve clears
		// it.
		backend.stop();
		logIn(DATA.replace("\"s8\"}", "\"s8\"},{\"userid\":\"u1\",\"kind\":\"studio\",\"id\":\"s7\"}"));
		// The flag is raised as a favourite change elsewhere would raise it; the wait for 3 below
		// relies on the person tab reloading when it is shown again with the flag set.
		Constants.isRefreCollect = true;
		host.setCurrentTabByTag("person");
		waitFor(() -> text(main, R.id.tv_tab4_studio).equals("3"));
		// On this page the title bar's back image is expected to open the push list.
		main.findViewById(R.id.img_titlecommon_back).performClick();
		assertEquals(PushDetailsActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// RootUrl is static and shared by every test, so it is saved here and restored in finally
		// even when an assertion fails.
		String root = Constants.RootUrl;
		try {
			main.findViewById(R.id.tv_tab4_setip).performClick();
			// The set-address tap is expected to show an AlertDialog whose custom view is the
			// EditText for the address.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("http://other.example/artbox/");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling runs any work posted by the positive button before RootUrl and the
			// temporaryip preference are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("http://other.example/artbox/", Constants.RootUrl);
			assertEquals("http://other.example/artbox/",
					RuntimeEnvironment.getApplication().getSharedPreferences("temporaryip", 0).getString("ip", ""));
		} finally {
			Constants.RootUrl = root;
		}
	}

	@Test
	public void logOutForgetsTheLoginAndThePersonPageShowsLoggedOut() throws Exception {
		logIn();
		// commit writes the saved credentials synchronously, so they exist before the quit tap
		// that is expected to remove them.
		RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).edit()
				.putString("userId", "ann").putString("password", "pw").commit();
		ActivityController<MainTabActivity> tabs = personTab();
		MainTabActivity main = tabs.get();
		// The title bar's forward image starts settings; the recorded intent is replayed into a
		// fresh SettingActivity.
		main.findViewById(R.id.img_titlecommon_forward).performClick();
		Intent settingIntent = nextStarted(main);
		SettingActivity setting = start(SettingActivity.class, settingIntent);
		// Quitting is expected to finish settings, clear the session and drop userId from the user
		// preferences.
		setting.findViewById(R.id.rlayout_setting_quit).performClick();
		assertTrue(setting.isFinishing());
		assertEquals(null, Constants.mSession);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).contains("userId"));
		// Pausing and resuming the tabs lets the person page redraw with nobody logged in: an
		// empty nickname and isRefreUser false.
		tabs.pause().resume();
		assertEquals("", text(main, R.id.tv_tab4_nick));
		assertFalse(Constants.isRefreUser);
	}

	@Test
	public void editProfileUploadsTheAvatarOnceThenSavesTheFields() throws Exception {
		logIn();
		// External storage is marked mounted so that choosing the camera goes on to start an
		// activity.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SelfInfoActivity self = start(SelfInfoActivity.class, new Intent());
		// First round: a cancelled camera result must start nothing, so no next activity is
		// recorded.
		self.findViewById(R.id.headIconItem).performClick();
		self.findViewById(R.id.btn_selfinfo_camera).performClick();
		shadowOf(self).receiveResult(shadowOf(self).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(self).getNextStartedActivity());
		self.findViewById(R.id.headIconItem).performClick();
		self.findViewById(R.id.btn_selfinfo_camera).performClick();
		// Second round: RESULT_OK with no data leads to a crop intent, whose result carries a 160
		// by 160 bitmap under data as the new avatar.
		shadowOf(self).receiveResult(shadowOf(self).getNextStartedActivity(), Activity.RESULT_OK, null);
		Intent crop = shadowOf(self).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap photo = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		shadowOf(self).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		((EditText) self.findViewById(R.id.nick)).setText("Annie");
		// Done is tapped twice in a row; per the test's name the avatar is still uploaded once,
		// and the stored headimg is expected to be upload1.
		self.findViewById(R.id.tv_selfinfo_done).performClick();
		self.findViewById(R.id.tv_selfinfo_done).performClick();
		waitFor(self::isFinishing);
		// After the screen finishes, a short real sleep and a looper idle let background answers
		// still in flight land before the records and Constants are read.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("upload1", backend.records("users").get(0).getAsJsonObject().get("headimg").getAsString());
		assertEquals("Annie", Constants.mUser.getNickname());
		assertEquals("upload1", Constants.mUser.getHeadimg());
		assertTrue(Constants.isRefreUser);
	}

	@Test
	public void feedbackIsRefusedWhenEmptyAndSentOtherwise() throws Exception {
		logIn();
		FeedbackActivity feedback = start(FeedbackActivity.class, new Intent());
		// Sending with no content must show the refusal toast before any field is filled.
		feedback.findViewById(R.id.tv_feedback_send).performClick();
		assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
		((EditText) feedback.findViewById(R.id.feedContent)).setText("more schools");
		((EditText) feedback.findViewById(R.id.feedEmail)).setText("ann@example.com");
		// With content and email filled, sending must finish the screen, toast, and leave exactly
		// one feedbacks record holding the content.
		feedback.findViewById(R.id.tv_feedback_send).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("反馈已发送，谢谢！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.records("feedbacks").size());
		assertEquals("more schools", backend.records("feedbacks").get(0).getAsJsonObject().get("feedback").getAsString());
	}

	@Test
	public void pushListShowsTheMessagesOrTheEmptyText() throws Exception {
		logIn();
		PushDetailsActivity push = start(PushDetailsActivity.class, new Intent());
		ListView list = (ListView) push.findViewById(R.id.lv_push_details);
		// Two rows mean both pushes arrived; row 0 must be p2, titled New, and the empty text
		// stays hidden.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("New", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_item_pushmsg_title)).getText());
		assertEquals(View.GONE, push.findViewById(R.id.tv_push_detail_nomsg).getVisibility());

		backend.stop();
		// A backend with no data at all must make the empty-message view visible.
		serve("{}");
		PushDetailsActivity empty = start(PushDetailsActivity.class, new Intent());
		waitFor(() -> empty.findViewById(R.id.tv_push_detail_nomsg).getVisibility() == View.VISIBLE);
	}

	@Test
	public void tappedNotificationShowsTheNewestPush() throws Exception {
		logIn();
		// A notification-opened broadcast is sent to the application, whose receiver is expected
		// to start the push web view with pushurl frompush.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.putExtra(JPushInterface.EXTRA_MSG_ID, "m1"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PushWebViewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("frompush", opened.getStringExtra("pushurl"));
		PushWebViewActivity web = start(PushWebViewActivity.class, opened);
		WebView webView = (WebView) web.findViewById(R.id.webview_push);
		// The wait ends once the WebView has been given data, which must be p2's HTML, with p2's
		// title in the title bar.
		waitFor(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>newest</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertEquals("New", text(web, R.id.tv_titlecommon));
	}
}
