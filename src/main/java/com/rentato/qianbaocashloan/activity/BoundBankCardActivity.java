/*
 * Collects the data needed to bind a bank card and posts it, then hands off to a follow-up screen.
 * On creation it restores the shared user info if the activity was recreated, builds the views and
 * at once requests the bank list from URL018, which fills bankList. Picking a bank in the
 * selection dialog sets bankno. The confirm button validates bankno and the form fields, then
 * posts them to URL019. Depending on the response's send flag it opens either the finish screen or
 * the code-entry screen, both with request code 1, and onActivityResult closes this screen when a
 * child returns CLOSE.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.BankInfo;
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.response.BankCardResultResp;
import com.rentato.qianbaocashloan.response.BankListResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.MatchesTool;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.rentato.qianbaocashloan.view.SelectBankListDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.assist.StringTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

public class BoundBankCardActivity extends BaseCommActivity implements View.OnClickListener
{


    /**
     * Result code that child screens set to make this screen close too. BoundBankCardAuthActivity
     * sets it after a successful bind, and onActivityResult finishes on it for request code 1.
     */
    public static final int CLOSE = 999;


    private BoundBankCardActivity ctx;
    private TextView tv_title, tv_edit, tx_select_bankcard, tx_id_number, tx_bound_name;
    private ImageView iv_back;

    private EditText et_bound_name, et_id_number, et_bound_bankcard, et_bound_phone;
    private Button bt_sure;
    private int cardState = 0;
    private RelativeLayout rly_et_bound_name, rly_et_id_number, rly_tx_bound_name, rly_tx_id_number;


    /**
     * Stays null until getBankList gets a success response, and each later success replaces it.
     */
    private List<BankInfo> bankList;
    /**
     * bankno stays null until a bank is picked in the dialog, so the bank check in
     * getBoundcardCodeInfo fails until then.
     */
    private String bankno, cardtype = "DC";              //卡类型
    private String bankName;                             //银行名称

    /**
     * UIApplication.userInfo must be restored before initView, because initView reads it straight
     * away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //以防内存溢出时 基本信息被系统回收
        //onCreate 时被恢复
        if (savedInstanceState != null)
        {
            UIApplication.userInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
            LogTool.print("onCreate : userInfo");
        }

        ctx = this;
        setContentView(R.layout.act_bound_bankcard);
        initView();


    }

    /**
     * Puts the shared userInfo into the bundle under the key that onCreate reads back after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        //在内存溢出时 保存基本信息
        savedInstanceState.putSerializable("userInfo", UIApplication.userInfo);
        LogTool.print("onSaveInstanceState : userInfo");
        super.onSaveInstanceState(savedInstanceState);
    }

    protected void onRestart()
    {
        super.onRestart();
    }

    public void initView()
    {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("\u7ed1\u5b9a\u94f6\u884c\u5361");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);

        tx_select_bankcard = (TextView) findViewById(R.id.tx_select_bankcard);
        tx_select_bankcard.setOnClickListener(this);


        et_bound_name = (EditText) findViewById(R.id.et_bound_name);
        tx_bound_name = (TextView) findViewById(R.id.tx_bound_name);


        rly_et_bound_name = (RelativeLayout) findViewById(R.id.rly_et_bound_name);
        rly_tx_bound_name = (RelativeLayout) findViewById(R.id.rly_tx_bound_name);


        et_id_number = (EditText) findViewById(R.id.et_id_number);
        tx_id_number = (TextView) findViewById(R.id.tx_id_number);

        rly_et_id_number = (RelativeLayout) findViewById(R.id.rly_et_id_number);
        rly_tx_id_number = (RelativeLayout) findViewById(R.id.rly_tx_id_number);


        et_bound_bankcard = (EditText) findViewById(R.id.et_bound_bankcard);
        et_bound_phone = (EditText) findViewById(R.id.et_bound_phone);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        bt_sure.setOnClickListener(this);


        // A stored non-empty person name hides the editable name and ID rows and shows the stored
        // values through StringTool.coverString and FormatUtil.formatCertno instead.
        // getBoundcardCodeInfo makes the same test to choose which values to post.
        if (UIApplication.userInfo.getPersonName() != null && !UIApplication.userInfo.getPersonName().equals(""))
        {
            rly_et_bound_name.setVisibility(View.GONE);
            rly_et_id_number.setVisibility(View.GONE);
            rly_tx_bound_name.setVisibility(View.VISIBLE);
            rly_tx_id_number.setVisibility(View.VISIBLE);
            tx_bound_name.setText(StringTool.coverString(UIApplication.userInfo.getPersonName(), 0, 1));
            tx_id_number.setText(FormatUtil.formatCertno(UIApplication.userInfo.getCertNo()));
        }


        // The bank list is requested as soon as the views exist. Until it succeeds, taps on the
        // bank selector are ignored.
        getBankList();


    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.tx_select_bankcard:

                // With no list loaded, or an empty one, the tap does nothing and shows no message.
                if (bankList != null && bankList.size() > 0)
                    showCardsDialog(bankList);
                break;
            case R.id.bt_sure:
                // Card number and mobile are trimmed here. bankno may still be null and is checked
                // inside getBoundcardCodeInfo.
                String accountNo = et_bound_bankcard.getText().toString().trim();
                String mobile = et_bound_phone.getText().toString().trim();
                getBoundcardCodeInfo(accountNo, mobile, bankno);
                break;
            case R.id.iv_back:
                ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
                break;
        }
    }

    /**
     * The dialog reports the chosen BankInfo through its cancel callback. The callback stores the
     * bank number and name, shows the name in black in place of the prompt, and dismisses the
     * dialog.
     */
    private void showCardsDialog(List<BankInfo> list)
    {
        final SelectBankListDialog dialog = new SelectBankListDialog(ctx, list);
        dialog.setOnDialogCancel(new SelectBankListDialog.OnDialogCancel()
        {
            @Override
            public void onCancel(BankInfo info)
            {
                bankno = info.getBankNo();
                bankName = info.getBankName();
                cardtype = "DC";
                tx_select_bankcard.setText(bankName);
                tx_select_bankcard.setTextColor(Color.BLACK);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Name and certificate number come from userInfo when a stored name exists, otherwise from the
     * untrimmed edit fields. The checks run in order: name, certificate, bank, card number,
     * mobile. The first failure shows a toast and returns before any request is built. For
     * example, with name and ID filled but no bank picked, it stops at the bank check and nothing
     * is posted. The mobile must pass MatchesTool.isMobile, not just be non-empty.
     */
    private void getBoundcardCodeInfo(final String accountNo, final String mobile, final String bankNo)
    {
        // The untrimmed field text is passed on to the code screen. The trimmed accountNo argument
        // is what gets checked for emptiness and posted.
        final String untrimmedAccountNo = et_bound_bankcard.getText().toString();
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        String accountName;
        String certNo;
        if (UIApplication.userInfo.getPersonName() != null && !UIApplication.userInfo.getPersonName().equals(""))
        {
            accountName = UIApplication.userInfo.getPersonName();
            certNo = UIApplication.userInfo.getCertNo();
        } else
        {
            accountName = et_bound_name.getText().toString();
            certNo = et_id_number.getText().toString();
        }

        if (TextUtils.isEmpty(accountName))
        {   AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u8f93\u5165\u6301\u5361\u4eba\u59d3\u540d");
            return;
        }
        if (TextUtils.isEmpty(certNo))
        {
           AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u8f93\u5165\u6301\u5361\u4eba\u8eab\u4efd\u8bc1\u53f7\u7801");
            return;
        }
        if (TextUtils.isEmpty(bankNo))
        {
            AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u9009\u62e9\u5f00\u5361\u884c");
            return;
        }
        if (TextUtils.isEmpty(accountNo))
        {
           AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u8f93\u5165\u94f6\u884c\u5361\u53f7");
            return;
        }
        if (!MatchesTool.isMobile(mobile))
        {
            AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u8f93\u5165\u9884\u7559\u624b\u673a\u53f7");
            return;
        }


        // Seven parameters are posted, and accountType is always the literal "DC" whatever bank
        // was chosen.
        params.add(new OkHttpClientManager.Param(
                "accountName", accountName));//accountName:持卡人姓名
        params.add(new OkHttpClientManager.Param("certNo", certNo));//certNo:证件号
        params.add(new OkHttpClientManager.Param(
                "accountNo", accountNo));//accountNo: 银行账号
        params.add(new OkHttpClientManager.Param(
                "accountType", "DC"));//accountType :账户类型,DC:储蓄卡
        params.add(new OkHttpClientManager.Param("mobile", mobile));//mobile: 手机号
        params.add(new OkHttpClientManager.Param("bankNo", bankNo));//bankNo :银行编码
        params.add(new OkHttpClientManager.Param(
                "sourceOrganizationNo", UIApplication.sourceOrganizationNo));


        // getCN() is passed as the last argument. onStart supplies a LoadingDialog for the
        // duration of the request, and onFinish cancels it.
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL019, new OkHttpClientManager.ResultCallback<BankCardResultResp>()
        {

            @Override
            public void onError(Request request, Exception e)
            {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");

            }

            @Override
            public void onResponse(BankCardResultResp resp)
            {
                // A null response is reported with the same message as a network error.
                if (resp == null)
                {
                   AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                } else if (!TextUtils.equals(resp.getResultCode(), "00000000"))
                {
                    // LOGOUT_TAG triggers reLogin and MEM0000098 finishes this screen. In every
                    // non-success case, including these two, the server's message is shown
                    // afterwards.
                    if (TextUtils.equals(resp.getResultCode(), UIApplication.LOGOUT_TAG))
                    {
                        reLogin();
                    }

                    else if (TextUtils.equals(resp.getResultCode(), "MEM0000098"))
                    {
                        ActivityJumpManager.finish(ctx);

                    }
                    CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                } else
                {

                    // A send flag of "0" goes straight to the finish screen. Any other value opens
                    // the code-entry screen.
                    if (resp.getMobileCodeSendFlag().equals("0"))
                    {
                        ActivityJumpManager.gotoActivityForResult(ctx, BoundBankCardFinishActivity.class, true, null, R.anim.right_in, R.anim.right_out, 1);

                    } else
                    {
                        Bundle b = new Bundle();
                        // These keys must match the extras BoundBankCardAuthActivity reads in
                        // onCreate.
                        b.putString("accountno", untrimmedAccountNo);
                        b.putString("mobile", mobile);
                        ActivityJumpManager.gotoActivityForResult(ctx, BoundBankCardAuthActivity.class, false, b, R.anim.right_in, R.anim.right_out, 1);

                    }
                }

            }

            @Override
            public void onFinish(ProgressDialog pro)
            {
                pro.cancel();
            }

            // No loading dialog is created once the activity is finishing.
            @Override
            public ProgressDialog onStart()
            {
                if (!ctx.isFinishing())
                {
                    return new LoadingDialog(ctx);
                } else
                {
                    return null;
                }
            }
        }, params, getCN());
    }


    /**
     * Posts an empty parameter list to URL018 and stores the returned list on success. On failure
     * it shows the server message, calling reLogin first for LOGOUT_TAG. Unlike the bind request,
     * no result code here closes the screen.
     */
    private void getBankList()
    {


        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();

        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL018, new OkHttpClientManager.ResultCallback<BankListResp>()
        {

            @Override
            public void onError(Request request, Exception e)
            {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");

            }

            @Override
            public void onResponse(BankListResp resp)
            {
                if (resp == null)
                {
                    AssistTool.ToastManager.showNDebug(ctx, "\u8bf7\u6c42\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
                } else if (!TextUtils.equals(resp.getResultCode(), "00000000"))
                {
                    if (TextUtils.equals(resp.getResultCode(), UIApplication.LOGOUT_TAG))
                    {
                        reLogin();
                    }

                    AssistTool.ToastManager.showNDebug(ctx, resp.getResultMessage());

                } else
                {
                    bankList = resp.getBankList();


                }
            }

            @Override
            public void onFinish(ProgressDialog pro)
            {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart()
            {
                if (!ctx.isFinishing())
                    return new LoadingDialog(ctx);
                return null;
            }
        }, params, getCN());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {


        // Both child launches use request code 1. Only a CLOSE result finishes this screen as
        // well, so any other result code leaves it open.
        if (requestCode == 1 && resultCode == CLOSE)
        {
            ActivityJumpManager.finish(ctx);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the fully qualified class name, which every postAsyn call in this class passes as
     * its final argument.
     */
    @Override
    public String getCN()
    {
        return getClass().getName();
    }

    /**
     * Does nothing on this screen, whereas BoundBankCardAuthActivity forwards the call to its base
     * class.
     */
    @Override
    public void LogoutCallback(boolean islogin)
    {

    }
}
