/*
 * Backs a list of loan records. Each row shows the loan time, the total amount formatted by
 * FormatUtil.formatcash to 2 places followed by "元", and a colored status badge. The "查看详情>" link
 * is made visible for loans still being repaid or overdue, and hidden once the loan is cleared.
 * refresh replaces the list and redraws.
 */
package com.rentato.qianbaocashloan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.BillStatus;
import com.rentato.qianbaocashloan.domain.BillRecordInfo;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.ViewHolder;

import java.util.List;

/**
 * 账单记录列表
 */
public class BillRecordListAdapter extends BaseAdapter {

    private Context mContext;
    private List<BillRecordInfo> mInfoList;

    public BillRecordListAdapter(Context context, List<BillRecordInfo> list) {
        mContext = context;
        // Keeps a reference to the caller's list rather than copying it.
        mInfoList = list;

	}

    public void refresh(List<BillRecordInfo> list) {
        mInfoList = list;
        notifyDataSetChanged();
	}

    @Override
    public int getCount() {
        return mInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_bill_record_item, null);
		TextView tv_date = ViewHolder.get(view, R.id.tv_date);
		TextView tv_total_num = ViewHolder.get(view, R.id.tv_total_num);
        TextView tv_state = ViewHolder.get(view, R.id.tv_state);
        TextView tv_details = ViewHolder.get(view, R.id.tv_details);
        tv_details.setText("查看详情>");

        String loanTime = mInfoList.get(position).getLoanTime();
        tv_date.setText(loanTime);
        // formatcash is given the record's amount and 2, and "元" is appended to the result.
        tv_total_num.setText(FormatUtil.formatcash(mInfoList.get(position).getAmount(), 2) + "元");

        String status = mInfoList.get(position).getStatus();
        // NORMAL gives a blue "还款中" badge and PASSED a red "已逾期" badge, both with the details link
        // visible. CLEAR gives a green "已还清" badge with the link removed. Any other status keeps
        // the layout defaults for both views.
        if (TextUtils.equals(status, BillStatus.NORMAL)) {
            tv_state.setText("还款中");
            tv_state.setBackgroundResource(R.drawable.shape_rect_blue);
            tv_details.setVisibility(View.VISIBLE);
        }
        else if (TextUtils.equals(status, BillStatus.PASSED)) {
            tv_state.setText("已逾期");
            tv_state.setBackgroundResource(R.drawable.shape_rect_red);
            tv_details.setVisibility(View.VISIBLE);
        }
        else if (TextUtils.equals(status, BillStatus.CLEAR)) {
            tv_state.setText("已还清");
            tv_state.setBackgroundResource(R.drawable.shape_rect_green);
            tv_details.setVisibility(View.GONE);
        }

		return view;
	}

}
