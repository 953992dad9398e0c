package com.syrovio.paint;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syrovio.paint.utils.Constants;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import server.Backend;

/** What the job tests share: the backend replacement on the test's own data, and waiting for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobSupport {
	protected Backend backend;

	/** Starts the backend replacement on the given data (the data-file format) and clears the app's login. */
	protected Backend serve(String json) throws Exception {
		backend = Backend.startJson(json);
		// The login fields and refresh flags are static, so they are reset here or one test's
		// login would carry into the next.
		Constants.mUser = null;
		Constants.mSession = null;
		Constants.isRefreUser = false;
		Constants.isRefreCollect = false;
		return backend;
	}

	@After
	public void stopBackend() {
		// backend stays null in a test that never called serve.
		if (backend != null) {
			backend.stop();
		}
	}

	/** Runs the main looper until the condition holds (the app's requests answer on background threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten seconds from now; the main looper is idled before each check so callbacks posted by
		// background answers run first.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Checked only after the condition, so a condition that holds at the deadline still
			// passes.
			assertTrue("timed out waiting for the app", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Points the app's requests at a closed port, so that they fail, until the returned port is set back. */
	protected static String cutOff() throws IOException {
		String port = System.getProperty("http.proxyPort");
		// The socket closes when the try ends, so nothing listens on the port the property now
		// names.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		// The earlier value, null when the property was unset; the caller sets it back.
		return port;
	}

	/** Starts an activity with the intent's extras, as the app would. */
	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** The next activity the given one started (asserted present). */
	protected static Intent nextStarted(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertTrue("no activity started", next != null);
		return next;
	}
}
