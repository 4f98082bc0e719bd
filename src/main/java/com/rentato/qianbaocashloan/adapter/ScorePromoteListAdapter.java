/*
 * Feeds an ExpandableListView with groups of verification items: each AuthItemListResp in
 * mInfoList is a group headed by its getPname() text, and the entries of its getAuthItemList() are
 * that group's children. Counts, lookups and row views all index straight into the same list, so
 * group and child positions must stay within the list and within each group's item list. refresh
 * swaps in a new list and triggers a redraw, and both header and child rows are inflated fresh on
 * each call rather than reusing convertView.
 */
package com.rentato.qianbaocashloan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.domain.AuthItemListInfo;
import com.rentato.qianbaocashloan.response.AuthItemListResp;
import com.rentato.qianbaocashloan.tools.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/*************************************************************
 * Description : 分数提升列表页面适配器
 * 
 *************************************************************/
public class ScorePromoteListAdapter extends BaseExpandableListAdapter {
	/**
	 * Used to inflate the row layouts and to read color resources in the view methods.
	 */
	private Context mContext;
	/** 列表数据 */
	private List<AuthItemListResp> mInfoList = new ArrayList<AuthItemListResp>();

	/**
	 * Keeps the caller's list by reference, replacing the empty ArrayList from the field
	 * initializer; later changes to that list show only after notifyDataSetChanged.
	 */
	public ScorePromoteListAdapter(Context mContext, List<AuthItemListResp> mInfoList) {
		this.mContext = mContext;
		this.mInfoList = mInfoList;
	}
	
	/** 传递并刷新数据
	 * @param mInfoList
	 */
	public void refresh(List<AuthItemListResp> mInfoList) {
        // Replaces the list reference instead of copying into it, then notifies so the list view
        // re-queries group and child counts.
        this.mInfoList = mInfoList;
        notifyDataSetChanged();
    }
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the AuthItemListInfo at the child position within the group's item list, the
		// same element getChildView reads.
		return mInfoList.get(groupPosition).getAuthItemList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, so a child id is unique only inside its group.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mInfoList.get(groupPosition).getAuthItemList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mInfoList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mInfoList.size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the group's index in mInfoList.
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new header view is inflated on every call and convertView is ignored, so no text color
		// carries over from an earlier row.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_score_promote_item_header, null);
		TextView tv_promote_title = (TextView) ViewHolder.get(convertView, R.id.tv_promote_title);
		tv_promote_title.setText(mInfoList.get(groupPosition).getPname());
		// Only a group whose name equals the fixed label 必选认证 is recolored red; other groups need
		// no reset to the default color because their view is newly inflated.
		if (mInfoList.get(groupPosition).getPname().equals("必选认证")) {
			tv_promote_title.setTextColor(mContext.getResources().getColor(R.color.color_text_red));
		}
		return convertView;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows are also inflated fresh each time, so the icon, status text and arrow
		// visibility start from the layout defaults.
		convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_score_promote_item, null);
        ImageView iv_score_authType = (ImageView) ViewHolder.get(convertView, R.id.iv_score_authType);
        TextView tv_score_authName = (TextView) ViewHolder.get(convertView, R.id.tv_score_authName);
        TextView tv_score_status = (TextView) ViewHolder.get(convertView, R.id.tv_score_status);
        AuthItemListInfo info = mInfoList.get(groupPosition).getAuthItemList().get(childPosition);
        ImageView iv_icon_more = (ImageView) ViewHolder.get(convertView, R.id.iv_icon_more);
        tv_score_authName.setText(info.getAuthName());
        // Each of the four auth type codes picks its own background drawable; any other code
        // leaves the icon with the layout's default background.
        if (info.getAuthType().equals("01")) {
        	iv_score_authType.setBackgroundResource(R.drawable.score_operator);
    	} else if (info.getAuthType().equals("11")) {
    		iv_score_authType.setBackgroundResource(R.drawable.score_jd_auth);
    	} else if (info.getAuthType().equals("21")) {
    		iv_score_authType.setBackgroundResource(R.drawable.score_zmf_auth);
    	} else if (info.getAuthType().equals("31")) {
    		iv_score_authType.setBackgroundResource(R.drawable.score_contacts);
    	}
		// Status 01 shows 去认证 in blue with the more arrow visible, 02 shows 已认证 in green with the
		// arrow gone; any other status leaves the status text and arrow as the layout defines
		// them.
		if (info.getAuthStatus().equals("01")) {
			tv_score_status.setText("去认证");
			tv_score_status.setTextColor(mContext.getResources().getColor(R.color.color_text_blue));
			iv_icon_more.setVisibility(View.VISIBLE);
		} else if (info.getAuthStatus().equals("02")) {
			tv_score_status.setText("已认证");
			tv_score_status.setTextColor(mContext.getResources().getColor(R.color.color_text_green));
			iv_icon_more.setVisibility(View.GONE);
		}
        
		return convertView;
	}

}
