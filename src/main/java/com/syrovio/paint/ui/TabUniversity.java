/*
 * Fragment for the university tab. It shows an auto-advancing ad gallery, a fixed province picker,
 * shortcut buttons and a paged school list that the user extends by tapping a loading text. The
 * root view is inflated once and reused. Setup runs only on the first onActivityCreated, in this
 * order: findViews, then setAdapter, then setListener, then the two network fetches. The adapters
 * are built over listProvince, listAds and listSchool, and the fetch callbacks append to those
 * same lists before calling notifyDataSetChanged. The isBusy flag and pageNumber carry paging
 * state between taps, and the handler/runnable pair rotates the gallery once ads arrive.
 */
package com.syrovio.paint.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovio.paint.R;
import com.syrovio.paint.adapter.GridViewProvinceAdapter;
import com.syrovio.paint.adapter.SchoolAdapter;
import com.syrovio.paint.adapter.UnivAdsAdapter;
import com.syrovio.paint.model.AdMode;
import com.syrovio.paint.model.College;
import com.syrovio.paint.model.Province;
import com.syrovio.paint.utils.Constants;
import com.syrovio.paint.utils.JsonParser;
import com.syrovio.paint.view.MyGallery;
import com.syrovio.paint.view.MyListView;
import com.syrovio.paint.view.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class TabUniversity extends Fragment {
    private View rootView;
    private boolean isFirst = true;
    private TextView tvTitle;
    private ImageView imgRightSearch;
    private MyScrollView myScrollView;
    private MyGallery mGallery;
    private UnivAdsAdapter adapterAds;
    private MyListView listView;
    private SchoolAdapter adapterSchool;
    private Button btnExamInfo;
    private Button btnExamPapers;
    private Button btnProfessionInfo;
    private Button btnNews;
    private LinearLayout layoutExamInfo;
    private LinearLayout layoutExamPre;
    private LinearLayout layoutProvince;
    private GridView gvProvince;
    private List<Province> listProvince;
    private TextView tvLoading;

    /**
     * Filled only by the ads response. The gallery adapter and the rotation runnable both read it,
     * and the runnable's modulo needs it non-empty before the first tick.
     */
    private ArrayList<AdMode> listAds = new ArrayList<AdMode>();
    private ArrayList<College> listSchool = new ArrayList<College>();
    /**
     * True while a school page request is in flight, so repeated taps cannot start overlapping
     * requests or advance pageNumber twice.
     */
    private boolean isBusy = false;
    private String cursor = "";
    /**
     * Next 1-based page to request. It advances only after a page comes back non-empty.
     */
    private int pageNumber = 1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached in a field so a recreated view hierarchy reuses the same
        // widgets; onDestroyView detaches it from its old parent so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_university, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated can run again when the view is recreated, but the cached views already
        // hold their adapters and listeners, so setup and the initial fetches happen once per
        // fragment instance.
        if(isFirst){
            findViews();
            setAdapter();
            setListener();
            getSchoolDatas();
            getAdsData();
            isFirst = false;
        }
    }

    private void findViews() {
        View titleLayout = getView().findViewById(R.id.include_fragment_university_title);
        tvTitle = (TextView)titleLayout.findViewById(R.id.view_title);
        tvTitle.setText("全   国 ");
        Drawable drawable= getResources().getDrawable(R.drawable.d_school_pulldown);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        tvTitle.setCompoundDrawables(null, null, drawable, null);

        imgRightSearch = (ImageView)titleLayout.findViewById(R.id.right_btn);
        imgRightSearch.setBackgroundResource(R.drawable.d_school_find);
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams)imgRightSearch.getLayoutParams();
        // Copies the height into the width so the search icon is drawn square.
        imgParams.width = imgParams.height;
        imgRightSearch.setLayoutParams(imgParams);

        myScrollView = (MyScrollView)getView().findViewById(R.id.sv_university);
        mGallery = (MyGallery)getView().findViewById(R.id.gallery_univ);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mGallery.getLayoutParams();
        params.width = Constants.screenWidth;
        // The gallery spans the screen and keeps a 64:29 ratio. The multiply happens before the
        // divide so integer math keeps precision: a width of 1080 gives 1080*29/64 = 31320/64 =
        // 489.
        params.height = params.width * 29 / 64;
        mGallery.setLayoutParams(params);

        listView = (MyListView) getView().findViewById(R.id.lv_university);
        btnExamInfo = (Button) getView().findViewById(R.id.btn_tab2_search);
        btnExamPapers = (Button) getView().findViewById(R.id.btn_tab2_exampapers);
        btnProfessionInfo = (Button) getView().findViewById(R.id.btn_tab2_professioninfo);
        btnNews = (Button) getView().findViewById(R.id.btn_tab2_news);
        layoutExamPre = (LinearLayout) getView().findViewById(R.id.layout_tab2_exampapers_pre);
        layoutExamInfo = (LinearLayout) getView().findViewById(R.id.layout_tab2_exam_info);
        layoutProvince = (LinearLayout) getView().findViewById(R.id.layout_tab2_province);
        tvLoading = (TextView) getView().findViewById(R.id.tv_tabuniv_load);
        gvProvince = (GridView)getView().findViewById(R.id.gv_tab2_province);
        gvProvince.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }
    private void setAdapter(){
        // The province list is built before the grid adapter is created, so the grid's positions
        // line up with listProvince indexes when the item listener looks them up.
        listProvince = new ArrayList<Province>();
        getProvince();
        gvProvince.setAdapter(new GridViewProvinceAdapter(getActivity(), listProvince));
        adapterAds = new UnivAdsAdapter(getActivity(), listAds);
        mGallery.setAdapter(adapterAds);
        adapterSchool = new SchoolAdapter(getActivity(), listSchool);
        listView.setAdapter(adapterSchool);
    }
    private void setListener(){
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the province panel on each title tap; a panel in any other state, such
                // as INVISIBLE, is left unchanged.
                if(layoutProvince.getVisibility() == View.GONE){
                    layoutProvince.setVisibility(View.VISIBLE);
                }else if(layoutProvince.getVisibility() == View.VISIBLE){
                    layoutProvince.setVisibility(View.GONE);
                }
            }
        });
        // Tapping the panel's own area outside the grid closes it.
        layoutProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutProvince.setVisibility(View.GONE);
            }
        });
        imgRightSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), UnivSearchActivity.class);
                startActivity(intent);
            }
        });
        tvLoading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading text doubles as the load-more button; while a request is pending,
                // taps are ignored.
                if(!isBusy){
                    getSchoolDatas();
                }
            }
        });

        btnExamInfo.setOnClickListener(onClickListener);
        btnExamPapers.setOnClickListener(onClickListener);
        btnProfessionInfo.setOnClickListener(onClickListener);
        btnNews.setOnClickListener(onClickListener);
        layoutExamPre.setOnClickListener(onClickListener);
        layoutExamInfo.setOnClickListener(onClickListener);
        /**省份过滤学校**/
        gvProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                layoutProvince.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setClass(getActivity(), UnivListActivity.class);
                // Passes the code of the tapped province, taken from the same fixed list the grid
                // shows, to the university list screen.
                intent.putExtra("provinceCode", listProvince.get(position).getCode());
                getActivity().startActivity(intent);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
                try {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), UnivDetailActivity.class);
                    Bundle bundle = new Bundle();
                    // The tapped College goes to the detail screen as a Serializable extra,
                    // indexed by the same position the list adapter used. Any exception while
                    // starting the screen is printed and the tap is dropped.
                    bundle.putSerializable("univModel", listSchool.get(position));
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        myScrollView.setOnOverScrollPullLintener(new MyScrollView.OnOverScrollPullListener() {
            @Override
            public void onOverScrollPullListener(boolean isBottom) {
                if (isBottom) {
                    myScrollView.getScrollY();
                }
            }
        });

        mGallery.setHorizontalFadingEdgeEnabled(false);
        // Both cases fall through and the method returns false, so touches stay unconsumed and the
        // gallery still scrolls and reports item clicks.
        mGallery.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });
        mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent in = new Intent();
                in.setClass(getActivity(), AdDetailsActivity.class);
                // The detail screen receives a ready-made URL, built from the ad details base with
                // a beanid query, plus the raw id as its own extra.
                in.putExtra("adurl",Constants.AdDetails+"?beanid="+listAds.get(position).getId());
                in.putExtra("beanid", listAds.get(position).getId());
                startActivity(in);
            }
        });
    }
    //Gallery后台播放图片 计时器
    private int recLen=0;
    /**
     * Scratch value for the next gallery index, written on each rotation tick.
     */
    private int position;
    Handler handler=new Handler();
    /**
     * Gallery rotation timer. getAdsData calls it directly for the first tick, and each tick then
     * reposts itself on the handler every 3000 ms. recLen counts ticks and the reposting stops
     * once it passes 50. Ticks run with recLen from 1 through 51, so the gallery advances 51
     * times, roughly 150 seconds in all, and then holds still.
     */
    Runnable runnable=new Runnable(){
        @Override
        public void run() {
            recLen++;
            if(recLen>0){
                position=mGallery.getSelectedItemPosition()+1;
                // The modulo wraps to the first ad. With 3 ads and item 2 selected, position 3
                // becomes 3 % 3 = 0. An empty listAds would divide by zero here, which is why the
                // first tick is only started after ads were added.
                mGallery.setSelection(position % listAds.size());
            }
            if (recLen>50) {
                handler.removeCallbacks(runnable);//清除自身线程
            }else {
                handler.postDelayed(this, 3000);//每3秒切换下一张
            }
        }
    };

    /**
     * One shared listener for the four buttons and the two panels, dispatched on view id. The
     * UnivFormActivity targets differ only by the univerForm extra (1, 2 or 3), and the
     * UnivForumActivity targets differ by forumtitle (1 or 2), so the receiving screens depend on
     * those numbers staying as they are.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent in = new Intent();
            switch (v.getId()) {
                case R.id.btn_tab2_search://查询
                    in.setClass(getActivity(), UnivFormActivity.class);
                    in.putExtra("univerForm", 1);
                    startActivity(in);
                    break;
                case R.id.btn_tab2_exampapers://过来高考
                    in.setClass(getActivity(), UnivFormActivity.class);
                    in.putExtra("univerForm", 2);
                    startActivity(in);
                    break;
                case R.id.btn_tab2_professioninfo://专业信息
                    in.setClass(getActivity(), UnivFormActivity.class);
                    in.putExtra("univerForm", 3);
                    startActivity(in);
                    break;
                case R.id.btn_tab2_news://资讯 news
                    in.setClass(getActivity(), NewsListActivity.class);
                    startActivity(in);
                    break;
                case R.id.layout_tab2_exampapers_pre://高考试卷
                    in.setClass(getActivity(), UnivForumActivity.class);
                    in.putExtra("forumtitle", 1);
                    startActivity(in);
                    break;
                case R.id.layout_tab2_exam_info://高考资讯
                    in.setClass(getActivity(), UnivForumActivity.class);
                    in.putExtra("forumtitle", 2);
                    startActivity(in);
                    break;
            }
        }
    };
    //获取学校信息
    private void getSchoolDatas() {
        // The same guard as the tap handler, so the first call from onActivityCreated and later
        // taps share one rule. The flag is set before the request starts so a second call made
        // before the response also returns early.
        if(!isBusy){
            showProgress();
            isBusy = true;
            FinalHttp finalHttp = new FinalHttp();
            AjaxParams params = new AjaxParams();
            params.put("pageNumber", pageNumber+"");
            // Pages of 10 schools. The page sent is pageNumber, which starts at 1.
            params.put("pageSize", "10");
            finalHttp.get(Constants.SchoolUrl, params, new net.tsz.afinal.http.AjaxCallBack<String>() {
                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    try {
                        JSONObject obj = new JSONObject(t.toString());
                        JSONObject jobsg = obj.getJSONObject("data");
                        List<College> listCach = JsonParser.parserUniversity(jobsg.getJSONArray("collegeList").toString());
                        // An empty page leaves pageNumber unchanged, so the next tap asks for the
                        // same page again instead of skipping past the end.
                        if(!listCach.isEmpty()){
                            listSchool.addAll(listCach);
                            pageNumber++;
                        }
                        adapterSchool.notifyDataSetChanged();
                        // isBusy is cleared on success, on a parse error and on failure, so a
                        // single bad response does not block later taps on the loading text.
                        isBusy = false;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isBusy = false;
                    }
                    // Placed after the try/catch so the loading text goes back to its tap prompt
                    // for both a parsed and an unparseable response.
                    hideProgress();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // After a failed request pageNumber is unchanged, so the next tap retries the
                    // same page.
                    isBusy = false;
                    hideProgress();
                }
            });
        }
    }

    //首页广告
    private void getAdsData() {
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("type", "4028dd814aa5e39a014aa5e5bba40002");
        finalHttp.get(Constants.Ads, params, new net.tsz.afinal.http.AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jobg = new JSONObject(t.toString());
                    // Ads are read only when the response's state flag is true; a missing key or
                    // any other parse error lands in the catch and leaves the gallery empty.
                    if(jobg.getBoolean("state")){
                        List<AdMode> listCach = JsonParser.parserAds(jobg.getJSONArray("rows").toString());
                        if(!listCach.isEmpty()){
                            listAds.addAll(listCach);
                            // Starts rotation on the first non-empty result. The tick runs before
                            // the adapter is notified and reads the gallery's selection right
                            // away.
                            runnable.run();
                        }
                        adapterAds.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    //学校浏览量
    private void sendViews(String id){
        // Sends the given school id as sid to the view-count endpoint. On a true state it parses
        // the response rows with the ad parser into listAds and refreshes the gallery adapter;
        // parse errors are only printed.
        FinalHttp finalHttp = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("sid", id);
        finalHttp.get(Constants.RootUrl+"/school/addSViews.do", params, new net.tsz.afinal.http.AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    JSONObject jobg = new JSONObject(t.toString());
                    if(jobg.getBoolean("state")){
                        List<AdMode> listCach = JsonParser.parserAds(jobg.getJSONArray("rows").toString());
                        if(!listCach.isEmpty()){
                            listAds.addAll(listCach);
                        }
                        adapterAds.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }
    //所有省份
    private void getProvince(){
        // Fixed province table in display order. The grid shows it in this order and tap handling
        // indexes into it, so reordering entries changes which code a grid cell sends.
        listProvince.add(new Province("1", "北京市", "110000"));
        listProvince.add(new Province("2","天津市", "120000"));
        listProvince.add(new Province("3","河北省", "130000"));
        listProvince.add(new Province("4","山西省", "140000"));
        listProvince.add(new Province("5","内蒙古", "150000"));
        listProvince.add(new Province("6","辽宁省", "210000"));
        listProvince.add(new Province("7","吉林省", "220000"));
        listProvince.add(new Province("8","黑龙江", "230000"));
        listProvince.add(new Province("9","上海市", "310000"));
        listProvince.add(new Province("10","江苏省", "320000"));
        listProvince.add(new Province("11","浙江省", "330000"));
        listProvince.add(new Province("12","安徽省", "340000"));
        listProvince.add(new Province("13","福建省", "350000"));
        listProvince.add(new Province("14","江西省", "360000"));
        listProvince.add(new Province("15","山东省", "370000"));
        listProvince.add(new Province("16","河南省", "410000"));
        listProvince.add(new Province("17","湖北省", "420000"));
        listProvince.add(new Province("18","湖南省", "430000"));
        listProvince.add(new Province("19","广东省", "440000"));
        listProvince.add(new Province("20","广    西", "450000"));
        listProvince.add(new Province("21","海南省", "460000"));
        listProvince.add(new Province("22","重庆市", "500000"));
        listProvince.add(new Province("23","四川省", "510000"));
        listProvince.add(new Province("24","贵州省", "520000"));
        listProvince.add(new Province("25","云南省", "530000"));
        listProvince.add(new Province("26","西    藏", "540000"));
        listProvince.add(new Province("27","陕西省", "610000"));
        listProvince.add(new Province("28","甘肃省", "620000"));
        listProvince.add(new Province("29","青海省", "630000"));
        listProvince.add(new Province("30","宁    夏", "640000"));
        listProvince.add(new Province("31","新    疆", "650000"));
        listProvince.add(new Province("32","台湾省", "710000"));
        listProvince.add(new Province("33","香    港", "810000"));
        listProvince.add(new Province("34","澳    门", "820000"));
    }

    /**
     * The same TextView is both the progress indicator and the load-more trigger, so its text
     * shows the user whether a tap will start a new request.
     */
    private void showProgress(){
        tvLoading.setText("加载中...");
    }
    private void hideProgress(){
        tvLoading.setText("点击加载更多");
    }
    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking is paired with onPause so time on this tab is reported
        // per visible period.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * The cached rootView must be detached from its container here, otherwise reattaching it in a
     * later onCreateView fails because a view can have only one parent.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any pending rotation tick so the runnable does not keep touching the gallery after
        // the fragment is destroyed.
        handler.removeCallbacks(runnable);
    }
}
