/*
 * Shows where the user's loan application stands and redraws that screen from a fresh server reply
 * every time. The status request runs in onResume, on pull-down and from the refresh buttons. Each
 * reply stores the application number in UIApplication.applyNo, and getIndexInfo maps the status
 * string to an index from 1 to 6. showStateFragment then builds the matching inner fragment with
 * an argument bundle and swaps it into the result container. Each inner fragment holds a reference
 * to the activity and calls back into it to refresh the status, go to the home screen or open the
 * next screen.
 */
package com.rentato.qianbaocashloan.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BasePullFreshActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.ProcessStatus;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.LoanApplyInfo;
import com.rentato.qianbaocashloan.permission.Permission;
import com.rentato.qianbaocashloan.permission.PermissionListener;
import com.rentato.qianbaocashloan.permission.PermissionOptions;
import com.rentato.qianbaocashloan.response.ProcessControlResp;
import com.rentato.qianbaocashloan.tools.CommUtils;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.view.CommAlertDialog;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 借款审核状态
 *
 */
public class LoanResultActivity extends BasePullFreshActivity {

    /**
     * Tag for the LogTool messages written by the refresh and repayment-plan button handlers in
     * the inner fragments.
     */
    private static final String TAG = LoanResultActivity.class.getSimpleName();

    // 拨打电话码
    private String phoneno;
    /**
     * Points to this same activity once onCreate has set it. The network callbacks and the
     * fragments use it as the context for toasts, dialogs and screen changes.
     */
    private LoanResultActivity ctx;
    /**
     * These six fields keep the most recent fragment built for each state. showStateFragment makes
     * a new instance on every call instead of reusing one, and onDestroy clears all six.
     */
    private LoanResultLoanFailFragment loanResultLoanFailFragment; // 放款失败
    private LoanResultLoanSuccessFragment loanResultLoanSuccessFragment; // 放款成功
    private LoanResultLoaningFragment loanResultLoaningFragment; // 放款中...
    private LoanResultCheckingFragment loanResultCheckingFragment; // 审核中...
    private LoanResultCheckFailFragment loanResultCheckFailFragment; // 审核失败
    private LoanResultCheckSuccessFragment loanResultCheckSuccessFragment; // 审核成功
    /**
     * The title changes with the state: showStateFragment sets it for indexes 1 to 6, and initView
     * leaves it empty until the first status arrives.
     */
    private TextView tv_title; // 标题

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // 状态页由onResume重新获取后重建，不让系统恢复（内部类Fragment无法由系统实例化）
            savedInstanceState.remove("android:fragments");
        }
        // super.onCreate must run after the saved fragment key is removed, because this call is
        // where the framework would re-create the saved fragments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_result);
        findViewById(R.id.layout_titlebar).setBackgroundColor(getResources().getColor(R.color.white));
        // ctx has to be set here: onResume starts the request right after onCreate, and the
        // callbacks use ctx.
        ctx = LoanResultActivity.this;
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading the status here rather than in onCreate also refreshes the screen when the user
        // comes back from the apply, certification, contract or bill screens that the fragments
        // open.
        ProcessControl(); // 获取当前申请状态
    }

    /**
     * 初始化
     */
    private void initView() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        // The title bar shows neither the back arrow nor the edit action; the fragments' buttons
        // provide the way back to the home screen.
        iv_back.setVisibility(View.GONE);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("");
        tv_title.setTextColor(getResources().getColor(R.color.color_text_black));
        TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);

        // An empty fragment fills the container until the first status arrives; the later replace
        // removes it.
        Fragment newFra = new Fragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.frame_loan_result, newFra);
        // commitAllowingStateLoss does not throw if the state has already been saved. Losing this
        // placeholder costs nothing, because onCreate throws away saved fragment state anyway.
        ft.commitAllowingStateLoss();
    }

    /**
     * 显示不同状态
     * @param index
     * @param resp
     */
    @SuppressLint("NewApi")
    private void showStateFragment(int index, ProcessControlResp resp) {
        // Index 1 is checking, 2 is check failed, 3 is check passed, 4 is paying out, 5 is payout
        // failed and 6 is paid out. Any other index, such as the -1 from getIndexInfo, matches no
        // case, so an empty transaction commits and the current fragment and title stay on screen.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        LoanApplyInfo loanApplyInfo = resp.getLoanApply();
        // 未发起借款时没有申请记录，页面上的借款信息为空
        if (loanApplyInfo == null) {
            // An empty info object lets the getters below run without checking for null on every
            // line.
            loanApplyInfo = new LoanApplyInfo();
        }
        switch (index) {
            case 1: // 审核中
                tv_title.setText("借款审核");
                loanResultCheckingFragment = new LoanResultCheckingFragment();
                Bundle b1 = new Bundle();
                b1.putString("applyAmount", loanApplyInfo.getApplyAmount());
                b1.putString("accountName", loanApplyInfo.getAccountName());
                loanResultCheckingFragment.setArguments(b1);
                ft.replace(R.id.frame_loan_result, loanResultCheckingFragment);
                break;
            case 2: // 审核失败
                tv_title.setText("审核结果");
                loanResultCheckFailFragment = new LoanResultCheckFailFragment();
                Bundle b2 = new Bundle();
                // Only the check-failed fragment gets the raw status string, because that one
                // screen serves three statuses and picks its button from the status.
                b2.putString("processStatus", resp.getStatus());
                b2.putString("betweenDay", resp.getBetweenDay());
                b2.putString("applyAmount", loanApplyInfo.getApplyAmount());
                b2.putString("accountName", loanApplyInfo.getAccountName());
                loanResultCheckFailFragment.setArguments(b2);
                ft.replace(R.id.frame_loan_result, loanResultCheckFailFragment);
                break;
            case 3: // 审核成功
                tv_title.setText("审核结果");
                loanResultCheckSuccessFragment = new LoanResultCheckSuccessFragment();
                Bundle b3 = new Bundle();
                // The period type is passed as its raw code; the check-success fragment turns it
                // into a unit word.
                b3.putString("periodType", loanApplyInfo.getAuthPeriodType());
                b3.putString("authAmount", loanApplyInfo.getAuthAmount());
                b3.putString("accountName", loanApplyInfo.getAccountName());
                b3.putString("authPeriodValue", loanApplyInfo.getAuthPeriodValue());
                loanResultCheckSuccessFragment.setArguments(b3);
                ft.replace(R.id.frame_loan_result, loanResultCheckSuccessFragment);
                break;
            case 4: // 放款中...
                tv_title.setText("放款状态");
                loanResultLoaningFragment = new LoanResultLoaningFragment();
                Bundle b4 = new Bundle();
                b4.putString("accountName", loanApplyInfo.getAccountName());
                b4.putString("authAmount", loanApplyInfo.getAuthAmount());
                loanResultLoaningFragment.setArguments(b4);
                ft.replace(R.id.frame_loan_result, loanResultLoaningFragment);
                break;
            case 5: // 放款失败
                tv_title.setText("放款结果");
                loanResultLoanFailFragment = new LoanResultLoanFailFragment();
                Bundle b5 = new Bundle();
                b5.putString("accountName", loanApplyInfo.getAccountName());
                b5.putString("authAmount", loanApplyInfo.getAuthAmount());
                loanResultLoanFailFragment.setArguments(b5);
                ft.replace(R.id.frame_loan_result, loanResultLoanFailFragment);
                break;
            case 6: // 放款成功
                tv_title.setText("放款结果");
                loanResultLoanSuccessFragment = new LoanResultLoanSuccessFragment();
                Bundle b6 = new Bundle();
                b6.putString("accountName", loanApplyInfo.getAccountName());
                b6.putString("authAmount", loanApplyInfo.getAuthAmount());
                loanResultLoanSuccessFragment.setArguments(b6);
                ft.replace(R.id.frame_loan_result, loanResultLoanSuccessFragment);
                break;
        }
        // The commit allows state loss because this method runs from a network callback that can
        // arrive after onSaveInstanceState, and a plain commit would throw IllegalStateException
        // then.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        // Each of these non-static inner fragments holds a reference to the activity; clearing the
        // fields drops those references.
        loanResultCheckingFragment = null;
        loanResultCheckFailFragment = null;
        loanResultCheckSuccessFragment = null;
        loanResultLoaningFragment = null;
        loanResultLoanFailFragment = null;
        loanResultLoanSuccessFragment = null;
        super.onDestroy();
    }

    /**
     * 获取当前申请流程状态
     */
    private void ProcessControl() {
        // The status request is posted with an empty parameter list; getCN() is passed as the last
        // argument to postAsyn.
        List<OkHttpClientManager.Param> params = new ArrayList<>();
        OkHttpClientManager.postAsyn(
                HttpUrl.getInstance().URL025,
                new OkHttpClientManager.ResultCallback<ProcessControlResp>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        // On a network error the screen only shows a toast; whatever fragment is
                        // on screen stays there.
                        AssistTool.ToastManager.showNDebug(ctx,"请求超时，请稍后再试");

                    }

                    @Override
                    public void onResponse(ProcessControlResp resp) {

                        if (resp == null) {

                            AssistTool.ToastManager.showNDebug(ctx,"请求超时，请稍后再试");
                            return;
                        }
                        // Any result code other than the expected one counts as a failure and
                        // shows the server's message as a toast. A code equal to
                        // UIApplication.LOGOUT_TAG also calls reLogin before that toast.
                        if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                            if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {

                                reLogin();
                            }
                            CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                        } else {

                            // 正常返回
                            LoanApplyInfo loanApplyInfo = resp.getLoanApply();
                            if (loanApplyInfo != null) {
                                // applyNo is a static field on UIApplication, so other screens can
                                // read it. It is set to "" when the reply contains no application
                                // record.
                                UIApplication.applyNo = loanApplyInfo.getApplyNo();
                            } else {
                                UIApplication.applyNo = "";
                            }

                            // Only the normal branch redraws the screen; error replies leave the
                            // current fragment as it is.
                            getIndexInfo(resp);
                        }
                    }

                    @Override
                    public void onFinish(ProgressDialog pro) {
                        // Cancels the loading dialog that onStart returned.
                        pro.cancel();
                    }

                    // When the activity is already finishing, onStart returns null so that no
                    // loading dialog is attached to a window that is closing.
                    @Override
                    public ProgressDialog onStart() {

                        // 进入页面加载loading
                        return ctx.isFinishing() ? null : new LoadingDialog(LoanResultActivity.this.ctx);
                    }
                }, params, getCN());
    }

    /**
     * 判断返回状态显示不同Fragment
     * @param resp
     */
    private void getIndexInfo(ProcessControlResp resp) {

        // LOAN_NO, CERTIFICATIONING and CHECK_FAIL all map to 2; CHECK_ING maps to 1,
        // CHECK_SUCCESS to 3, LOAN_ING to 4, LOAN_FAIL to 5 and LOAN_SUCCESS to 6. A null or
        // unknown status keeps -1, so the screen does not change. For example, CHECK_FAIL gives 2,
        // case 2 passes the status on, and that fragment disables its reapply button.
        String processStatus = resp.getStatus(); // 申请状态
        int index = -1;
        if (TextUtils.equals(processStatus, ProcessStatus.LOAN_NO)) {
            // 提交资质审核
            index = 2;
        } else if (TextUtils.equals(processStatus, ProcessStatus.CERTIFICATIONING)) {
            // 认证中
            index = 2;
        } else if (TextUtils.equals(processStatus, ProcessStatus.CHECK_FAIL)) {
            // 审核不通过
            index = 2;
            // This runs after onResponse has already set applyNo, so for a rejected check the
            // stored number ends up empty.
            UIApplication.applyNo = ""; // 清除LoanNo
        } else if (TextUtils.equals(processStatus, ProcessStatus.CHECK_ING)) {
            // 申请中
            index = 1;
        } else if (TextUtils.equals(processStatus, ProcessStatus.CHECK_SUCCESS)) {
            // 审核成功
            index = 3;
        } else if (TextUtils.equals(processStatus, ProcessStatus.LOAN_FAIL)) {
            // 放款失败
            index = 5;
        } else if (TextUtils.equals(processStatus, ProcessStatus.LOAN_SUCCESS)) {
            // 放款成功
            index = 6;
        } else if (TextUtils.equals(processStatus, ProcessStatus.LOAN_ING)) {
            // 放款中
            index = 4;
        }

        // 显示不同的状态
        showStateFragment(index, resp);
    }

    /**
     * 审核失败
     *
     */
    class LoanResultCheckFailFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // The view is inflated without a parent, so the layout's root parameters are not
            // applied against the container.
            View v = inflater.inflate(R.layout.fragment_result_loan_check_fail, null);
            // 是否允许立即再贷
            String processStatus = getArguments().getString("processStatus");
            // betweenDay is used only in the CHECK_FAIL message, where it goes right before
            // "后再来申请".
            String betweenDay = getArguments().getString("betweenDay");
            Button bt1 = (Button) v.findViewById(R.id.bt1);
            Button bt2 = (Button) v.findViewById(R.id.bt2);
            TextView tv_loan_info = (TextView) v.findViewById(R.id.tv_loan_info);
            TextView tv_check_fail_reason = (TextView) v.findViewById(R.id.tv_check_fail_reason);
            // The first button depends on the status. LOAN_NO enables reapplying, CHECK_FAIL
            // disables the button and shows the waiting text, and CERTIFICATIONING enables
            // resubmitting the certification. Any other status leaves the button as the layout
            // defines it, with no click listener.
            if (TextUtils.equals(processStatus, ProcessStatus.LOAN_NO)) {
                bt1.setEnabled(true);
                bt1.setText("重新申请借款");
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityJumpManager.gotoActivity(ctx, ApplyLoanActivity.class, true, R.anim.right_in, R.anim.right_out);
                    }
                });
            } else if (TextUtils.equals(processStatus, ProcessStatus.CHECK_FAIL)) {
                bt1.setEnabled(false);
                bt1.setText("重新申请借款");
                tv_check_fail_reason.setText("信用评分不足，审核未通过，建议您维持良好的网购和手机使用记录，" + betweenDay
                        + "后再来申请");
            } else if (TextUtils.equals(processStatus, ProcessStatus.CERTIFICATIONING)) {
                tv_check_fail_reason.setText("信用评分不足，审核未通过，请重新提交常用账号进行认证审核");
                bt1.setEnabled(true);
                bt1.setText("重新提交认证");
                // 跳转到认证页面
                bt1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到提交资质流程
                        ActivityJumpManager.gotoActivityForResult(ctx, AuthMSLQActivity.class,
                                true, null, R.anim.right_in, R.anim.right_out, 1);
                    }
                });
            }

            // Both values come from the application record; when there was no record, they are
            // whatever an empty LoanApplyInfo returns.
            String applyAmount = getArguments().getString("applyAmount");
            String accountName = getArguments().getString("accountName");
            // Prefixing "" turns the result of formatAmount into a String before it is
            // concatenated.
            applyAmount = "" + FormatUtil.formatAmount(0, applyAmount);
            tv_loan_info.setText("借款人:" + accountName + "\n借款金额:" + applyAmount
                    + "元");
            // 回到首页
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoanResultActivity.this.backToMain();
                }
            });
            return v;
        }
    }

    /**
     * 审核成功
     *
     */
    class LoanResultCheckSuccessFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            // Shows the approved amount and term and offers to open the loan contract.
            View v = inflater.inflate(R.layout.fragment_result_loan_check_success, null);
            Button bt1 = (Button) v.findViewById(R.id.bt1);
            Button bt2 = (Button) v.findViewById(R.id.bt2);
            TextView tv_loan_info = (TextView) v.findViewById(R.id.tv_loan_info);
            TextView tv_loan_cash_current = (TextView) v.findViewById(R.id.tv_loan_cash_current);

            String periodType = getArguments().getString("periodType");
            String authAmount = getArguments().getString("authAmount");
            String accountName = getArguments().getString("accountName");
            String authPeriodValue = getArguments().getString("authPeriodValue");
            // 授信额度不能小数
            tv_loan_cash_current.setText(FormatUtil.formatAmount(0, authAmount));
            // For example, periodType "M" with authPeriodValue "3" ends the text with "借款期限:3个月",
            // and "D" with "14" ends it with "14天". Any other code is printed as it came.
            if (TextUtils.equals(periodType, "M")) {
                // 月
                periodType = "个月";
            } else if (TextUtils.equals(periodType, "D")) {
                // 天
                periodType = "天";
            }
            // authAmount is formatted a second time here for the info text; the large figure above
            // was formatted separately.
            authAmount = "" + FormatUtil.formatAmount(0, authAmount);

            tv_loan_info.setText("申请放款后，将放款至您借款时绑定的银行卡上\n借款人:" + accountName + "\n借款金额:" + authAmount
                    + "元\n"
                    + "借款期限:" + authPeriodValue + periodType);

            bt1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 进入借款协议界面
                    Bundle b = new Bundle();
                    // Opens LoanContractActivity with flag 1 and a title, under request code 1.
                    // This activity does not handle that result; onResume fetches the status again
                    // instead.
                    b.putInt("flag", 1);
                    b.putString("title", "借款协议");
                    ActivityJumpManager.gotoActivityForResult(ctx, LoanContractActivity.class, false, b, R.anim.right_in, R.anim.right_out, 1);
                }
            });

            // 去首页
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoanResultActivity.this.backToMain();
                }
            });
            return v;
        }
    }

    /**
     * 审核中...
     *
     */
    class LoanResultCheckingFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_result_loan_checking, null);
            Button bt1 = (Button) v.findViewById(R.id.bt1);
            Button bt2 = (Button) v.findViewById(R.id.bt2);
            TextView tv_loan_info = (TextView) v.findViewById(R.id.tv_loan_info);
            // Refresh calls ProcessControl directly, and a successful reply replaces this fragment
            // with a new one even when the status has not changed.
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogTool.d(TAG, "刷新状态");
                    // 刷新
                    ProcessControl();
                }
            });

            // 去首页
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoanResultActivity.this.backToMain();
                }
            });

            // These are the amount the user applied for and the account name, shown while the
            // check is running.
            String applyAmount = getArguments().getString("applyAmount");
            String accountName = getArguments().getString("accountName");
            applyAmount = "" + FormatUtil.formatAmount(0, applyAmount);
            tv_loan_info.setText("借款人:" + accountName + "\n借款金额:" + applyAmount
                    + "元");
            return v;
        }
    }

    /**
     * 放款失败
     *
     */
    class LoanResultLoanFailFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_result_loan_loan_fail, null);
            // Shows the payout failure and offers a dialog for calling customer service.
            final Button bt1 = (Button) v.findViewById(R.id.bt1);
            Button bt2 = (Button) v.findViewById(R.id.bt2);
            TextView tv_loaner_name = (TextView) v.findViewById(R.id.tv_loaner_name);
            TextView tv_loaner_cash = (TextView) v.findViewById(R.id.tv_loaner_cash);

            String userName = getArguments().getString("accountName");
            String authAmount = getArguments().getString("authAmount");

            tv_loaner_name.setText("借款人：" + userName);
            // Unlike the loaning fragment, this one shows the amount as received, without passing
            // it through formatAmount.
            tv_loaner_cash.setText("借款金额：" + authAmount + "元");

            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read from resources on each click and kept in the activity
                    // field so that the nested listeners below can use it.
                    phoneno = getString(R.string.service_phone);
                    CommAlertDialog dialog = new CommAlertDialog(ctx, "联系客服\n" + phoneno);
                    dialog.show();
                    // Dialing starts only when the user taps the dialog's content text, not when
                    // the dialog opens.
                    dialog.getTv_content().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // READ_PHONE_STATE is requested before dialing. No rationale is shown,
                            // and a denial message points the user to the settings page.
                            PermissionOptions opt = new PermissionOptions.Builder()
                                    .setPermissions("android.permission.READ_PHONE_STATE")
                                    .setSpecial(false)
                                    .setRationalMessage(null)
                                    .setDeniedMessage("您已拒绝电话权限申请，此功能将不能正常使用，您可以去设置页面重新授权。").build();
                            Permission.getInstance(getActivity()).request(opt, new PermissionListener() {
                                @Override
                                public void onGranted() {
                                    // Dashes are removed from the number before it is passed to
                                    // the dialer.
                                    CommUtils.DialCall(getActivity(), phoneno.replace("-", ""));
                                }

                                // Nothing happens here on denial, so the number is not dialed.
                                @Override
                                public void onDenied(List<String> permissions) {
                                }
                            });
                        }
                    });
                }
            });

            // 返回首页
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoanResultActivity.this.backToMain();
                }
            });
            return v;
        }
    }

    /**
     * 放款成功
     */
    class LoanResultLoanSuccessFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_result_loan_loan_success, null);
            Button bt1 = (Button) v.findViewById(R.id.bt1);
            Button bt2 = (Button) v.findViewById(R.id.bt2);
            TextView tv_loaner_name = (TextView) v.findViewById(R.id.tv_loaner_name);
            TextView tv_loaner_cash = (TextView) v.findViewById(R.id.tv_loaner_cash);

            // The payout-success screen shows the approved amount without formatting, as the
            // payout-failure screen does.
            String userName = getArguments().getString("accountName");
            String authAmount = getArguments().getString("authAmount");
            tv_loaner_name.setText("借款人：" + userName);
            tv_loaner_cash.setText("借款金额：" + authAmount + "元");

            // 查看还款详情
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogTool.d(TAG, "查看还款计划");
                    Bundle b = new Bundle();
                    // BillDetailsActivity is opened with an empty bundle and no request code.
                    ActivityJumpManager.gotoActivity(getActivity(), BillDetailsActivity.class, false, b, R.anim.right_in, R.anim.right_out);
                }
            });

            // 返回首页
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoanResultActivity.this.backToMain();
                }
            });
            return v;
        }
    }

    /**
     * 放款中...
     *
     */
    class LoanResultLoaningFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_result_loan_loaning, null);
            Button bt1 = (Button) v.findViewById(R.id.bt1);
            Button bt2 = (Button) v.findViewById(R.id.bt2);
            TextView tv_loaner_name = (TextView) v.findViewById(R.id.tv_loaner_name);
            TextView tv_loaner_cash = (TextView) v.findViewById(R.id.tv_loaner_cash);

            String userName = getArguments().getString("accountName");
            String authAmount = getArguments().getString("authAmount");

            tv_loaner_name.setText("借款人：" + userName);
            // Only this payout screen formats the amount, the same way the checking screens do.
            tv_loaner_cash.setText("借款金额："
                    + FormatUtil.formatAmount(0, authAmount) + "元");

            // 刷新状态
            bt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogTool.d(TAG, "刷新状态");
                    // 刷新
                    ProcessControl();
                }
            });

            // 返回首页
            bt2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoanResultActivity.this.backToMain();
                }
            });
            return v;
        }
    }

    public final static int CLOSE = 999;

    @Override
    public String getCN() {
        // Returns the fully qualified class name, which is passed with the status request.
        return this.getClass().getName();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        // The status request is started before the superclass handles the pull-down.
        ProcessControl();
        super.onPullDownToRefresh(refreshView);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

        // Pull-up only defers to the superclass; this screen loads no further pages.
        super.onPullUpToRefresh(refreshView);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the screens opened with request code 1 go only to the superclass; onResume
        // reloads the status after they close.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
