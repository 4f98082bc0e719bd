/*
 * Shows a loan PDF page by page through MuPDF, in one of two modes chosen by the flag extra. In
 * CONTRACT mode it loads the agreement for UIApplication.applyNo and lets the user agree once the
 * last page has been on screen. Agreeing opens a pay-password dialog whose cancel callback sends
 * the signing request, and a successful sign closes the screen. In CONTRACT_SIGNED mode it shows
 * the contract named by the contractId extra, read-only, with no buttons. Both loaders look in the
 * app's files directory first, and only on a miss fetch Base64 text, decode it and write the PDF
 * there before display. display sets the shared core field, which createUI then renders, and the
 * scroll listener sets canNext, which the agree button reads.
 */
package com.rentato.qianbaocashloan.activity;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.FilePicker;
import com.artifex.mupdfdemo.MuPDFCore;
import com.artifex.mupdfdemo.MuPDFPageAdapter;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.response.BankListResp;
import com.rentato.qianbaocashloan.response.LoanAgreementResp;
import com.rentato.qianbaocashloan.response.LoanContractResp;
import com.rentato.qianbaocashloan.tools.CommUtils;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.rentato.qianbaocashloan.view.PayPasswordDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * 获取合同接口(31)
 */
public class LoanContractActivity extends BaseCommActivity implements FilePicker.FilePickerSupport {

    /**
     * Any flag other than these two values, including the default 0 when the extra is missing,
     * sets no title and loads no document.
     */
    public static final int CONTRACT = 1;// 合同待签名
    public static final int CONTRACT_SIGNED = 2;// 合同已签名

    /**
     * The app's own files directory, which other apps can neither read nor write; set in onCreate.
     * Every agreement and contract PDF path is built directly inside this directory.
     */
    private String destDir;// 应用私有目录
    private LoanContractActivity ctx;
    /**
     * Read from the intent on first creation and from the saved bundle after recreation, so the
     * mode survives a configuration change.
     */
    private int flag;
    private TextView tv_notice;
    private Button bt1;
    private Button bt2;
    /**
     * Starts false and is only ever set to true by the scroll listener in createUI; nothing resets
     * it.
     */
    private boolean canNext = false;
    /**
     * Null until display opens a document; createUI passes it to the page adapter.
     */
    private MuPDFCore core;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loancontract);

        if (savedInstanceState == null) {
            flag = this.getIntent().getIntExtra("flag", 0);
        } else {
            // Restoring from the bundle takes precedence over the intent, matching the value
            // written in onSaveInstanceState.
            flag = savedInstanceState.getInt("flag");
            LogTool.print("onCreate():flag=" + flag);
        }

        ctx = this;
        // Must be set before initView, because both loaders build their file paths from destDir.
        destDir = getFilesDir().getAbsolutePath();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("flag", flag);
        LogTool.print("onSaveInstanceState():flag=" + flag);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * 界面初始化
     */
    private void initView() {

        ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        TextView tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_title.setTextColor(this.getResources().getColor(R.color.color_text_black));

        TextView tv_edit = (TextView) this.findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);

        tv_notice = (TextView) findViewById(R.id.tv_notice);

        bt1 = (Button) findViewById(R.id.bt1);
        bt1.setOnClickListener(this);
        bt1.setEnabled(true);
        bt2 = (Button) findViewById(R.id.bt2);
        bt2.setOnClickListener(this);

        if (flag == CONTRACT) {// 合同待签名
            tv_title.setText("借款协议");
            tv_notice.setVisibility(View.VISIBLE);
            bt1.setVisibility(View.VISIBLE);
            bt2.setVisibility(View.GONE);

            // Replaces the listener set on bt1 earlier, so in this mode a bt1 tap never reaches
            // onClick.
            bt1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // canNext becomes true only once the last page has been on screen, after
                    // scrolling or at once for a document that fits. Until then the password dialog
                    // is not shown.
                    if (canNext) {
                        PayPasswordDialog dialog = new PayPasswordDialog(ctx);
                        dialog.show();
                        dialog.setOnDialogCancel(new PayPasswordDialog.OnDialogCancel() {

                            @Override
                            public void onCancel() {
                                // Signing uses the same UIApplication.applyNo that named the
                                // agreement file being shown.
                                signature(UIApplication.applyNo);
                            }
                        });

                    } else {
                        CustomToastManager.showNDebug(ctx, "请滚动阅读到最后，再同意协议");
                    }
                }
            });

            // The agreement is requested after the button is wired, so the button exists even
            // while the document is still loading.
            loanAgreement(UIApplication.applyNo);

        } else if (flag == CONTRACT_SIGNED) {// 合同已签名
            tv_title.setText("借款协议");
            tv_notice.setVisibility(View.GONE);
            bt1.setVisibility(View.GONE);
            bt2.setVisibility(View.GONE);

            // A missing extra gives null, which string concatenation turns into the file name
            // null.pdf.
            String contractId = this.getIntent().getStringExtra("contractId");
            showLoanContract(contractId);
        }

    }

    /**
     * 获取合同(31)
     */
    public void showLoanContract(final String contractId) {

        // For contractId "C1" the file is C1.pdf in the app's files directory. If it already exists
        // it is shown as is and no request is made.
        final String absolutepath = destDir + "/" + contractId + ".pdf";
        final File f = new File(absolutepath);
        // A contractId that resolves outside the files directory, such as "../x", is refused
        // before any file is opened or any request is sent.
        if (!isInsideDestDir(f)) {
            CustomToastManager.showNDebug(ctx, "打开文档失败");
            return;
        }
        if (f.exists()) {
            display(f);
        } else {
            List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
            params.add(new OkHttpClientManager.Param("contractId", contractId));
            // The request is tagged with getCN, the name of this class.
            OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL031, new OkHttpClientManager.ResultCallback<LoanContractResp>() {

                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                    AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                }

                @Override
                public void onResponse(LoanContractResp resp) {
                    if (null == resp) {
                        AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    } else if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                        // A LOGOUT_TAG code triggers reLogin, and the server's message is still
                        // shown afterwards.
                        if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
                            reLogin();
                        }
                        AssistTool.ToastManager.showNDebug(ctx, resp.getResultMessage());
                    } else {
                        // 保存base64
                        String contractImage = resp.getContractImage();
                        // The Base64 text is decoded with commons-codec and written over the path
                        // f that was checked above.
                        byte[] b = Base64.decodeBase64(contractImage.getBytes());

                        File file = CommUtils.base64StringToPdf(f, b);
                        display(file);

                    }
                }

                @Override
                public void onFinish(ProgressDialog pro) {
                    pro.cancel();
                }

                @Override
                public ProgressDialog onStart() {
                    if (!ctx.isFinishing()) {
                        return new LoadingDialog(ctx);
                    } else {
                        return null;
                    }
                }
            }, params, this.getCN());
        }
    }

    /**
     * 获取借款协议接口
     *
     * @param applyno
     */
    private void loanAgreement(final String applyno) {
        // The file is named after the application number: for applyNo A9 it is A9.pdf directly in
        // destDir.
        final String absolutepath = destDir + "/" + applyno + ".pdf";
        final File f = new File(absolutepath);
        // Same containment check as in showLoanContract, so an application number containing ..
        // cannot name a file elsewhere.
        if (!isInsideDestDir(f)) {
            CustomToastManager.showNDebug(ctx, "打开文档失败");
            return;
        }

        if (f.exists()) {
            display(f);
        } else {
            List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
            params.add(new OkHttpClientManager.Param("applyNo", applyno));
            OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL031_1, new OkHttpClientManager.ResultCallback<LoanAgreementResp>() {

                @Override
                public void onError(Request request, Exception e) {
                    e.printStackTrace();
                    AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                }

                @Override
                public void onResponse(LoanAgreementResp resp) {
                    if (null == resp) {
                        AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                    } else if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                        if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
                            reLogin();
                        }
                        AssistTool.ToastManager.showNDebug(ctx, resp.getResultMessage());
                    } else {
                        // 保存base64
                        String agreement = resp.getAgreement();
                        byte[] b = Base64.decodeBase64(agreement.getBytes());

                        File file = CommUtils.base64StringToPdf(f, b);
                        display(file);

                    }
                }

                @Override
                public void onFinish(ProgressDialog pro) {
                    pro.cancel();
                }

                @Override
                public ProgressDialog onStart() {
                    if (!ctx.isFinishing()) {
                        return new LoadingDialog(ctx);
                    } else {
                        return null;
                    }
                }
            }, params, this.getCN());
        }
    }

    /**
     * 签约接口(26)
     *
     * @param applyno 申请单号
     */
    private void signature(String applyno) {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("applyNo", applyno));// 申请单号
        // Only the result code of the response is examined; no other field of the response is
        // read.
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL026, new OkHttpClientManager.ResultCallback<BankListResp>() {

            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
            }

            @Override
            public void onResponse(BankListResp resp) {
                if (null == resp) {
                    AssistTool.ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
                } else if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
                        reLogin();
                    }
                    CustomToastManager.showNDebug(ctx, resp.getResultMessage());
                } else {
                    // A successful signature closes this screen with the slide animation.
                    ActivityJumpManager.finish(ctx, R.anim.right_in, R.anim.right_out);
                }
            }

            @Override
            public void onFinish(ProgressDialog pro) {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart() {
                if (!ctx.isFinishing()) {
                    return new LoadingDialog(ctx);
                } else {
                    return null;
                }
            }
        }, params, this.getCN());
    }

    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before they
     * are compared. Appending the separator keeps a sibling such as "files2/a.pdf" from
     * matching "files", and the directory itself does not count as inside. Any IOException
     * counts as outside.
     */
    private boolean isInsideDestDir(File f) {
        try {
            String base = new File(destDir).getCanonicalPath();
            String path = f.getCanonicalPath();
            // With base /d/files, the path /d/files/C1.pdf starts with /d/files/ and is accepted,
            // while /d/x.pdf is rejected.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void display(File f) {
        String path = f.getAbsolutePath();
        try {
            // If this constructor throws, core keeps its previous value, which is null unless an
            // earlier document opened successfully.
            core = new MuPDFCore(ctx, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A password-protected document is left undisplayed, with no message shown.
        if (core != null && core.needsPassword()) {

        } else {
            if (core == null) {
                CustomToastManager.showNDebug(ctx, "打开文档失败");
            } else {
                createUI();
            }
        }
    }

    public void createUI() {

        ListView pdflistView = (ListView) findViewById(R.id.pdflistView);
        // A cache colour hint of 0 makes the list's scroll cache transparent.
        pdflistView.setCacheColorHint(0);
        pdflistView.setSelector(new ColorDrawable(getResources().getColor(R.color.color_background)));
        // The adapter draws the pages of core as the list's rows.
        MuPDFPageAdapter pdfPageAdapter = new MuPDFPageAdapter(this, this, core);
        pdflistView.setAdapter(pdfPageAdapter);
        pdflistView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked once scrolling stops. With 5 pages, a last visible position of 4 equals
                // 5 - 1 and enables agreement.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 滚动到底部后才允许同意协议
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        canNext = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 文档一屏即可显示完时无法滚动，最后一页已显示也允许同意协议
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    canNext = true;
                }
            }
        });
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        // The back arrow and bt2 both close the screen; in CONTRACT mode bt1 has its own listener
        // and never arrives here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.bt2:
                ActivityJumpManager.finish(ctx);
                break;
        }

    }

    @Override
    public String getCN() {
        // Used as the tag of every request this activity posts.
        return this.getClass().getName();
    }

    /**
     * Required by FilePicker.FilePickerSupport and passed to the adapter through this; no file
     * picking is done here.
     */
    @Override
    public void performPickFor(FilePicker picker) {

    }

}
