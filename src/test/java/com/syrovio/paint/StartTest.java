/*
 * Covers the start flow under Robolectric: the splash choosing between the guide, automatic login
 * with saved credentials and the login screen, then manual login, registration and switching tabs.
 * Each test seeds the backend replacement with USERS and checks the intent each screen starts, the
 * first_pref and user shared preferences, toasts and Constants. launch runs the splash to its end
 * and returns what it started; login fills and submits the form and waits for either outcome.
 */
package com.syrovio.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.syrovio.paint.ui.LoginActivity;
import com.syrovio.paint.ui.LogoActivity;
import com.syrovio.paint.ui.MainTabActivity;
import com.syrovio.paint.ui.TabPerson;
import com.syrovio.paint.ui.UserGuideActivity;
import com.syrovio.paint.utils.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Jobs 1 to 3: the start, login and register, the tabs. */
public class StartTest extends JobSupport {
	/**
	 * A single user, ann with password pw; registering a second user must bring the users table to
	 * 2 records.
	 */
	static final String USERS = "{\"users\":[{\"id\":\"u1\",\"username\":\"ann\",\"password\":\"pw\",\"nickname\":\"Ann\",\"headimg\":\"\"}]}";

	/**
	 * Opens the same preference files the app uses, through the test application.
	 */
	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** LogoActivity launched as a launcher activity, its splash animation run to the end. */
	static Intent launch() {
		// The launcher action and category are set as a home-screen launch would set them.
		LogoActivity logo = start(LogoActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		// Two seconds of simulated main-looper time run out the splash delay; nextStarted then
		// asserts the splash started something.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return nextStarted(logo);
	}

	static Intent login(LoginActivity login, String name, String passwd) throws Exception {
		// The toast is reset so the wait can tell a new toast from an earlier attempt's; the wait
		// ends when the login either finishes the screen or toasts, and null comes back when no
		// activity was started.
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.user_name)).setText(name);
		((EditText) login.findViewById(R.id.user_passwd)).setText(passwd);
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() throws Exception {
		serve(USERS);
		Intent guide = launch();
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
		UserGuideActivity activity = start(UserGuideActivity.class, guide);
		((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.textStart).performClick();
		Intent next = nextStarted(activity);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// logo 1 marks a login screen opened from the start flow; 0 is the default read when the
		// extra is absent.
		assertEquals(1, next.getIntExtra("logo", 0));
		assertFalse(prefs("first_pref").getBoolean("isFirstIn", true));
	}

	@Test
	public void laterRunLogsInWithSavedCredentialsOrFallsBackToLogin() throws Exception {
		serve(USERS);
		// isFirstIn false skips the guide, and the saved name and password let the splash log in
		// against the backend.
		prefs("first_pref").edit().putBoolean("isFirstIn", false).commit();
		prefs("user").edit().putString("userId", "ann").putString("password", "pw").commit();
		LogoActivity logo = start(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(logo::isFinishing);
		assertEquals(MainTabActivity.class.getName(), nextStarted(logo).getComponent().getClassName());
		assertEquals("Ann", Constants.mUser.getNickname());

		// A wrong saved password makes the automatic login fail, so the splash goes to the login
		// screen with logo 1.
		prefs("user").edit().putString("password", "wrong").commit();
		logo = start(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitFor(logo::isFinishing);
		Intent next = nextStarted(logo);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("logo", 0));

		// an answer that is no JSON also goes on to the login screen
		String loginUrl = Constants.UserLoginUrl;
		try {
			// The login URL is pointed at the image address for p1 so the answer is not JSON;
			// UserLoginUrl is static, so finally puts it back.
			Constants.UserLoginUrl = Constants.ImgUrl + "p1";
			logo = start(LogoActivity.class, new Intent(Intent.ACTION_MAIN));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			waitFor(logo::isFinishing);
		} finally {
			Constants.UserLoginUrl = loginUrl;
		}
		assertEquals(LoginActivity.class.getName(), nextStarted(logo).getComponent().getClassName());
	}

	@Test
	public void loginFromTheStartSavesTheCredentialsAndOpensTheTabs() throws Exception {
		serve(USERS);
		// With logo 1 a successful login must open the tabs, save name and password, and hold the
		// session id the backend created.
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("logo", 1));
		Intent next = login(login, "ann", "pw");
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ann", prefs("user").getString("userId", ""));
		assertEquals("pw", prefs("user").getString("password", ""));
		assertEquals(Constants.mSession, backend.records("sessions").get(0).getAsJsonObject().get("sessionid").getAsString());
	}

	@Test
	public void emptyOrRefusedLoginStaysAndTheTabLoginReturns() throws Exception {
		serve(USERS);
		// Started without logo: a blank password and a wrong password each leave the screen open
		// with their toast and no user set.
		LoginActivity login = start(LoginActivity.class, new Intent());
		assertNull(login(login, "ann", ""));
		assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
		assertNull(login(login, "ann", "bad"));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(Constants.mUser);

		// started from the person tab (no "logo"): goes back there, which is told to refresh
		assertNull(login(login, "ann", "pw"));
		assertTrue(login.isFinishing());
		assertTrue(Constants.isRefreUser);
	}

	@Test
	public void registerLogsTheNewUserInAndRefusesATakenName() throws Exception {
		serve(USERS);
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("logo", 1));
		// The register text opens a dialog; the taken name ann is refused with a toast and the
		// dialog stays open for a retry.
		login.findViewById(R.id.tv_login_register).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_register_phone)).setText("ann");
		((EditText) dialog.findViewById(R.id.et_register_nick)).setText("Bo");
		((EditText) dialog.findViewById(R.id.et_register_passwd)).setText("pw2");
		ShadowToast.reset();
		dialog.findViewById(R.id.btn_register).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名已存在", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.et_register_phone)).setText("bo");
		dialog.findViewById(R.id.btn_register).performClick();
		waitFor(login::isFinishing);
		assertEquals("Bo", Constants.mUser.getNickname());
		assertEquals("bo", prefs("user").getString("userId", ""));
		assertEquals(MainTabActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(2, backend.records("users").size());
	}

	@Test
	public void tabsSwitch() throws Exception {
		serve(USERS);
		// topic is the default tab; after switching to person and back, idling each time so
		// fragment transactions run, the person fragment is still found but no longer visible.
		MainTabActivity main = start(MainTabActivity.class, new Intent());
		FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		assertEquals("topic", tabHost.getCurrentTabTag());
		tabHost.setCurrentTabByTag("person");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("person") instanceof TabPerson);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("person").isVisible());
		tabHost.setCurrentTabByTag("topic");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("topic", tabHost.getCurrentTabTag());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("topic").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("person").isVisible());
	}
}
