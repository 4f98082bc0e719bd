/*
 * Builds one row per BankCardInfo for a card-choosing list: a label combining bank name, card type
 * and the last four digits of the account number, plus the bank's small logo loaded from the image
 * server. Each row is inflated anew and filled from mList by position.
 */
package com.rentato.qianbaocashloan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.BankCardInfo;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.tools.ViewHolder;

import java.util.List;

public class SelectCardAdapter extends BaseAdapter {

    private final String TAG = SelectCardAdapter.class.getSimpleName();
    private List<BankCardInfo> mList;
    private Context mContext;
    private int mFlag;

    /**
     * Stores the caller's list by reference; getCount reads its current size.
     */
    public SelectCardAdapter(Context mContext, List<BankCardInfo> mList) {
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
        convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_select_card, null);
        TextView tv_cardname = (TextView) ViewHolder.get(convertView, R.id.tv_cardname);

        ImageView iv_card_logo = (ImageView) ViewHolder.get(convertView, R.id.iv_card_logo);

        String bankname = mList.get(position).getBankName();
        String bankno = mList.get(position).getAccountNo();
        String accounttype = mList.get(position).getAccountType();
        // Stays empty for any account type other than DC or CC, which are compared ignoring case.
        String accounttypeString = "";

        // The label is set only when the account type is non-empty and both bank name and number
        // are non-empty; otherwise the text view keeps its layout default.
        if (!TextUtils.isEmpty(accounttype)) {
            if (accounttype.equalsIgnoreCase("DC")) {
                accounttypeString = "借记卡";
            } else if (accounttype.equalsIgnoreCase("CC")) {
                accounttypeString = "信用卡";
            }

            if (!TextUtils.isEmpty(bankname) && !TextUtils.isEmpty(bankno)) {
                // Example: name Bank, type dc, number 6222000011112222 gives "Bank 借记卡 (2222)";
                // the substring needs at least four characters in the number.
                tv_cardname.setText(bankname + " " + accounttypeString + " " + "(" + bankno.substring(bankno.length() - 4, bankno.length()) + ")");
            }
        } else {
            Log.e(TAG, "accounttype银行卡类型为null");
        }

        iv_card_logo.setScaleType(ImageView.ScaleType.FIT_XY);
        // The card's logo path is appended directly to UIApplication.IMAGE_SERVER, and the shared
        // ImageLoaderUtil instance supplies the loader, display options and first-display
        // listener.
        String imageurl = UIApplication.IMAGE_SERVER + mList.get(position).getBankSmallLogo();
        ImageLoaderUtil.getInstance().imageLoader.displayImage(imageurl, iv_card_logo, ImageLoaderUtil.getInstance().displayImageOptions, ImageLoaderUtil.getInstance().animateFirstListener);
        return convertView;
    }
}
