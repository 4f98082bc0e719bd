package com.rentato.qianbaocashloan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.BaseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

        // 赚钱活动尚未上线：列表显示占位图片
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 3; i++) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("img", R.drawable.img_develop);
            items.add(item);
        }
        ListView listview = (ListView) parentView.findViewById(R.id.listview);
        listview.setAdapter(new SimpleAdapter(getActivity(), items, R.layout.adapter_develop,
                new String[]{"img"}, new int[]{R.id.iv_develop}));
    }

    @Override
    public String getCN() {
        return this.getClass().getName();
    }
}
