/*
 * Shows a fixed level description screen. The level line, the progress count and the width of a
 * bar view are all set from constants, not from user data. getViews must run before initData,
 * which writes into the views it finds.
 */
package com.syrovio.paint.ui;

import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrovio.paint.BaseActivity;
import com.syrovio.paint.R;
import com.syrovio.paint.utils.Misc;
import com.umeng.analytics.MobclickAgent;

public class LevelInfoActivity extends BaseActivity {

    private TextView myLevel, levelRate, levelRateBg;

    @Override
    protected int getContentId() {
        return R.layout.level_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getViews();
        initData();
    }

    private void initData() {
        setTitleBar("等级说明");
        myLevel.setText("我的等级：Lv.1");
        levelRate.setText("12/144");
        // The cast requires levelRateBg's parent in level_info to be a RelativeLayout. The width
        // comes from Misc.dip2px(90.0F, ...) and is reapplied through setLayoutParams so the view
        // lays out again.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) levelRateBg.getLayoutParams();
        layoutParams.width = Misc.dip2px(90.0F, getApplicationContext());
        levelRateBg.setLayoutParams(layoutParams);
    }

    private void getViews() {
        myLevel = (TextView)findViewById(R.id.myLevel);
        levelRate = (TextView)findViewById(R.id.levelRate);
        levelRateBg = (TextView)findViewById(R.id.levelRateBg);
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
    }
}
