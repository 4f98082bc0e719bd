/*
 * Backs a list of the user's bank cards. Each row shows the bank name, the card number formatted
 * by FormatUtil.formatBankno, the bank logo loaded from the image server, and a debit or credit
 * label. The adapter reads straight from the list it was given. refresh swaps in a new list and
 * redraws the rows.
 */
package com.rentato.qianbaocashloan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.BankCardInfo;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.tools.ViewHolder;

import java.util.List;

/**
 * 银行卡列表
 */
public class BankCardListAdapter extends BaseAdapter {

    private Context mContext;
    private List<BankCardInfo> mInfoList;

    public BankCardListAdapter(Context context, List<BankCardInfo> list) {
        mContext = context;
        // Keeps a reference to the caller's list, so later changes to that list show up on the
        // next redraw.
        mInfoList = list;

	}

    public void refresh(List<BankCardInfo> list) {
        mInfoList = list;
        // Replaces the whole list and tells the attached view to rebind every row.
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
        // The item id is simply the row position, so ids are not tied to particular cards.
        return position;
    }

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so the ViewHolder
        // lookups always run against a freshly inflated view.
        View view = LayoutInflater.from(mContext).inflate(R.layout.adapter_bankcard_item, null);
		TextView tv_name = ViewHolder.get(view, R.id.tv_name);
		TextView tv_number = ViewHolder.get(view, R.id.tv_number);

		tv_name.setText(mInfoList.get(position).getBankName());
        tv_number.setText(FormatUtil.formatBankno(mInfoList.get(position).getAccountNo()));
        ImageView iv_card_logo = ViewHolder.get(view, R.id.iv_card_logo);
        TextView tv_type = ViewHolder.get(view,R.id.tv_type);
        iv_card_logo.setScaleType(ImageView.ScaleType.FIT_XY);

        // The logo path is appended to UIApplication.IMAGE_SERVER without an emptiness check, so a
        // card with no path still triggers a load attempt.
        String imageurl = UIApplication.IMAGE_SERVER + mInfoList.get(position).getBankSmallLogo();
        ImageLoaderUtil.getInstance().imageLoader.displayImage(imageurl, iv_card_logo, ImageLoaderUtil.getInstance().displayImageOptions,
                ImageLoaderUtil.getInstance().animateFirstListener);

        // "DC" is labelled debit and "CC" credit. Any other type leaves the layout's default text
        // in tv_type.
        if (mInfoList.get(position).getAccountType().equals("DC")){
            tv_type.setText("借记卡");
        }
        if (mInfoList.get(position).getAccountType().equals("CC")){
            tv_type.setText("信用卡");
        }

		return view;
	}

}
