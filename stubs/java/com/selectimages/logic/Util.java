/*
 * Stand-in for com.selectimages.logic.Util, an image-picker helper library served by no registry.
 * The app only constructs it (SendArticleActivity) and calls nothing on it.
 */
package com.selectimages.logic;

import android.app.Activity;

public class Util {

	public Util(Activity activity) {
	}
}
