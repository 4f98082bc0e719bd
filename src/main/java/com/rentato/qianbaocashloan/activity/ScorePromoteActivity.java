package com.rentato.qianbaocashloan.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;

/**
 * 钱包分提升Activity
 */
public class ScorePromoteActivity extends BaseCommActivity {
    private Context ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.act_score_promote);
        initView();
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
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityJumpManager.finish(ctx);
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public String getCN() {
        return this.getClass().getName();
    }
}
