/*
 * Shows a static title and body text, both passed in the intent, under a shared title bar whose
 * forward icon is hidden. The back icon simply finishes the activity.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.paint.R;

public class UnivDescActivity extends Activity {
	private TextView tvTitle, tvDetails;
	private ImageView imgBack, imgForward;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_univdesc);
		findViews();
		setListener();
	}

	private void findViews() {
		View titleLayout = findViewById(R.id.include_univdesc);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		imgBack = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_back);

		imgForward = (ImageView) titleLayout
				.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);
		tvDetails = (TextView) findViewById(R.id.tv_univdesc);
		// A missing "univdesctitle" or "univdesccontent" extra gives null, which TextView shows as
		// empty text.
		tvTitle.setText(getIntent().getStringExtra("univdesctitle"));
		tvDetails.setText(getIntent().getStringExtra("univdesccontent"));
	}

	private void setListener() {
		imgBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
