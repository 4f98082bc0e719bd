/*
 * Gives fragments the same pull-to-refresh layout as the activity version: onCreateView inflates
 * it unattached, empties the scroll view, wires the title bar's views to this fragment as click
 * listener and returns the root. A pull from the top stamps the last-updated label, and getCN
 * reports the runtime class name as the request tag. onDestroyView detaches the root from its
 * container before the base teardown runs.
 */
package com.rentato.qianbaocashloan.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.tools.FormatUtil;

public class BasePullFreshFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ScrollView> {

    /**
     * Points to this fragment once onCreateView has run; null before that.
     */
    public BasePullFreshFragment fragment;
    public PullToRefreshScrollView pull_scrollview;
    public View parentView;// 根view
    public ScrollView scrollview;

    private LinearLayout actionbar;
    public TextView tv_title, tv_edit;
    public ImageView iv_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container adds the view after onCreateView
        // returns.
        parentView = inflater.inflate(R.layout.fragment_base, container, false);
        fragment = this;

        pull_scrollview = (PullToRefreshScrollView) parentView
                .findViewById(R.id.pull_scrollview);
        pull_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pull_scrollview.setOnRefreshListener(this);
        scrollview = pull_scrollview.getRefreshableView();
        scrollview.setOverScrollMode(View.OVER_SCROLL_NEVER);//不显示阴影
        scrollview.removeAllViews();

        // Here the title bar is a LinearLayout with the id layout_titlebar, unlike the activity
        // version's RelativeLayout.
        actionbar = (LinearLayout) parentView.findViewById(R.id.layout_titlebar);
        iv_back = (ImageView) actionbar.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = (TextView) actionbar.findViewById(R.id.tv_title);
        tv_title.setOnClickListener(this);
        tv_edit = (TextView) actionbar.findViewById(R.id.tv_edit);
        tv_edit.setOnClickListener(this);

        return parentView;
    }

    public void setActionBarVisible(int visible) {
        actionbar.setVisibility(visible);
    }

    public void setLastUpdateTime() {
        String text = FormatUtil.formatDateTime(System.currentTimeMillis(),
                "MM-dd HH:mm");
        pull_scrollview.setLastUpdatedLabel(text);
    }

    /**
     * Removes the root view from the ViewGroup it sits in before the base class tears down; the
     * root must still have a parent at this point.
     */
    @Override
    public void onDestroyView() {
        ((ViewGroup) parentView.getParent()).removeView(parentView);
        super.onDestroyView();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Only the top pull is enabled, so this is the one refresh path; it updates the label.
        setLastUpdateTime();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

    }

    /**
     * Uses the runtime class name, so each subclass files its requests under its own name.
     */
    @Override
    public String getCN() {
        return this.getClass().getName();
    }

    /**
     * Overrides the logout hook with no action.
     */
    @Override
    public void LogoutCallback(boolean islogin) {

    }

}
