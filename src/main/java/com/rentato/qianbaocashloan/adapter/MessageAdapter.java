/*
 * Backs a list of system messages showing only their titles. Read messages are drawn in the hint
 * color and unread ones in black. Messages in the DELETE state are replaced by an empty plain
 * View. The adapter also holds a TreeMap of selections and a drag flag for callers to set and
 * read, but getView consults neither.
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
import com.rentato.qianbaocashloan.base.MsgInfoDic;
import com.rentato.qianbaocashloan.domain.MsgInfo;
import com.rentato.qianbaocashloan.tools.ViewHolder;

import java.util.List;
import java.util.TreeMap;

/**
 * 系统消息
 */
public class MessageAdapter extends BaseAdapter {

    /**
     * Kept in key order by the TreeMap. The adapter itself only hands it out, replaces it or
     * clears it.
     */
    private TreeMap<Integer, Integer> selected;

    private Context mContext;
    private List<MsgInfo> mInfoList;
    private ViewHolder holder;

    /**
     * Only stored and returned through isDrag and setDrag, and it does not change how rows are
     * drawn.
     */
    private boolean isDrag = false;

    private static final String CT_TEXT = "01";
    private static final String CT_URL = "02";
    private static final String CT_APP = "03";

    public MessageAdapter(Context context, List<MsgInfo> objects) {
        mContext = context;
        mInfoList = objects;
        selected = new TreeMap<Integer, Integer>();
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_message, null);

        TextView tv_title = ViewHolder.get(view, R.id.tv_title);
        tv_title.setText(mInfoList.get(position).getTitle());

        tv_title.setText(mInfoList.get(position).getTitle());

        String type = mInfoList.get(position).getType();
        String readState = mInfoList.get(position).getReadStatus();
        // Read status is compared against the values held by the MsgInfoDic.Status singleton. A
        // status matching neither READED nor UNREAD keeps the layout's title color.
        if (TextUtils.equals(readState, MsgInfoDic.Status.getInstance().READED)) {
            tv_title.setTextColor(mContext.getResources().getColor(
                    R.color.color_text_hint));
        }
        else if (TextUtils.equals(readState, MsgInfoDic.Status.getInstance().UNREAD)) {
            tv_title.setTextColor(mContext.getResources().getColor(
                    R.color.color_text_black));
        }
        // A deleted message is still counted by getCount, so its position stays in the list but
        // renders as an empty View instead of the inflated row.
        if (TextUtils.equals(readState, MsgInfoDic.Status.getInstance().DELETE)) {
            return new View(mContext);
        }// 已删除的消息不显示
        return view;
    }

    public boolean isDrag() {
        return isDrag;
    }

    public void setDrag(boolean isDrag) {
        this.isDrag = isDrag;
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

    public void refresh(List<MsgInfo> list) {
        // Replaces the list by reference and redraws. The selection map is left untouched, so any
        // entries in it now refer to the new list's positions.
        this.mInfoList = list;
        notifyDataSetChanged();
    }

    public TreeMap<Integer, Integer> getSelected() {
        return selected;
    }

    public void setSelected(TreeMap<Integer, Integer> selected) {
        // Replaces the map by reference, so a later clearSelected empties the caller's own map.
        this.selected = selected;
    }

    public void clearSelected() {
        this.selected.clear();
    }

}
