/*
 * Receives push broadcasts but acts only when the user opens a notification. It reports that open
 * for the message id, then starts PushWebViewActivity with a marker showing it came from a push.
 */
package com.syrovio.paint.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.syrovio.paint.ui.PushWebViewActivity;

public class MyReceiver extends BroadcastReceiver {

	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Registration, message and notification-received broadcasts each match a branch but do no
		// work.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			JPushInterface.reportNotificationOpened(context, bundle.getString(JPushInterface.EXTRA_MSG_ID));
			
			//打开通知或消息，打开webview Activity  
			Intent itent = new Intent(context,PushWebViewActivity.class);
			// NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
			// reuses a running instance by closing the activities above it.
			itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
			        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			itent.putExtra("pushurl", "frompush");
			context.startActivity(itent);  
				
		}
	}
}
