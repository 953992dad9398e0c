package com.syrovio.paint.view;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

/**
 * Adapter of a GalleryViewPager whose pages are TouchImageViews: the page shown becomes the
 * pager's mCurrentView, which its touch handling reads.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// Called for the page being shown. The container must be a GalleryViewPager and each page
		// a TouchImageView, or these casts throw.
		super.setPrimaryItem(container, position, object);
		((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
	}
}
