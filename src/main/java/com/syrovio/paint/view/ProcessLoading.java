package com.syrovio.paint.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.syrovio.paint.R;

/**
 * 加载中的对话框：转圈和一行提示文字。
 */
public class ProcessLoading extends Dialog {
	private TextView tipTextView;

	public ProcessLoading(Context context) {
		super(context);
		// Must come before setContentView, which the window requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		tipTextView = (TextView) findViewById(R.id.tipTextView);
	}

	public ProcessLoading(Context context, String msg) {
		this(context);
		// Set after the other constructor has created tipTextView.
		tipTextView.setText(msg);
	}

	/**
	 * Sets the tip text under the spinner; the dialog has no title bar.
	 */
	public void setTitle(String title) {
		tipTextView.setText(title);
	}
}
