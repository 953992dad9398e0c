package com.syrovio.paint.utils;

import android.view.View;

/**
 * 指示器接口
 *
 */
public interface Indicator {

    /**
     * 当前指示器位置
     *
     * @return
     */
    int getIndicatorPosition();


    /**
     * 指示器数目
     *
     * @return
     */
    int getIndicatorCount();

    /**
     * 绑定View
     *
     * @return
     */
    View getBindView();

    /**
     * 指示器之间的间隔
     *
     * @return
     */
    int getHrizontalSpace();
    /**
     * 获取显示文字
     * @return
     */
    String getText();

}
