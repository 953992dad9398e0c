/*
 * Collects a feedback text and a contact and posts them to the feedback endpoint. The send button
 * checks that both fields are filled, and then doSend posts them as the feedback and contact
 * fields. Success shows a thank-you toast and closes the screen; failure shows a toast and allows
 * another try.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.Misc;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity {
	private ImageView imgBack;
	private TextView tvSend;
	private EditText feedContent;
	private EditText feedEmail;
	/**
	 * Set while the feedback is being sent, so a second tap does not send it again.
	 */
	private boolean isBusy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		findViews();
		setListener();
	}

	private void findViews() {
		imgBack = (ImageView) findViewById(R.id.img_feedback_back);
		tvSend = (TextView) findViewById(R.id.tv_feedback_send);
		feedContent = (EditText) findViewById(R.id.feedContent);
		feedEmail = (EditText) findViewById(R.id.feedEmail);
	}

	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackActivity.this.finish();
			}
		});
		tvSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Content is checked before contact, so when both are empty only the content
				// message is shown.
				if (feedContent.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写反馈内容", Toast.LENGTH_SHORT).show();
				} else if (feedEmail.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请填写联系方式", Toast.LENGTH_SHORT).show();
				} else {
					// A tap while a send is outstanding is ignored and shows no message.
					if (!isBusy)
						doSend();
				}
			}
		});
	}

	/**
	 * Sends the feedback and contact; closes once it is sent.
	 */
	private void doSend() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("feedback", feedContent.getText()
				.toString()));
		params.add(new BasicNameValuePair("contact", feedEmail.getText()
				.toString()));
		// Set before posting, so taps that arrive before the answer are dropped.
		isBusy = true;
		Misc.post(Constants.FeedbackUrl, params, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				Toast.makeText(getApplicationContext(), "反馈已发送，谢谢！", Toast.LENGTH_SHORT).show();
				// isBusy stays set on success because the activity is finishing.
				finish();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Cleared only on failure, so the user can send again.
				isBusy = false;
				Toast.makeText(getApplicationContext(), "发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
