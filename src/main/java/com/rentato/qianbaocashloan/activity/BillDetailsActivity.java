/*
 * Shows the repayment bill for one loan, identified by loanNo taken from the launching intent or
 * the saved state, and reloads it on creation, on a new intent, on pull-down refresh and after
 * login returns. Each load posts to URL029. One result code fills a header view with due date,
 * amount, status and card, attaches that header to the expandable list, and turns each
 * repayment-plan entry into a GroupInfo row with a list of ChildInfo fee rows for BillListAdapter.
 * Every other outcome replaces the header with an error view and an empty adapter. Contract PDFs
 * are cached in the public Downloads folder and opened in another app, with LoanContractActivity
 * as the fallback.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.adapter.BillListAdapter;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.BillStatus;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.BillInfo;
import com.rentato.qianbaocashloan.response.BillDetailResp;
import com.rentato.qianbaocashloan.response.LoanContractResp;
import com.rentato.qianbaocashloan.tools.CommUtils;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class BillDetailsActivity extends BaseCommActivity implements PullToRefreshBase.OnRefreshListener2<ExpandableListView>, View.OnClickListener
{
    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_edit;
    private TextView tv_duedate;
    private TextView tv_dueamount;
    private TextView tv_repaymentStatus1;
    private TextView tv_repaymentStatus2;
    private Button bt_refund;
    private ImageView iv_card_logo;
    private TextView tv_bankname;
    private TextView tv_accountno;
    private TextView tv_showLoanContract;
    /**
     * Set to this activity in onCreate before initView runs, because initView uses it to inflate
     * views and to register click listeners, and the network callbacks use it as their context.
     */
    private BillDetailsActivity ctx;
    private PullToRefreshExpandableListView lv_payall;
    private ExpandableListView listview;
    /**
     * Inflated once in initView but not added to the list there; only the matching-result path of
     * getLoanApplyDetail attaches it, so the list has no header until the first load returns.
     */
    private View headerView;
    /**
     * Error header that every failure path of getLoanApplyDetail shows in place of headerView.
     */
    private View emptyView;
    /**
     * Holds the adapter from the last filled load; the failure paths notify it before putting an
     * empty adapter on the list, and they leave this field pointing at the old one.
     */
    private BillListAdapter adapter;
    /**
     * Filled only by a bill load that reaches the header-filling path; until then it is null, so
     * tapping the contract link only shows a toast.
     */
    private String contractId;
    /**
     * Key of the bill being shown; when null or empty, the request is posted without a loanNo
     * parameter.
     */
    private String loanNo;
    /**
     * Resolved once, when the class is loaded, to the public Downloads directory; showLoanContract
     * stores each contract there as contractId plus ".pdf".
     */
    private static final String destDir = android.os.Environment.getExternalStoragePublicDirectory(
            android.os.Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so the id comes from the intent; on re-creation it
        // comes from the key that onSaveInstanceState wrote.
        if (savedInstanceState == null)
        {
            loanNo = getIntent().getStringExtra("loanNo");
        } else
        {
            loanNo = savedInstanceState.getString("loanNo");
        }
        // Must come before initView, which passes ctx to View.inflate and to setOnClickListener.
        ctx = this;
        setContentView(R.layout.act_bill_details);
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Uses the same "loanNo" key that onCreate reads back, so the bill survives re-creation of
        // the activity.
        outState.putString("loanNo", loanNo);
        super.onSaveInstanceState(outState);
    }

    public void initView()
    {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("还款");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setText("全部账单");
        tv_edit.setTextColor(getResources().getColor(R.color.color_text_red));
        tv_edit.setOnClickListener(this);
        lv_payall = (PullToRefreshExpandableListView) findViewById(R.id.lv_payall);
        // Only pull-down is enabled, which is why onPullUpToRefresh can stay empty.
        lv_payall.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        lv_payall.setPullToRefreshOverScrollEnabled(false);
        lv_payall.setOnRefreshListener(this);
        listview = lv_payall.getRefreshableView();
        listview.setGroupIndicator(null);
        listview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Both views are inflated without a parent so that later they can be added to and removed
        // from the list as header views.
        headerView = View.inflate(ctx, R.layout.act_bill_details_header, null);
        emptyView = View.inflate(ctx, R.layout.view_repay_error, null);
        tv_duedate = (TextView) headerView.findViewById(R.id.tv_duedate);
        tv_dueamount = (TextView) headerView.findViewById(R.id.tv_dueamount);
        tv_repaymentStatus1 = (TextView) headerView.findViewById(R.id.tv_repaymentStatus1);
        tv_repaymentStatus2 = (TextView) headerView.findViewById(R.id.tv_repaymentStatus2);
        bt_refund = (Button) headerView.findViewById(R.id.bt_refund);
        bt_refund.setOnClickListener(ctx);
        iv_card_logo = (ImageView) headerView.findViewById(R.id.iv_card_logo);
        tv_bankname = (TextView) headerView.findViewById(R.id.tv_bankname);
        tv_accountno = (TextView) headerView.findViewById(R.id.tv_accountno);
        tv_showLoanContract = (TextView) headerView.findViewById(R.id.tv_showLoanContract);
        tv_showLoanContract.setOnClickListener(ctx);
        // First load; the header and list stay empty until its callback runs.
        getLoanApplyDetail(loanNo);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see the new extras rather than
        // the ones from launch.
        setIntent(intent);
        Bundle bundle = intent.getExtras();
        // Reloads only when extras exist; a bundle with no "loanNo" entry sets loanNo to null, and
        // the request then goes out without that parameter.
        if (bundle != null)
        {
            loanNo = bundle.getString("loanNo");
            getLoanApplyDetail(loanNo);
        }
    }

    @Override
    public void LogoutCallback(boolean islogin)
    {
        // Reloads the bill only when the login state comes back true; the base class handling runs
        // afterwards in both cases.
        if (islogin)
        {
            getLoanApplyDetail(loanNo);
        }
        super.LogoutCallback(islogin);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tv_showLoanContract:
                // contractId stays empty until a bill load fills it, so before that the link only
                // shows a toast.
                if (!TextUtils.isEmpty(contractId))
                {
                    Bundle b = new Bundle();
                    b.putInt("flag", 2);
                    b.putString("contractId", contractId);
                    b.putString("title", "借款协议");
                    // The contract screen gets flag 2, the contract id and a title, and is started
                    // with request code 1, the same code the refund button uses.
                    ActivityJumpManager.gotoActivityForResult(ctx, LoanContractActivity.class, false, b,
                            R.anim.right_in, R.anim.right_out, 1);
                } else
                {
                    CustomToastManager.showNDebug(ctx, "合同不存在");
                }
                break;
            case R.id.bt_refund:
                ActivityJumpManager.gotoActivityForResult(ctx, BillFinishActivity.class, false, null, R.anim.right_in,
                        R.anim.right_out, 1);
                break;
            case R.id.tv_edit:
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing BillActivity instance in the task come
                // forward and closes the activities above it, instead of stacking a second copy.
                ActivityJumpManager.gotoActivity(ctx, BillActivity.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case R.id.iv_back:
                ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
                break;
            default:
                break;
        }
    }

    // 使用第三方软件打开pdf
    public static Intent getPdfFileIntent(File file)
    {
        // Builds a VIEW intent with the PDF MIME type and a file Uri; FLAG_ACTIVITY_NEW_TASK lets
        // the viewer run in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.fromFile(file);
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public String getCN()
    {
        // Appending the current time in milliseconds gives each call a different tag;
        // getLoanApplyDetail and showLoanContract pass this tag as the last argument of postAsyn.
        return getClass().getName() + System.currentTimeMillis();
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {
        // Runs the same reload as the other entry points; every branch of the callback calls
        // onRefreshComplete, which ends the refresh indicator.
        getLoanApplyDetail(loanNo);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ExpandableListView> refreshView)
    {

    }

    // 二级列表父级内容对象
    public class GroupInfo
    {
        /**
         * One group row for each repayment-plan entry; the four strings are copied unformatted
         * from BillInfo in getLoanApplyDetail, and the repayment status is compared against
         * BillStatus values.
         */
        private String perdNo;// 分期号
        private String dueAmount;// 应还款金额
        private String dueDate;// 应还款日期
        private String repaymentStatus;// 10-正常还款中,20-逾期


        public GroupInfo()
        {
        }

        public GroupInfo(String perdNo, String dueAmount, String dueDate, String repaymentStatus)
        {
            this.perdNo = perdNo;
            this.dueAmount = dueAmount;
            this.dueDate = dueDate;
            this.repaymentStatus = repaymentStatus;
        }

        public String getPerdNo()
        {
            return perdNo;
        }

        public void setPerdNo(String perdNo)
        {
            this.perdNo = perdNo;
        }

        public String getDueAmount()
        {
            return dueAmount;
        }

        public void setDueAmount(String dueAmount)
        {
            this.dueAmount = dueAmount;
        }

        public String getDueDate()
        {
            return dueDate;
        }

        public void setDueDate(String dueDate)
        {
            this.dueDate = dueDate;
        }

        public String getRepaymentStatus()
        {
            return repaymentStatus;
        }

        public void setRepaymentStatus(String repaymentStatus)
        {
            this.repaymentStatus = repaymentStatus;
        }

    }

    // 二级列表子项内容对象
    public class ChildInfo
    {
        // 费用名称
        private String name;
        // 费用金额
        private String value;

        public ChildInfo()
        {
        }

        /**
         * When built in getLoanApplyDetail, name is a fixed fee label and value is the amount
         * already passed through FormatUtil.formatAmount.
         */
        public ChildInfo(String name, String value)
        {
            this.name = name;
            this.value = value;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String getValue()
        {
            return value;
        }

        public void setValue(String value)
        {
            this.value = value;
        }

    }

    /*
     * 账单信息 参数：String loanNo 借款编号
     */
    private void getLoanApplyDetail(String loanNo)
    {
        // The parameter list stays empty when loanNo is empty, and the post is made either way.
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        if (!TextUtils.isEmpty(loanNo))
        {
            params.add(new OkHttpClientManager.Param("loanNo", loanNo));
        }
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL029, new OkHttpClientManager.ResultCallback<BillDetailResp>()
        {

            @Override
            public void onError(Request request, Exception e)
            {
                // A network failure takes the same route as a null response or a result code with
                // no handling: an error toast, then the empty-view layout.
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                // Both headers are removed before emptyView is added, so repeated failures never
                // stack copies of the error view, and bill data from an earlier load is hidden.
                listview.removeHeaderView(headerView);
                listview.removeHeaderView(emptyView);
                listview.addHeaderView(emptyView);
                listview.setHeaderDividersEnabled(false);
                // An empty adapter replaces the old one on the list, so no stale periods stay
                // visible under the error header.
                listview.setAdapter(new BillListAdapter(ctx, new ArrayList<GroupInfo>(), new ArrayList<List<ChildInfo>>()));
                lv_payall.onRefreshComplete();
            }

            @Override
            public void onResponse(BillDetailResp resp)
            {
                // A null body is handled exactly like onError, and the method returns before any
                // result code is read.
                if (resp == null)
                {
                    AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    listview.removeHeaderView(headerView);
                    listview.removeHeaderView(emptyView);
                    listview.addHeaderView(emptyView);
                    listview.setHeaderDividersEnabled(false);
                    listview.setAdapter(new BillListAdapter(ctx, new ArrayList<GroupInfo>(),
                            new ArrayList<List<ChildInfo>>()));
                    lv_payall.onRefreshComplete();
                    return;
                }
                // Only this result code fills the header and the list; LOGOUT_TAG leads to
                // reLogin, and any other code shows the empty view with no message.
                if (TextUtils.equals(resp.getResultCode(), "00000000"))
                {
                    // Dividers are set again on each filled load.
                    listview.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_color_gray)));
                    listview.setDividerHeight(1);
                    listview.setChildDivider(getResources().getDrawable(R.drawable.color_background));
                    // Removed and then added again, so pull-to-refresh keeps a single copy of the
                    // header. An empty view from an earlier failed load is removed.
                    listview.removeHeaderView(headerView);
                    listview.removeHeaderView(emptyView);
                    listview.addHeaderView(headerView);
                    // 借款合同号
                    contractId = resp.getContractId();
                    // 用户名称
                    String accountName = resp.getAccountName();
                    // 银行卡卡号
                    String accountNo = resp.getAccountNo();
                    // The card number is shown through FormatUtil.formatBankno rather than as
                    // received.
                    tv_accountno.setText(FormatUtil.formatBankno(accountNo));
                    // 设置银行图标
                    String imageurl = UIApplication.IMAGE_SERVER + resp.getBankLogo();
                    // The logo URL is UIApplication.IMAGE_SERVER followed by the bank-logo value
                    // from the response, loaded into iv_card_logo with the shared ImageLoaderUtil
                    // options and listener.
                    ImageLoaderUtil.getInstance().imageLoader.displayImage(imageurl, iv_card_logo,
                            ImageLoaderUtil.getInstance().displayImageOptions,
                            ImageLoaderUtil.getInstance().animateFirstListener);
                    // 银行编号
                    String bankNo = resp.getBankNo();
                    // 银行名称
                    String bankName = resp.getBankName();
                    tv_bankname.setText(bankName);

                    // When topPlan is null, the due date, amount and status views keep whatever an
                    // earlier load put there.
                    BillInfo topPlan = resp.getTopPlan();
                    if (topPlan != null)
                    {
                        // 最后还款日期
                        String dueDate = topPlan.getDueDate();
                        // Dashes are removed first, so a yyyy-MM-dd value becomes yyyyMMdd;
                        // characters 4–5 then become the month and 6–7 the day, shown as
                        // "MM月dd日还". The string needs at least 8 characters after the dashes are
                        // removed; an empty date shows only "还".
                        if (!TextUtils.isEmpty(dueDate))
                        {
                            dueDate = dueDate.replace("-", "");
                        } else
                        {
                            dueDate = "";
                        }
                        if (!TextUtils.isEmpty(dueDate))
                        {
                            dueDate = dueDate.substring(4, 6) + "月" + dueDate.substring(6, 8) + "日";
                        }
                        tv_duedate.setText(dueDate + "还");
                        // 本期应还款金额
                        String dueAmount = topPlan.getDueAmount();
                        // The amount is prefixed with "¥" after FormatUtil.formatAmount has
                        // formatted it.
                        tv_dueamount.setText("¥" + FormatUtil.formatAmount(2, dueAmount));
                        String repaymentStatus = topPlan.getRepaymentStatus();
                        // Only NORMAL and PASSED change the two status lines; any other status
                        // leaves the previous text in place.
                        if (TextUtils.equals(repaymentStatus, BillStatus.NORMAL))
                        {
                            tv_repaymentStatus1.setText("正常还款中");
                            tv_repaymentStatus2.setText("请确保卡内余额充足，还款日会从卡内自动扣款。");
                        } else if (TextUtils.equals(repaymentStatus, BillStatus.PASSED))
                        {
                            tv_repaymentStatus1.setText("已逾期，请尽快还款");
                            tv_repaymentStatus2.setText("自动扣款失败，客服MM会与您联系，请保持电话畅通！");
                        }
                    }
                    // The two lists run in parallel: index i in childList holds the fee rows for
                    // group i.
                    List<GroupInfo> groupList = new ArrayList<GroupInfo>();
                    List<List<ChildInfo>> childList = new ArrayList<List<ChildInfo>>();
                    List<BillInfo> list = resp.getRepaymentPlanList();
                    for (int i = 0; i < list.size(); i++)
                    {
                        // 分期号
                        String periodNo = list.get(i).getPerdNo();
                        // 应还款金额
                        String dueAmount = list.get(i).getDueAmount();
                        // 应还款日期
                        String dueDate = list.get(i).getDueDate();
                        // 10-正常还款中,20-逾期
                        String repaymentStatus = list.get(i).getRepaymentStatus();
                        GroupInfo groupInfo = new GroupInfo(periodNo, dueAmount, dueDate, repaymentStatus);
                        groupList.add(groupInfo);
                        // 本金
                        String principal = list.get(i).getPrincipal();
                        // 利息
                        String interest = list.get(i).getInterest();
                        // 手续费
                        String handlingFee = list.get(i).getHandlingFee();
                        // 滞纳金
                        String lateFee = list.get(i).getLateFee();
                        // 违约金
                        String damages = list.get(i).getDamages();
                        List<ChildInfo> cl = new ArrayList<ChildInfo>();
                        // Principal, interest and handling fee are skipped when empty or equal to
                        // the exact string "0". For example, principal "500", interest "0", an
                        // empty fee, NORMAL status and dueAmount "500" give two rows: 本金 and 合计.
                        if (!TextUtils.isEmpty(principal) && !TextUtils.equals(principal, "0"))
                        {
                            ChildInfo childInfo = new ChildInfo("本金", FormatUtil.formatAmount(
                                    2, principal));
                            cl.add(childInfo);
                        }
                        if (!TextUtils.isEmpty(interest) && !TextUtils.equals(interest, "0"))
                        {
                            ChildInfo childInfo = new ChildInfo("利息", FormatUtil.formatAmount(
                                    2, interest));
                            cl.add(childInfo);
                        }
                        if (!TextUtils.isEmpty(handlingFee) && !TextUtils.equals(handlingFee, "0"))
                        {
                            ChildInfo childInfo = new ChildInfo("手续费", FormatUtil.formatAmount(
                                    2, handlingFee));
                            cl.add(childInfo);
                        }
                        // Late fee and penalty rows appear only for PASSED periods, and they are
                        // checked only for emptiness, so a "0" value still produces a row.
                        if (TextUtils.equals(repaymentStatus, BillStatus.PASSED))
                        {
                            if (!TextUtils.isEmpty(lateFee))
                            {
                                ChildInfo childInfo = new ChildInfo("滞纳金", FormatUtil.formatAmount(
                                        2, lateFee));
                                cl.add(childInfo);
                            }
                            if (!TextUtils.isEmpty(damages))
                            {
                                ChildInfo childInfo = new ChildInfo("违约金", FormatUtil.formatAmount(
                                        2, damages));
                                cl.add(childInfo);
                            }
                        }
                        // The total row is added last, under the same empty-or-"0" rule as
                        // principal.
                        if (!TextUtils.isEmpty(dueAmount) && !TextUtils.equals(dueAmount, "0"))
                        {
                            ChildInfo childInfo = new ChildInfo("合计", FormatUtil.formatAmount(
                                    2, dueAmount));
                            cl.add(childInfo);
                        }
                        // The list is added even when empty, which keeps childList aligned with
                        // groupList.
                        childList.add(cl);
                    }
                    // A new adapter is built on every filled load and kept in the field for the
                    // failure paths.
                    adapter = new BillListAdapter(ctx, groupList, childList);
                    listview.setAdapter(adapter);
                    lv_payall.onRefreshComplete();
                } else if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG))
                {
                    // reLogin runs first; the server message is then shown, and the list switches
                    // to the empty-view layout like the other failure branches.
                    reLogin();
                    CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    listview.removeHeaderView(headerView);
                    listview.removeHeaderView(emptyView);
                    listview.addHeaderView(emptyView);
                    listview.setHeaderDividersEnabled(false);
                    listview.setAdapter(new BillListAdapter(ctx, new ArrayList<GroupInfo>(),
                            new ArrayList<List<ChildInfo>>()));
                    lv_payall.onRefreshComplete();
                } else
                {
                    // Unhandled result codes show no toast and only switch to the empty-view
                    // layout.
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                    listview.removeHeaderView(headerView);
                    listview.removeHeaderView(emptyView);
                    listview.addHeaderView(emptyView);
                    listview.setHeaderDividersEnabled(false);
                    listview.setAdapter(new BillListAdapter(ctx, new ArrayList<GroupInfo>(),
                            new ArrayList<List<ChildInfo>>()));
                    lv_payall.onRefreshComplete();
                }
            }

            @Override
            public void onFinish(ProgressDialog pro)
            {
                // Cancels the dialog that onStart returned for this request.
                pro.cancel();

            }

            @Override
            public ProgressDialog onStart()
            {
                // No loading dialog is created once the activity is finishing.
                return ctx.isFinishing() ? null : new LoadingDialog(ctx);
            }

        }, params, getCN());
    }

    // 显示借款协议
    public void showLoanContract(String contractId)
    {
        // 判断是否存在同名文件
        String absolutepath = destDir + "/" + contractId + ".pdf";
        // Declared final so that the download callback can write the decoded bytes to the same
        // path that was checked here.
        final File f = new File(absolutepath);
        // A file already stored under this contract id is opened at once, and no request is made.
        if (f.exists())
        {
            displayByThird(f);
        } else
        {
            // Otherwise the contract is fetched from URL031 by contractId.
            List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
            params.add(new OkHttpClientManager.Param("contractId", contractId));
            OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL031, new OkHttpClientManager.ResultCallback<LoanContractResp>()
            {
                @Override
                public void onError(Request request, Exception e)
                {
                    e.printStackTrace();
                    AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                }

                @Override
                public void onResponse(final LoanContractResp resp)
                {
                    if (resp == null)
                    {
                        AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    } else if (!TextUtils.equals(resp.getResultCode(), "00000000"))
                    {
                        // Any result code other than the one checked above shows the server
                        // message, and LOGOUT_TAG also calls reLogin first.
                        if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG))
                        {
                            reLogin();
                        }
                        AssistTool.ToastManager.showNDebug(ctx, resp.getResultMessage());
                    } else
                    {
                        String contractImage = resp.getContractImage();
                        // contractImage is Base64-decoded to raw bytes;
                        // CommUtils.base64StringToPdf writes them to f, and the File it returns is
                        // opened.
                        byte[] b = Base64.decodeBase64(contractImage.getBytes());
                        File file = CommUtils.base64StringToPdf(f, b);
                        displayByThird(file);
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
                    return ctx.isFinishing() ? null : new LoadingDialog(ctx);
                }
            }, params, getCN());
        }
    }

    private void displayByThird(File file)
    {
        Intent intent = getPdfFileIntent(file);
        PackageManager pManager = getPackageManager();
        // Asks PackageManager, with flags value 1, which activities can handle the PDF intent.
        List<ResolveInfo> list = pManager.queryIntentActivities(intent, 1);
        // With at least one match the external viewer starts; with none the contract opens in
        // LoanContractActivity.
        if (list.size() > 0)
        {
            startActivity(intent);
        } else
        {
            /* 说明系统中不存在这样的处理程序 */
            Bundle b = new Bundle();
            b.putInt("flag", 2);
            // Uses the contractId field filled by the last bill load, not the argument passed to
            // showLoanContract.
            b.putString("contractId", contractId);
            b.putString("title", "借款协议");
            ActivityJumpManager.gotoActivityForResult(ctx, LoanContractActivity.class, false, b,
                    R.anim.right_in, R.anim.right_out, 1);
        }
    }

}
