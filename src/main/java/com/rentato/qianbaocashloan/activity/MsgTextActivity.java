/*
 * Shows a single text message from the intent extras title, content and effectiveTime. initView
 * fills the header and body views, then turns the compact timestamp into a dotted date and a
 * colon-separated time. It shows "今天" plus the time when the date matches the device's current
 * date, and the full date and time otherwise. onClick closes the screen on the back button and
 * passes every click on to the base class.
 */
package com.rentato.qianbaocashloan.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 
 * 精彩消息Activity
 * 
 */
public class MsgTextActivity extends BaseCommActivity {
    private Context ctx;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_msg_text);
        initView();
    }

    /**
     * 页面添加数据
     */
    private void initView() {
        /**
         * 头部
         */
        // 返回按钮
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // 显示头部标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("精彩消息");
        // 隐藏右上角编辑按钮
        TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);
        
        //内容
        TextView tv_title_text = (TextView) findViewById(R.id.tv_title_text);
        TextView tv_content_text = (TextView) findViewById(R.id.tv_content_text);
        TextView tv_time_text = (TextView) findViewById(R.id.tv_time_text);
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        String effectiveTime = getIntent().getStringExtra("effectiveTime");
        //标题
        tv_title_text.setText(title);
        //内容
        tv_content_text.setText(content);
        // Nothing is written to the time view when effectiveTime is missing or empty; otherwise
        // characters 0-3 are read as the year, 4-5 the month, 6-7 the day, 8-9 the hour and 10-11
        // the minute, so the value needs at least 12 characters.
        if (!TextUtils.isEmpty(effectiveTime)) {
            // effectiveTime 格式 yyyyMMddHHmm...
            // 转为：yyyy.MM.dd HH:mm
            String date = new StringBuilder()
                    .append(effectiveTime.substring(0, 4)).append(".")
                    .append(effectiveTime.substring(4, 6)).append(".")
                    .append(effectiveTime.substring(6, 8)).toString();
            String time = new StringBuilder()
                    .append(effectiveTime.substring(8, 10)).append(":")
                    .append(effectiveTime.substring(10, 12)).toString();
            effectiveTime = new StringBuilder().append(date).append(" ")
                    .append(time).toString();
            // 判断是否为今日
            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy.MM.dd");
            Calendar c = Calendar.getInstance();
            String nowdate = sFormat.format(c.getTime());
            if (TextUtils.equals(date, nowdate)) {
                //是今日
                tv_time_text.setText(new StringBuilder()
                        .append("今天 ").append(time).toString());
            }else {
                //非今日
                tv_time_text.setText(effectiveTime);
            }
        }
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                //返回事件
                ActivityJumpManager.finish(ctx);
                break;

            default:
                break;
        }
        // Every click also reaches the base class, including the back button after finish has been
        // requested.
        super.onClick(v);
    }
    
    /**
     * 拼接出月份
     * @param t
     * @return
     */
    private String getTimeMonth(String t){
        StringBuffer sb = new StringBuffer();
        // Only values longer than 8 characters are rewritten as yyyy.MM.dd from their first eight
        // characters; shorter values are returned unchanged.
        if (t.length() > 8) {
            sb.append(t.substring(0, 4)).append(".")
            .append(t.substring(4, 6)).append(".")
            .append(t.substring(6, 8));
            t= sb.toString();
        }
        return t;
    }

    @Override
    public String getCN() {
        return this.getClass().getName();
    }
}
