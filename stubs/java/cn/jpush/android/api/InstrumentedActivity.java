/*
 * Stand-in for the JPush SDK's cn.jpush.android.api.InstrumentedActivity (the JPush Android SDK is
 * served by no registry). A plain Activity: there is no push service to report to.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
