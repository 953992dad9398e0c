package com.syrovio.paint;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovio.paint.ui.LogoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;

import server.Backend;

/**
 * The app's start command (README, "Run the app"): the backend replacement on its seed data, then
 * LogoActivity launched as Android starts a launcher activity; prints each screen the app opens
 * with its visible texts. Outside the test suite's name pattern, so `mvn test` does not run it:
 * mvn -B -ntp test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		// The backend runs on the seed file and is stopped in finally, even when a screen throws.
		Backend backend = Backend.start(Paths.get("stubs/server/data.json"));
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClass(RuntimeEnvironment.getApplication(), LogoActivity.class);
			Activity screen = Robolectric.buildActivity(LogoActivity.class, intent).setup().get();
			// the splash fades in for 1.5 s before it goes on
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// The loop ends when a screen starts nothing. Only the first intent each screen starts
			// is followed, so one path through the app is printed.
			while (screen != null) {
				settle();
				print(screen);
				// A screen may start the next one through its own context or through the
				// application context, so both are checked.
				Intent next = shadowOf(screen).getNextStartedActivity();
				if (next == null) {
					next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				}
				screen = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		} finally {
			backend.stop();
		}
	}

	/** Lets the screen's requests to the backend answer (they post back to the main looper). */
	private static void settle() throws InterruptedException {
		// Twenty rounds of 50 ms give background requests about a second to answer. The last idle
		// runs whatever the final answer posted.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void print(Activity screen) {
		System.out.println("== " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view skips its whole subtree, so only texts on screen are printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
