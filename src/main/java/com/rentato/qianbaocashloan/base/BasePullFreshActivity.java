/*
 * Builds a screen around the shared pull-to-refresh layout: onCreate inflates it, empties the
 * scroll view for subclass content and routes the title bar's back, title and edit views to this
 * activity's onClick. Only pulling from the top is enabled, and each such pull refreshes the
 * last-updated label.
 */
package com.rentato.qianbaocashloan.base;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.tools.FormatUtil;

/**
 * @describe 添加了刷新控件的activity
 */
public class BasePullFreshActivity extends BaseCommActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
    public TextView tv_title, tv_edit;
    public ImageView iv_back;
    public PullToRefreshScrollView pull_scrollview;
    public ScrollView scrollview;
    /**
     * Title bar container, a RelativeLayout found by the id rl; setActionBarVisible shows or hides
     * it.
     */
    private RelativeLayout actionbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_base);
        pull_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_scrollview);
        pull_scrollview.setOnRefreshListener(this);
        scrollview = pull_scrollview.getRefreshableView();
        pull_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_scrollview.setPullToRefreshOverScrollEnabled(false);
        scrollview.setFillViewport(true);
        // Clears the children the layout puts in the scroll view, so subclasses add their own
        // content.
        scrollview.removeAllViews();
        actionbar = (RelativeLayout) findViewById(R.id.rl);
        iv_back = (ImageView) actionbar.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) actionbar.findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        tv_edit = (TextView) actionbar.findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(this);
    }

    public void setActionBarVisible(int visible) {
        actionbar.setVisibility(visible);
    }

    /**
     * The label shows the current time formatted by FormatUtil as month-day hour:minute.
     */
    public void setLastUpdateTime() {
        String text = FormatUtil.formatDateTime(System.currentTimeMillis(),
                "MM-dd HH:mm");
        pull_scrollview.setLastUpdatedLabel(text);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        setLastUpdateTime();
    }

    /**
     * Left empty; the mode set in onCreate only enables pulling from the start.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    /**
     * Returns null, the tag onDestroy and removeCookie then pass to OkHttpClientManager.cancelAll
     * for this class.
     */
    @Override
    public String getCN() {
        return null;
    }
}
