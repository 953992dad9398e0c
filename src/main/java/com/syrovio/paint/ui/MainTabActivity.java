/*
 * Builds the five-tab main screen and records the screen size in Constants for other screens to
 * read. It also passes every touch it receives to the registered listeners before normal dispatch.
 * Tab changes and resumes both call refreshPerson. That method reads the Constants.isRefreUser and
 * isRefreCollect flags, which other screens set, and has the person fragment reload only the parts
 * that changed.
 */
package com.syrovio.paint.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;

import java.util.ArrayList;

/**
 * The main screen: hosts the five tabs (topic, university, studio, gallery, person).
 */
public class MainTabActivity extends FragmentActivity {
	/**
	 * Static handle set to this activity in onCreate, so other code can reach it without being
	 * passed a reference.
	 */
	public static Context mContext;

	/** Lets a tab see the touches that reach this activity (TabGallery's fling). */
	public interface MyOnTouchListener {
		boolean onTouch(MotionEvent ev);
	}

	/**
	 * The four arrays are parallel: index i gives one tab's tag, label, icon and fragment class,
	 * so all four must keep the same length and order. The "person" tag is also the key
	 * refreshPerson uses to find its fragment.
	 */
	private static final String[] TAB_TAGS = { "topic", "university", "studio", "gallery", "person" };
	private static final String[] TAB_NAMES = { "新鲜事", "美院", "画室", "图库", "我的" };
	private static final int[] TAB_ICONS = { R.drawable.tab_topic, R.drawable.tab_university,
			R.drawable.tab_studio, R.drawable.tab_gallery, R.drawable.tab_person };
	private static final Class<?>[] TAB_CLASSES = { TabTopic.class, TabUniversity.class,
			TabStudio.class, TabGallery.class, TabPerson.class };

	private FragmentTabHost tabHost;
	private ArrayList<MyOnTouchListener> onTouchListeners = new ArrayList<MyOnTouchListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Stored before any tab fragment is created, so pages that read Constants.screenWidth or
		// screenHeight see the real display size.
		Constants.screenWidth = metrics.widthPixels;
		Constants.screenHeight = metrics.heightPixels;
		setContentView(R.layout.main_tab_layout);

		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < TAB_TAGS.length; i++) {
			View indicator = getLayoutInflater().inflate(R.layout.tab_item_view, null);
			((ImageView) indicator.findViewById(R.id.imageview)).setImageResource(TAB_ICONS[i]);
			((TextView) indicator.findViewById(android.R.id.title)).setText(TAB_NAMES[i]);
			// FragmentTabHost creates each tab's fragment only when that tab is first shown, and
			// here with no arguments (the null bundle).
			tabHost.addTab(tabHost.newTabSpec(TAB_TAGS[i]).setIndicator(indicator), TAB_CLASSES[i], null);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Lets the tab's fragment get its view before the person tab is refreshed.
				getSupportFragmentManager().executePendingTransactions();
				refreshPerson();
			}
		});
	}

	public void registerMyOnTouchListener(MyOnTouchListener listener) {
		onTouchListeners.add(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every listener sees every event, and their return values are ignored. The activity's
		// normal dispatch always runs afterwards, so listeners can observe touches but never
		// consume them.
		for (MyOnTouchListener listener : onTouchListeners) {
			listener.onTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshPerson();
	}

	/** Has the person tab re-read the user or the favourite counts when a screen asked for it. */
	private void refreshPerson() {
		TabPerson person = (TabPerson) getSupportFragmentManager().findFragmentByTag("person");
		// The person fragment does not exist until its tab has been shown once, and it has no view
		// until it is laid out. In either case there is nothing to refresh yet.
		if (person == null || person.getView() == null) {
			return;
		}
		if (Constants.isRefreUser) {
			person.resetUser();
		}
		if (Constants.isRefreCollect) {
			person.resetCollect();
		}
	}
}
