package com.rentato.qianbaocashloan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.BaseFragment;

/**
 * 首页“赚钱”页
 */
public class DevelopFragment extends BaseFragment {
    private View parentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_develop, container, false);
        initView();
        return parentView;
    }

    private void initView() {
        // 首页标签页，不显示返回按钮
        ImageView iv_back = (ImageView) parentView.findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);
        TextView tv_title = (TextView) parentView.findViewById(R.id.tv_title);
        tv_title.setText("赚钱");
        TextView tv_edit = (TextView) parentView.findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);
    }

    @Override
    public String getCN() {
        return this.getClass().getName();
    }
}
