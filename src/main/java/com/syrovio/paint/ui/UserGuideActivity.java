package com.syrovio.paint.ui;

import android.app.Activity;

/** TODO(owner issue): placeholder so that every caller compiles; replaced by the real screen. */
public class UserGuideActivity extends Activity {
}
