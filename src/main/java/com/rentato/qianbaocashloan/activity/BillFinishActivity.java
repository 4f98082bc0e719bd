package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.BillStatus;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.BillInfo;
import com.rentato.qianbaocashloan.response.BillDetailResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 还款Activity
 */
public class BillFinishActivity extends BaseCommActivity {
    private BillFinishActivity ctx;
    private TextView tv_duedate, tv_dueamount, tv_repaymentStatus1, tv_repaymentStatus2, tv_bankname, tv_accountno;
    private ImageView iv_card_logo;
    private Button bt_refund;
    private String perdNo;// 当期期编号
    private boolean finished = false;// 还款成功

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.act_bill_finish);
        initView();
        getLoanApplyDetail();
    }

    private void initView() {
        // 返回按钮
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // 头部标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("还款");
        // 隐藏右上角编辑按钮
        TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);

        tv_duedate = (TextView) findViewById(R.id.tv_duedate);
        tv_dueamount = (TextView) findViewById(R.id.tv_dueamount);
        tv_repaymentStatus1 = (TextView) findViewById(R.id.tv_repaymentStatus1);
        tv_repaymentStatus2 = (TextView) findViewById(R.id.tv_repaymentStatus2);
        iv_card_logo = (ImageView) findViewById(R.id.iv_card_logo);
        tv_bankname = (TextView) findViewById(R.id.tv_bankname);
        tv_accountno = (TextView) findViewById(R.id.tv_accountno);
        bt_refund = (Button) findViewById(R.id.bt_refund);
        bt_refund.setOnClickListener(this);
        // 取到当期账单后才能还款
        bt_refund.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityJumpManager.finish(ctx);
                break;
            case R.id.bt_refund:
                if (finished) {
                    ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
                } else {
                    repay();
                }
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    // 当前借款的当期账单（不传借款编号）
    private void getLoanApplyDetail() {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL029, new OkHttpClientManager.ResultCallback<BillDetailResp>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
            }

            @Override
            public void onResponse(BillDetailResp resp) {
                if (null == resp) {
                    AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    return;
                }
                if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) // 重新登录
                    {
                        reLogin();
                    }
                    CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                    return;
                }
                // 银行卡
                tv_bankname.setText(resp.getBankName());
                tv_accountno.setText(FormatUtil.formatBankno(resp.getAccountNo()));
                String imageurl = UIApplication.IMAGE_SERVER + resp.getBankLogo();
                ImageLoaderUtil.getInstance().imageLoader.displayImage(imageurl, iv_card_logo,
                        ImageLoaderUtil.getInstance().displayImageOptions,
                        ImageLoaderUtil.getInstance().animateFirstListener);
                // 当期账单
                BillInfo topPlan = resp.getTopPlan();
                if (topPlan != null) {
                    perdNo = topPlan.getPerdNo();
                    // yyyy-MM-dd -> MM月dd日
                    String dueDate = topPlan.getDueDate();
                    if (!TextUtils.isEmpty(dueDate)) {
                        dueDate = dueDate.replace("-", "");
                        dueDate = dueDate.substring(4, 6) + "月" + dueDate.substring(6, 8) + "日";
                    } else {
                        dueDate = "";
                    }
                    tv_duedate.setText("第" + perdNo + "期  " + dueDate + "还");
                    tv_dueamount.setText("¥" + FormatUtil.formatAmount(2, topPlan.getDueAmount()));
                    if (TextUtils.equals(topPlan.getRepaymentStatus(), BillStatus.PASSED)) {
                        tv_repaymentStatus1.setText("已逾期，请尽快还款");
                    } else if (TextUtils.equals(topPlan.getRepaymentStatus(), BillStatus.NORMAL)) {
                        tv_repaymentStatus1.setText("正常还款中");
                    }
                    bt_refund.setEnabled(true);
                }
            }

            @Override
            public void onFinish(ProgressDialog pro) {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart() {
                return ctx.isFinishing() ? null : new LoadingDialog(ctx);
            }
        }, params, getCN());
    }

    // 还款
    private void repay() {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("applyNo", UIApplication.applyNo));
        params.add(new OkHttpClientManager.Param("perdNo", perdNo));
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL030 + "repayment/repay.do", new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
            }

            @Override
            public void onResponse(BaseResponse resp) {
                if (null == resp) {
                    AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    return;
                }
                if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) // 重新登录
                    {
                        reLogin();
                    }
                    CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                } else {
                    finished = true;
                    setResult(RESULT_OK);
                    tv_repaymentStatus1.setText("还款成功");
                    tv_repaymentStatus2.setText(resp.getResultMessage());
                    bt_refund.setText("完成");
                }
            }

            @Override
            public void onFinish(ProgressDialog pro) {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart() {
                return ctx.isFinishing() ? null : new LoadingDialog(ctx);
            }
        }, params, getCN());
    }

    @Override
    public String getCN() {
        return this.getClass().getName();
    }
}
