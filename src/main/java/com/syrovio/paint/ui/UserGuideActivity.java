/*
 * Pages through five guide layouts that are all inflated up front. The adapter hands out those
 * same view objects, so each page keeps its state while off screen. Only the last page's
 * "textStart" view is wired: tapping it opens the login screen with extra "logo" = 1 and finishes,
 * so Back does not return to the guide.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.syrovio.paint.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导界面: the guide pages of the first run; the last page goes on to the login screen.
 */
public class UserGuideActivity extends Activity {
	private ViewPager viewPager;
	private List<View> views = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_guide);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		int[] pages = { R.layout.guide_one, R.layout.guide_two, R.layout.guide_three,
				R.layout.guide_four, R.layout.guide_five };
		for (int page : pages) {
			views.add(getLayoutInflater().inflate(page, null));
		}
		viewPager.setAdapter(new GuidePagerAdapter());

		// pages.length - 1 is 4, the fifth layout. Whichever layout comes last in the list must
		// contain a textStart view, or this lookup returns null.
		views.get(pages.length - 1).findViewById(R.id.textStart).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入登录界面, as LogoActivity's own start goes
				Intent intent = new Intent(UserGuideActivity.this, LoginActivity.class);
				intent.putExtra("logo", 1);
				startActivity(intent);
				finish();
			}
		});
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, so identity is enough to match them.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
