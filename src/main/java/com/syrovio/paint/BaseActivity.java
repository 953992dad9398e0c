/*
 * Base screen that wraps each subclass layout in a shared frame with a title bar and a loading
 * dialog. onCreate hides the window title, builds the ProcessLoading, installs activity_base and
 * then inflates the subclass layout from getContentId into its contentView frame. The left button
 * and the left text both close the screen, and finish also dismisses the dialog if it is still
 * showing.
 */
package com.syrovio.paint;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.paint.utils.Misc;
import com.syrovio.paint.view.ProcessLoading;

public abstract class BaseActivity extends Activity {
	protected ProcessLoading processLoading;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		processLoading = new ProcessLoading(this);
		setContentView(R.layout.activity_base);
		initMain();
	}
		
	/**
	 * Does nothing when no view has focus, since the window token comes from the focused view.
	 */
	protected void closeSoftInput(){
		if (this.getCurrentFocus() != null) {
			((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(this.getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
	}
	
	private void initMain(){		
		FrameLayout layout = (FrameLayout)findViewById(R.id.contentView);
		// getContentId is called from inside super.onCreate, so subclasses must return a layout id
		// without relying on state set later in their own onCreate.
		View contentView = Misc.inflate(this, getContentId());
		layout.addView(contentView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		getLeftBtn().setImageResource(R.drawable.btn_back_black);
		getLeftBtn().setPadding(Misc.dip2px(8, getBaseContext()), 0, Misc.dip2px(8, getBaseContext()), 0);
		getLeftBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getLeftBtn().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getLeftTxt().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected ImageView getLeftBtn(){
		return (ImageView)findViewById(R.id.left_btn);
	}

	protected ImageView getRightBtn(){
		return (ImageView)findViewById(R.id.right_btn);
	}
	
	protected TextView getTitleTxt(){
		return (TextView)findViewById(R.id.view_title);
	}
	
	protected void setTitleBar(String title){
		getTitleTxt().setText(title);
	}
	
	protected TextView getRightTxt(){
		return (TextView)findViewById(R.id.right_txt);
	}
	
	protected TextView getLeftTxt(){
		return (TextView)findViewById(R.id.left_txt);
	}	

	protected abstract int getContentId();
	
	@Override
	public void finish() {
		super.finish();
		if (processLoading.isShowing()) {
			processLoading.dismiss();
		}
	}

	/**
	 * 
	 * 展示加载进程
	 */
	protected void showProcess() {
		// Posting to the UI thread lets background threads call this and dismissProcess.
		if (processLoading != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					processLoading.show();
				}
			});
		}
	}
	
	protected void dismissProcess() {
		if (processLoading != null && processLoading.isShowing()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The check runs when the runnable executes, so no dismiss is attempted on a
					// screen that is already finishing.
					if(!isFinishing()){
						processLoading.dismiss();
					}
				}
			});
		}
	}
	
}
