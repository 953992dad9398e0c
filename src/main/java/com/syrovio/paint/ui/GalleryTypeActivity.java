/*
 * Lists one picture category as a paged grid loaded from Constants.GalleryUrl, ten items a page,
 * with pull-down to reload and pull-up to load the next page. The category index comes from the
 * "gallerytype" extra and selects both the request's type id in types and the title text in
 * setTitle. getDatas is the single loader: isLoading keeps one request in flight, and
 * isPullFromTop chooses page 1 over pageLatest. The callbacks merge the reply into listImgs, which
 * the adapter renders. Tapping an entry opens GalleryActivity with that entry's photos,
 * description and name.
 */
package com.syrovio.paint.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.ImgGalleryAdapter;
import com.syrovio.paint.model.GalleryImg;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshBase;
import com.syrovio.paint.view.pulltorefresh.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryTypeActivity extends Activity {
    
    /**
     * Category index from the intent, 0 through 9 in setTitle's cases; it also indexes types.
     */
    private int position;
    /**
     * True from the moment a request is sent until onSuccess or onFailure runs. Both refresh
     * callbacks and getDatas check it.
     */
    private boolean isLoading = false;
    /**
     * Next page to fetch when appending. It starts at 1 and advances by one after each non-empty
     * reply.
     */
    private int pageLatest = 1;
    /**
     * Set by pull-down and cleared once a non-empty reload reply has replaced the list.
     */
    private boolean isPullFromTop = false;
    
    /**
     * Server type ids, one per category index; their order must match the cases in setTitle.
     */
    private String[] types = {"4028dd814a2fc895014a2fd55af70010", "4028dd814a2fc895014a2fd5a2d20011", "8a7c9e234a66c95e014a6be9b5d70002", "8a7c9e234a66c95e014a6beb3d540003", "8a7c9e234a66c95e014a6bec64440004",
            "8a7c9e234d62f89d014d64cf47570011", "8a7c9e234a66c95e014a6bed34f90005", "8a7c9e234d62f89d014d64cfac9f0012", "8a7c9e234a66c95e014a6beff50d0006", "8a7c9e234a66c95e014a6bf09db70007"};
    
    private TextView tvTitle;
    private ImageView imgBack;
    private ImageView imgForward;
    
    private ImgGalleryAdapter mAdapter;
    private GridView mGridView;
    private PullToRefreshGridView pullToRefreshGridView;
    
    private ArrayList<GalleryImg> listImgs = new ArrayList<GalleryImg>();
    
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallerytype);
        
        // Read before findViews because setTitle, called from there, switches on it.
        position = getIntent().getIntExtra("gallerytype", -1);
        findViews();
        setAdapter();
        setListener();
        getDatas();
    }
    
    private void findViews() {
        View titleLayout = findViewById(R.id.include_gallerytype);
        tvTitle = (TextView) titleLayout.findViewById(R.id.tv_titlecommon);
        imgBack = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_back);
        imgForward = (ImageView) titleLayout.findViewById(R.id.img_titlecommon_forward);
        imgForward.setVisibility(View.GONE);
        
        pullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_gallerytype);
        mGridView = pullToRefreshGridView.getRefreshableView();
        // BOTH enables pulling from the top and from the bottom, which arrive as the two callbacks
        // of the OnRefreshListener2 set in setListener.
        pullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
        // Lets the grid keep scrolling while a load is shown as refreshing.
        pullToRefreshGridView.setScrollingWhileRefreshingEnabled(true);
        
        progressBar = (ProgressBar) findViewById(R.id.pbar_gallerytype);
        
        setTitle();
    }
    
    private void setAdapter() {
        mAdapter = new ImgGalleryAdapter(getApplicationContext(), listImgs);
        mGridView.setAdapter(mAdapter);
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
                in.setClass(getApplicationContext(), GalleryActivity.class);
                
                // The entry's images travel as the "listgallery" extra, which GalleryActivity
                // reads back as its photo list. Description and name fill its panel and title.
                in.putExtra("listgallery", listImgs.get(position).getImages());
                in.putExtra("gallerydetail", listImgs.get(position).getDes());
                in.putExtra("gallerytitle", listImgs.get(position).getName());
                startActivity(in);
            }
        });
        
        pullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                if(!isLoading) {
                    isPullFromTop = true;
                    // Reload asks for page 1; old items and the page number stay until the reply
                    // arrives, then are reset in onSuccess.
                    getDatas();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // While a load is running the pull is ignored. The running request's callback
                // still calls onRefreshComplete, which ends the gesture.
                if(!isLoading) {
                    isPullFromTop = false;
                    getDatas();
                }
            }
        });
    }
    
    /**
     * Requests page pageLatest (page 1 for a reload) of ten items for the current category; any
     * call made while a request is running is dropped.
     */
    private void getDatas() {
        if(!isLoading) {
            isLoading = true;
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("type", types[position]);
            params.put("pageSize", "10");
            // Example: after two pages have loaded, pageLatest is 3, so pull-up asks for page 3
            // while pull-down asks for page 1.
            params.put("pageNumber", (isPullFromTop ? 1 : pageLatest) + "");
            finalHttp.get(Constants.GalleryUrl, params, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    
                    try {
                        JSONObject jobg = new JSONObject(t.toString());
                        // An empty inner "data" array shows the toast and changes neither listImgs
                        // nor pageLatest.
                        if(jobg.getJSONObject("data").getJSONArray("data").toString().equals("[]")) {
                            Toast.makeText(getApplicationContext(), "没有更多数据", Toast.LENGTH_SHORT).show();
                        } else {
                            List<GalleryImg> listCach = JsonParser.parserGalleryImg(jobg.getJSONObject("data").getJSONArray("data").toString());
                            // If the parser yields no items, the list and paging state are left
                            // untouched.
                            if(!listCach.isEmpty()) {
                                // A reload swaps the list only here. Example: a reload reply with
                                // ten items clears the list, resets pageLatest to 1, adds the
                                // items, then pageLatest becomes 2, ready for the next pull-up.
                                if(isPullFromTop) {
                                    listImgs.clear();
                                    pageLatest = 1;
                                    isPullFromTop = false;
                                }
                                listImgs.addAll(listCach);
                                pageLatest++;
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged; the cleanup below still runs.
                        e.printStackTrace();
                    }
                    
                    // Ends the pull gesture and hides the first-load progress bar. The notify then
                    // redraws the grid from listImgs, and clearing isLoading last reopens
                    // getDatas.
                    pullToRefreshGridView.onRefreshComplete();
                    if(progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();
                    isLoading = false;
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Does the same cleanup without touching the list or pageLatest, so the next
                    // pull asks for the same page again.
                    pullToRefreshGridView.onRefreshComplete();
                    if(progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                    isLoading = false;
                }
                
            });
        }
    }
    
    private void setTitle() {
        // Any position outside 0 to 9, including the -1 default read in onCreate, leaves the title
        // unchanged.
        switch (position) {
        case 0:
            tvTitle.setText("素描");
            break;
        case 1:
            tvTitle.setText("速写");
            break;
        case 2:
            tvTitle.setText("色彩");
            break;
        case 3:
            tvTitle.setText("设计");
            break;
        case 4:
            tvTitle.setText("试卷");
            break;
        case 5:
            tvTitle.setText("国画");
            break;
        case 6:
            tvTitle.setText("水彩");
            break;
        case 7:
            tvTitle.setText("画室");
            break;
        case 8:
            tvTitle.setText("插画");
            break;
        case 9:
            tvTitle.setText("灵感");
            break;

        default:
            break;
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics session started in onResume.
        MobclickAgent.onPause(this);
    }

}
