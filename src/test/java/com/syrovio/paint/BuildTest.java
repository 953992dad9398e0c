package com.syrovio.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.syrovio.paint.ui.LogoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The build, the manifest and the resources working together. */
public class BuildTest extends JobSupport {

	@Test
	public void launcherStartsTheSplashWithItsLayout() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.syrovio.paint");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		assertEquals(LogoActivity.class.getName(), found.get(0).activityInfo.name);

		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class, launcher).setup().get();
		ImageView image = (ImageView) logo.findViewById(R.id.img_logo);
		assertNotNull(image.getDrawable());
		assertEquals("艺考画盒", logo.getString(R.string.app_name));
	}

	@Test
	public void everyPinnedIdIsTheOneRJavaGives() throws Exception {
		String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
		Matcher m = Pattern.compile("type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x(\\w+)\"").matcher(xml);
		int count = 0;
		while (m.find()) {
			Class<?> type = Class.forName("com.syrovio.paint.R$" + m.group(1));
			assertEquals(m.group(1) + "/" + m.group(2), Integer.parseInt(m.group(3), 16),
					type.getField(m.group(2)).getInt(null));
			count++;
		}
		assertTrue(count > 0);
	}
}
