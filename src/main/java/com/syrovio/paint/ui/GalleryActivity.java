/*
 * Shows one gallery's photos in a grid, taking the photo list, title and description from the
 * launching intent. onCreate binds views, then fills the grid and texts, then wires listeners, so
 * findViews must run first because the other two use the fields it sets. The title bar's forward
 * button toggles a description panel. A tap on the panel or the back key hides that panel again,
 * and back with the panel hidden closes the screen. Tapping a photo opens ViewImgActivity with the
 * whole list and the tapped index.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.GalleryAdapter;
import com.syrovio.paint.model.Photo;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class GalleryActivity extends Activity {
    
    private TextView tvTitle;
    private ImageView imgBack;
    private ImageView imgForward;
    
    private GridView mGridView;
    private PullToRefreshGridView pullToRefreshGridView;
    
    private LinearLayout layoutDetail;
    private TextView tvDetail;
    
    private ArrayList<Photo> listImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        
        findViews();
        setAdapter();
        setListener();
    }
    
    private void findViews() {
        View titleLayout = findViewById(R.id.include_gallery);
        tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
        
        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_gallery);
        // The adapter and item clicks go to the grid inside the pull-to-refresh wrapper; the
        // wrapper itself gets no refresh listener in this class.
        mGridView = pullToRefreshGridView.getRefreshableView();
        
        layoutDetail = (LinearLayout) findViewById(R.id.layout_gallery_detail);
        tvDetail = (TextView) findViewById(R.id.tv_gallery_detail);
    }
    
    @SuppressWarnings("unchecked")
    private void setAdapter() {
        listImages = new ArrayList<Photo>();
        
        // Reads the list that GalleryTypeActivity puts under "listgallery"; it replaces the empty
        // list made on the line above.
        listImages = (ArrayList<Photo>) getIntent().getSerializableExtra("listgallery");
        mGridView.setAdapter(new GalleryAdapter(getApplicationContext(), listImages, 0));
        tvTitle.setText(getIntent().getStringExtra("gallerytitle"));
        // The fixed notice is appended after a line break to whatever description arrived, so it
        // is shown even when the description extra is absent.
        tvDetail.setText(getIntent().getStringExtra("gallerydetail") + "\n版权声明：图片作品用于个人学习、研究或欣赏，如果侵犯原作者的权利请与管理员联系.");
    }
    
    private void setListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        imgForward.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Only GONE and VISIBLE are toggled; a panel in the INVISIBLE state is left as it
                // is.
                if(layoutDetail.getVisibility() == View.GONE) {
                    layoutDetail.setVisibility(View.VISIBLE);
                } else if(layoutDetail.getVisibility() == View.VISIBLE) {
                    layoutDetail.setVisibility(View.GONE);
                }
            }
        });
        
        layoutDetail.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                layoutDetail.setVisibility(View.GONE);
            }
        });
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Intent in = new Intent();
                in.setClass(getApplicationContext(), ViewImgActivity.class);
                
                // The whole list travels with the grid position, so the viewer receives the same
                // indexing the grid uses.
                in.putExtra("gallery", listImages);
                in.putExtra("imgPosition", position);
                startActivity(in);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown runs first for every key. For back, a visible panel is hidden; otherwise
        // the activity finishes.
        super.onKeyDown(keyCode, event);
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(layoutDetail.getVisibility() == View.VISIBLE) {
                layoutDetail.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        return false;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Besides ending the analytics session, each pause logs a "gallery" event, so leaving for
        // the photo viewer is counted as well.
        MobclickAgent.onEvent(getApplicationContext(), "gallery");
    }

}
