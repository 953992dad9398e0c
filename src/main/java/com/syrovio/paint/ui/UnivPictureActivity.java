/*
 * Displays a grid of campus photos handed over in the starting intent and opens a full-image
 * viewer at the photo that was tapped. onCreate binds the title bar and grid, builds the adapter
 * from the photo list read from the "univpictures" extra, then attaches the back and item-click
 * listeners. The same list object feeds both the adapter and the intent sent to the viewer, so
 * grid positions and viewer indexes refer to the same photos.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.GalleryAdapter;
import com.syrovio.paint.model.Photo;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class UnivPictureActivity extends Activity {
	
	private ImageView imgBack;
	private TextView tvTitle;
	private ImageView imgForward;
	private PullToRefreshGridView pullToRefreshGridView;
    private GridView mGridView;
    private ArrayList<Photo> listImages;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_univpicture);
		findViews();
		setAdapter();
		setListener();
	}
	
	private void findViews() {
		View titleLayout = findViewById(R.id.include_univpicture);
		tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
		tvTitle.setText("校园环境");
		imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
		imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
		imgForward.setVisibility(View.GONE);
		pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_univpic);
		// No mode or refresh listener is set on the pull-to-refresh wrapper; the inner GridView
		// gets the adapter and the click handling.
		mGridView = pullToRefreshGridView.getRefreshableView();	
	}

	private void setAdapter() {
		listImages = new ArrayList<Photo>();
		// The extra replaces the empty list created on the line above; the cast expects the sender
		// to have stored an ArrayList<Photo> under this key.
		listImages = (ArrayList<Photo>) getIntent().getSerializableExtra("univpictures");
		mGridView.setAdapter(new GalleryAdapter(getApplicationContext(), listImages, 0));
	}
	
	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent in = new Intent();
				in.setClass(getApplicationContext(), ViewImgActivity.class);
				in.putExtra("gallery", listImages);
				// The grid position is passed unchanged, with no header offset, as the index into
				// the gallery list.
				in.putExtra("imgPosition", position);
				startActivity(in);				
			}
		});		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Closes the analytics session opened in onResume and logs a "univpic" event on every
		// pause.
		MobclickAgent.onEvent(getApplicationContext(), "univpic");
	}
}
