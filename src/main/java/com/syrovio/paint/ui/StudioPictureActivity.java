/*
 * Shows a grid of photos passed in by the starting Intent and opens a full-screen viewer when one
 * is tapped. onCreate binds the views first, then builds the adapter, then wires the listeners.
 * That order matters because setAdapter needs mGridView and setListener needs imgBack and
 * listImages. The same list goes on to ViewImgActivity with the tapped position, so the viewer
 * works on the photos the grid shows. MobclickAgent calls in onResume and onPause bracket the time
 * the screen is visible.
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

public class StudioPictureActivity extends Activity {
    private PullToRefreshGridView pullToRefreshGridView;
    private GridView mGridView;
    private ArrayList<Photo> listImages;
    private TextView tvTitle;
    private ImageView imgBack, imgForward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_studiopicture);
        findViews();
        setAdapter();
        setListener();
    }

    private void findViews() {
        View titleLayout = findViewById(R.id.include_univpicture);
        tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        tvTitle.setText("画室");
        imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
        imgForward.setVisibility(View.GONE);
        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_univpic);
        // The pull-to-refresh wrapper holds the real GridView, so the adapter and the item
        // listener are attached to this inner view.
        mGridView = pullToRefreshGridView.getRefreshableView();
    }

    private void setAdapter() {
        listImages = new ArrayList<Photo>();
        // The empty list made on the line above is replaced by the one sent under
        // "studiopictures", so that extra alone decides what the grid shows.
        listImages = (ArrayList<Photo>) getIntent().getSerializableExtra("studiopictures");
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent();
                in.setClass(getApplicationContext(), ViewImgActivity.class);
                in.putExtra("gallery", listImages);
                // The tapped position travels with the whole list, so the viewer can open at that
                // photo.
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
        // Logs a "univpic" event each time the screen is paused.
        MobclickAgent.onEvent(getApplicationContext(), "univpic");
    }

}
