package com.rentato.qianbaocashloan.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.adapter.ScorePromoteListAdapter;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.response.AuthItemListResp;
import com.zl.mb.tools.assist.StringTool;

import java.util.ArrayList;

/**
 * 钱包分提升Activity
 */
public class ScorePromoteActivity extends BaseCommActivity {
    private ScorePromoteActivity ctx;
    private ExpandableListView listview;
    private ScorePromoteListAdapter adapter;
    private TextView tv_score_id_auth;
    private ImageView iv_score_icon_more;

    // 认证后刷新：实名状态和认证项
    private Runnable reload = new Runnable() {
        @Override
        public void run() {
            AuthMSLQActivity.showIdAuth(tv_score_id_auth, iv_score_icon_more);
            getAuthItems();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.act_score_promote);
        initView();
        getAuthItems();
    }

    private void initView() {
        // 返回按钮
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // 头部标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("提升钱包分");
        // 隐藏右上角编辑按钮
        TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);

        listview = (ExpandableListView) findViewById(R.id.listview);
        listview.setGroupIndicator(null);

        // 头部：钱包分（背景为信用分面板的渐变色）、手机号、实名认证
        Bundle b = getIntent().getExtras();
        View headerView = View.inflate(ctx, R.layout.act_score_promote_header, null);
        LinearLayout lly_score = (LinearLayout) headerView.findViewById(R.id.lly_score);
        lly_score.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{b.getInt("sc"), b.getInt("ec")}));
        TextView tv_score_now = (TextView) headerView.findViewById(R.id.tv_score_now);
        tv_score_now.setText(String.valueOf(b.getInt("score")));
        TextView tv_score_state = (TextView) headerView.findViewById(R.id.tv_score_state);
        tv_score_state.setText(b.getString("state"));
        TextView tv_score_next = (TextView) headerView.findViewById(R.id.tv_score_next);
        tv_score_next.setText(b.getString("next"));
        TextView tv_score_state_next = (TextView) headerView.findViewById(R.id.tv_score_state_next);
        tv_score_state_next.setText(b.getString("nextState"));
        TextView tv_score_phone = (TextView) headerView.findViewById(R.id.tv_score_phone);
        tv_score_phone.setText(StringTool.coverPhoneNumber(UIApplication.userInfo.getMobile()));
        LinearLayout lly_score_id_auth = (LinearLayout) headerView.findViewById(R.id.lly_score_id_auth);
        lly_score_id_auth.setOnClickListener(this);
        tv_score_id_auth = (TextView) headerView.findViewById(R.id.tv_score_id_auth);
        iv_score_icon_more = (ImageView) headerView.findViewById(R.id.iv_score_icon_more);
        AuthMSLQActivity.showIdAuth(tv_score_id_auth, iv_score_icon_more);
        listview.addHeaderView(headerView);

        adapter = new ScorePromoteListAdapter(ctx, new ArrayList<AuthItemListResp>());
        listview.setAdapter(adapter);
        AuthMSLQActivity.initAuthList(ctx, listview, adapter, reload);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityJumpManager.finish(ctx);
                break;
            case R.id.lly_score_id_auth:// 实名认证
                ActivityJumpManager.gotoActivityForResult(ctx, AuthIdActivity.class, false, null, R.anim.right_in,
                        R.anim.right_out, AuthMSLQActivity.REQUEST_AUTH);
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AuthMSLQActivity.onAuthResult(ctx, requestCode, resultCode, reload);
    }

    // 钱包分提升 -> 获取高级认证项
    private void getAuthItems() {
        AuthMSLQActivity.getAuthGroups(ctx, HttpUrl.getInstance().URL012, listview, adapter);
    }

    @Override
    public String getCN() {
        return this.getClass().getName();
    }
}
