/*
 * Lists BankInfo entries as rows showing the bank name and small logo, reusing the
 * adapter_select_card layout. A selected position can be stored and read back through currentPos,
 * and setting it redraws the list.
 */
package com.rentato.qianbaocashloan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.BankInfo;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.tools.ViewHolder;

import java.util.List;

public class SelectCardListAdapter extends BaseAdapter {

    private List<BankInfo> mList;
    private Context mContext;
    /**
     * Holds -1 until setCurrentPos is called, standing for no position set.
     */
    private int currentPos = -1;
    private boolean[] mCheckState;

    public int getCurrentPos() {
        return currentPos;
    }

    /**
     * Stores the position and calls notifyDataSetChanged so the visible rows are rebuilt.
     */
    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
        this.notifyDataSetChanged();
    }

    public SelectCardListAdapter(Context mContext, List<BankInfo> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call; convertView is not reused.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_select_card, null);
        TextView tv_cardname = (TextView) ViewHolder.get(convertView, R.id.tv_cardname);
        ImageView iv_card_logo = (ImageView) ViewHolder.get(convertView, R.id.iv_card_logo);
        String bankname = mList.get(position).getBankName();
        String bankno = mList.get(position).getBankNo();
        // An empty or null bank name leaves the text view with its layout default.
        if (!TextUtils.isEmpty(bankname)) {
            tv_cardname.setText(bankname);
        }
        iv_card_logo.setScaleType(ImageView.ScaleType.FIT_XY);
        // The logo URL is IMAGE_SERVER followed by the bank's small logo path, loaded through the
        // shared ImageLoaderUtil settings.
        String imageurl = UIApplication.IMAGE_SERVER + mList.get(position).getBankSmallLogo();
        ImageLoaderUtil.getInstance().imageLoader.displayImage(imageurl, iv_card_logo, ImageLoaderUtil.getInstance().displayImageOptions, ImageLoaderUtil.getInstance().animateFirstListener);
        return convertView;
    }
}
