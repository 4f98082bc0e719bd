/*
 * Feeds an expandable list of repayment installments. Each group row shows the period number, the
 * due amount, the due date and a colored repayment status. The arrow and background switch with
 * the expanded state. Children come from a parallel list of lists, where childList.get(i) belongs
 * to groupList.get(i). Each child is a name/value pair, and the last child of every group is drawn
 * as a summary footer instead of an ordinary row.
 */
package com.rentato.qianbaocashloan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.activity.BillDetailsActivity;
import com.rentato.qianbaocashloan.base.BillStatus;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.ViewHolder;

import java.util.List;

/**
 * 账单详情列表
 */
public class BillListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<BillDetailsActivity.GroupInfo> groupList;
    private List<List<BillDetailsActivity.ChildInfo>> childList;

    /**
     * Both lists are kept by reference. For every group index there must be a matching inner child
     * list, or getChildrenCount and getChild will throw.
     */
    public BillListAdapter(Context context, List<BillDetailsActivity.GroupInfo> mGroupInfoList,
            List<List<BillDetailsActivity.ChildInfo>> mChildInfoList) {
        mContext = context;
        groupList = mGroupInfoList;
        childList = mChildInfoList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childList.get(groupPosition).size();
    }

	@Override
	public Object getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The child id is only the position within its group, so children in different groups share
	 * ids. This is consistent with hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.adapter_bill_item_group, null);

        TextView tv_cycle = ViewHolder.get(view, R.id.tv_cycle);
		TextView tv_refund_num = ViewHolder.get(view, R.id.tv_refund_num);
		TextView tv_refund_date = ViewHolder.get(view, R.id.tv_refund_date);
		TextView tv_refund_state = ViewHolder.get(view, R.id.tv_refund_state);
		ImageView iv_more_arrow = ViewHolder.get(view, R.id.iv_more_arrow);

		// A collapsed group shows a down arrow on white. An expanded group shows an up arrow on
		// the background color, so the open group stands out from the rows around it.
		if (!isExpanded) {
			iv_more_arrow.setImageResource(R.drawable.icon_group_down);
			view.setBackgroundResource(R.color.white);
        }
        else {
            iv_more_arrow.setImageResource(R.drawable.icon_group_up);
            view.setBackgroundResource(R.color.color_background);
        }

        String perdNo = groupList.get(groupPosition).getPerdNo();
		// The period number gets "期" appended, so for example perdNo "3" shows as "3期".
		tv_cycle.setText(perdNo+"期");

        String dueAmount = groupList.get(groupPosition).getDueAmount();
        // The due amount passes through FormatUtil.formatAmount with 2 as its first argument, and
        // "元" is appended.
        tv_refund_num.setText(FormatUtil.formatAmount(2, dueAmount) + "元");

        String dueDate = groupList.get(groupPosition).getDueDate();
        tv_refund_date.setText(dueDate);

        String repaymentStatus = groupList.get(groupPosition).getRepaymentStatus();
        // NORMAL shows blue "待还款", PASSED shows red "已逾期", and CLEAR shows green "已还清". Any other
        // status leaves the layout's default text and color.
        if (TextUtils.equals(repaymentStatus, BillStatus.NORMAL)) {
            tv_refund_state.setText("待还款");
            tv_refund_state.setTextColor(mContext.getResources().getColor(
                    R.color.color_text_blue));
        }
        else if (TextUtils.equals(repaymentStatus, BillStatus.PASSED)) {
            tv_refund_state.setText("已逾期");
            tv_refund_state.setTextColor(mContext.getResources().getColor(
                    R.color.color_text_red));
        }
        else if (TextUtils.equals(repaymentStatus, BillStatus.CLEAR)) {
            tv_refund_state.setText("已还清");
            tv_refund_state.setTextColor(mContext.getResources().getColor(
                    R.color.color_text_green));
        }

		return view;
	}

	@Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
        // The group's last child is the summary row, whatever its data. Its name goes in tv_all
        // and its value, with "元" appended, goes in tv_sum.
        if (isLastChild) {
            // 最后一个child为footer，即汇总项
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_bill_item_child_footer, null);
            TextView tv_all = (TextView) view.findViewById(R.id.tv_all);
            TextView tv_sum = (TextView) view.findViewById(R.id.tv_sum);

            tv_all.setText(childList.get(groupPosition).get(childPosition)
                    .getName());
            tv_sum.setText(childList.get(groupPosition).get(childPosition)
                    .getValue() + "元");
        }
        else {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.adapter_bill_item_child, null);
            TextView tv_cycle = ViewHolder.get(view, R.id.tv_cycle);
            TextView tv_refund_num = ViewHolder.get(view, R.id.tv_refund_num);
            TextView tv_refund_date = ViewHolder.get(view, R.id.tv_refund_date);
            TextView tv_refund_state = ViewHolder
                    .get(view, R.id.tv_refund_state);

            // In ordinary child rows the item's name goes in tv_refund_num and its value in
            // tv_refund_state.
            tv_refund_num.setText(childList.get(groupPosition)
                    .get(childPosition).getName());
            tv_refund_state.setText(childList.get(groupPosition)
                    .get(childPosition).getValue());

        }

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// No child row can be selected, so taps on children do nothing beyond what the list itself
		// handles.
		return false;
	}

}
