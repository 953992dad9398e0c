/*
 * Checks that the manifest, the layouts and the strings fit together: a launcher intent limited to
 * the app's package resolves to the splash activity, which then inflates its logo layout with an
 * image loaded, and the app name resource resolves.
 */
package com.syrovio.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.syrovio.paint.ui.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The build, the manifest and the resources working together. */
public class BuildTest extends JobSupport {

	@Test
	public void launcherStartsTheSplashWithItsLayout() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.syrovio.paint");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		// Only the first match is read, so the splash must be the launcher entry this package
		// declares.
		assertEquals(LogoActivity.class.getName(), found.get(0).activityInfo.name);

		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		ImageView image = (ImageView) logo.findViewById(R.id.img_logo);
		assertNotNull(image.getDrawable());
		assertEquals("艺考画盒", logo.getString(R.string.app_name));
	}
}
