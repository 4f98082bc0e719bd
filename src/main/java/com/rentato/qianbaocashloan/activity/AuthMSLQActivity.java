package com.rentato.qianbaocashloan.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.adapter.ScorePromoteListAdapter;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.AuthItemListInfo;
import com.rentato.qianbaocashloan.permission.Permission;
import com.rentato.qianbaocashloan.permission.PermissionListener;
import com.rentato.qianbaocashloan.permission.PermissionOptions;
import com.rentato.qianbaocashloan.response.AuthItemGroupsResp;
import com.rentato.qianbaocashloan.response.AuthItemListResp;
import com.rentato.qianbaocashloan.response.ZmxyAuthUrlResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.JsonUtil;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 认证中心Activity
 */
public class AuthMSLQActivity extends BaseCommActivity {
    /** 实名认证、运营商/京东认证成功的返回码 */
    public final static int RESULT_AUTH = 101;
    /** 认证页面请求码 */
    public final static int REQUEST_AUTH = 1;
    /** 芝麻信用授权页面请求码 */
    public final static int REQUEST_ZMXY = 2;

    private AuthMSLQActivity ctx;
    private ExpandableListView listview;
    private ScorePromoteListAdapter adapter;
    private TextView tv_score_id_auth;
    private ImageView iv_score_icon_more, iv_mslq_agree;
    private Button bt_mslq_auth;
    private boolean agree = true;// 同意信用认证协议

    // 认证后刷新：实名状态和认证项
    private Runnable reload = new Runnable() {
        @Override
        public void run() {
            showIdAuth(tv_score_id_auth, iv_score_icon_more);
            getAuthItems();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.act_score_mslq_auth);
        initView();
        getAuthItems();
    }

    private void initView() {
        // 返回按钮
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        // 头部标题
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("认证中心");
        // 隐藏右上角编辑按钮
        TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_edit.setVisibility(View.GONE);

        listview = (ExpandableListView) findViewById(R.id.listview);
        listview.setGroupIndicator(null);

        // 头部：实名认证
        View headerView = View.inflate(ctx, R.layout.act_score_mslq_header, null);
        LinearLayout lly_score_id_auth = (LinearLayout) headerView.findViewById(R.id.lly_score_id_auth);
        lly_score_id_auth.setOnClickListener(this);
        tv_score_id_auth = (TextView) headerView.findViewById(R.id.tv_score_id_auth);
        iv_score_icon_more = (ImageView) headerView.findViewById(R.id.iv_score_icon_more);
        showIdAuth(tv_score_id_auth, iv_score_icon_more);
        listview.addHeaderView(headerView);

        // 底部：协议和提交
        View footerView = View.inflate(ctx, R.layout.act_score_mslq_footer, null);
        LinearLayout lly_mslq_agree = (LinearLayout) footerView.findViewById(R.id.lly_mslq_agree);
        lly_mslq_agree.setOnClickListener(this);
        iv_mslq_agree = (ImageView) footerView.findViewById(R.id.iv_mslq_agree);
        TextView tv_mslq_agree = (TextView) footerView.findViewById(R.id.tv_mslq_agree);
        tv_mslq_agree.setOnClickListener(this);
        bt_mslq_auth = (Button) footerView.findViewById(R.id.bt_mslq_auth);
        bt_mslq_auth.setOnClickListener(this);
        showAgree();
        listview.addFooterView(footerView);

        adapter = new ScorePromoteListAdapter(ctx, new ArrayList<AuthItemListResp>());
        listview.setAdapter(adapter);
        initAuthList(ctx, listview, adapter, reload);
    }

    private void showAgree() {
        iv_mslq_agree.setImageResource(agree ? R.drawable.login_radio_yes : R.drawable.login_radio_no);
        bt_mslq_auth.setEnabled(agree);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                ActivityJumpManager.finish(ctx);
                break;
            case R.id.lly_score_id_auth:// 实名认证
                ActivityJumpManager.gotoActivityForResult(ctx, AuthIdActivity.class, false, null, R.anim.right_in,
                        R.anim.right_out, REQUEST_AUTH);
                break;
            case R.id.lly_mslq_agree:
                agree = !agree;
                showAgree();
                break;
            case R.id.tv_mslq_agree:// 信用认证协议
                Bundle b = new Bundle();
                b.putString("title", "信用认证协议");
                b.putString("url", HttpUrl.getInstance().CREDIT_AGREEMENT);
                ActivityJumpManager.gotoActivity(ctx, OtherWebActivity.class, false, b, R.anim.right_in, R.anim.right_out);
                break;
            case R.id.bt_mslq_auth:// 立即提交
                submitData();
                break;

            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onAuthResult(ctx, requestCode, resultCode, reload);
    }

    // 认证中心 -> 获取认证项
    private void getAuthItems() {
        getAuthGroups(ctx, HttpUrl.getInstance().URL011, listview, adapter);
    }

    // 认证中心 -> 立即提交
    private void submitData() {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("applyNo", UIApplication.applyNo));
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL011_1, new OkHttpClientManager.ResultCallback<BaseResponse>() {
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
                    ActivityJumpManager.gotoActivity(ctx, LoanResultActivity.class, true, R.anim.right_in, R.anim.right_out);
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

    /**
     * 实名认证行：已有姓名显示已认证
     */
    static void showIdAuth(TextView tv_score_id_auth, ImageView iv_score_icon_more) {
        if (!TextUtils.isEmpty(UIApplication.userInfo.getPersonName())) {
            tv_score_id_auth.setText("已认证");
            tv_score_id_auth.setTextColor(tv_score_id_auth.getResources().getColor(R.color.color_text_green));
            iv_score_icon_more.setVisibility(View.GONE);
        } else {
            tv_score_id_auth.setText("去认证");
            tv_score_id_auth.setTextColor(tv_score_id_auth.getResources().getColor(R.color.color_text_blue));
            iv_score_icon_more.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 认证项列表：分组始终展开，点击认证项进入对应认证
     */
    static void initAuthList(final BaseCommActivity act, ExpandableListView listview,
                             final ScorePromoteListAdapter adapter, final Runnable reload) {
        listview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                onAuthItemClick(act, (AuthItemListInfo) adapter.getChild(groupPosition, childPosition), reload);
                return true;
            }
        });
    }

    /**
     * 获取认证项分组（URL011 认证中心，URL012 钱包分提升），全部展开
     */
    static void getAuthGroups(final BaseCommActivity act, String url, final ExpandableListView listview,
                              final ScorePromoteListAdapter adapter) {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<AuthItemGroupsResp>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(act, "请求超时，请稍后再试");
            }

            @Override
            public void onResponse(AuthItemGroupsResp resp) {
                if (null == resp) {
                    AssistTool.ToastManager.showNDebug(act, "请求超时，请稍后再试");
                    return;
                }
                if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) // 重新登录
                    {
                        act.reLogin();
                    }
                    CustomToastManager.showNDebug(act, resp.getResultMessage());
                } else {
                    adapter.refresh(resp.getAuthGroupList());
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        listview.expandGroup(i);
                    }
                }
            }

            @Override
            public void onFinish(ProgressDialog pro) {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart() {
                return act.isFinishing() ? null : new LoadingDialog(act);
            }
        }, params, act.getCN());
    }

    /**
     * 认证项点击：01运营商 11京东 21芝麻信用 31通讯录，已认证的不处理
     */
    static void onAuthItemClick(BaseCommActivity act, AuthItemListInfo info, Runnable reload) {
        if (TextUtils.equals(info.getAuthStatus(), "02")) {
            return;
        }
        String authType = info.getAuthType();
        if (TextUtils.equals(authType, "01") || TextUtils.equals(authType, "11")) {
            Bundle b = new Bundle();
            b.putString("authType", authType);
            ActivityJumpManager.gotoActivityForResult(act, AuthJDActivity.class, false, b, R.anim.right_in,
                    R.anim.right_out, REQUEST_AUTH);
        } else if (TextUtils.equals(authType, "21")) {
            getZmxyAuthUrl(act);
        } else if (TextUtils.equals(authType, "31")) {
            authPhoneContact(act, reload);
        }
    }

    /**
     * 认证页面返回：芝麻信用授权页关闭后取授权结果，其他认证成功后刷新
     */
    static void onAuthResult(BaseCommActivity act, int requestCode, int resultCode, Runnable reload) {
        if (requestCode == REQUEST_ZMXY) {
            zmxyCallBack(act, reload);
        } else if (resultCode == RESULT_AUTH) {
            reload.run();
        }
    }

    // 芝麻信用认证 -> 获取授权页面地址
    private static void getZmxyAuthUrl(final BaseCommActivity act) {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL011_3, new OkHttpClientManager.ResultCallback<ZmxyAuthUrlResp>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(act, "请求超时，请稍后再试");
            }

            @Override
            public void onResponse(ZmxyAuthUrlResp resp) {
                if (null == resp) {
                    AssistTool.ToastManager.showNDebug(act, "请求超时，请稍后再试");
                    return;
                }
                if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) // 重新登录
                    {
                        act.reLogin();
                    }
                    CustomToastManager.showNDebug(act, resp.getResultMessage());
                } else {
                    Bundle b = new Bundle();
                    b.putString("title", "芝麻信用认证");
                    b.putString("url", resp.getUrl());
                    ActivityJumpManager.gotoActivityForResult(act, OtherWebActivity.class, false, b, R.anim.right_in,
                            R.anim.right_out, REQUEST_ZMXY);
                }
            }

            @Override
            public void onFinish(ProgressDialog pro) {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart() {
                return act.isFinishing() ? null : new LoadingDialog(act);
            }
        }, params, act.getCN());
    }

    // 芝麻信用认证 -> 获取授权结果
    private static void zmxyCallBack(final BaseCommActivity act, final Runnable reload) {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
        postAndReload(act, HttpUrl.getInstance().URL011_4, params, reload);
    }

    // 通讯录认证 -> 申请读取通讯录权限后同步联系人
    private static void authPhoneContact(final BaseCommActivity act, final Runnable reload) {
        PermissionOptions opt = new PermissionOptions.Builder().setPermissions(Manifest.permission.READ_CONTACTS)
                .setSpecial(false).setRationalMessage(null)
                .setDeniedMessage("您已拒绝通讯录权限申请，此功能将不能正常使用，您可以去设置页面重新授权。").build();
        Permission.getInstance(act).request(opt, new PermissionListener() {
            @Override
            public void onGranted() {
                LogTool.i("Permission", "允许读取通讯录");
                List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
                params.add(new OkHttpClientManager.Param("contacts", JsonUtil.toJson(readContacts(act))));
                params.add(new OkHttpClientManager.Param("sourceOrganizationNo", UIApplication.sourceOrganizationNo));
                postAndReload(act, HttpUrl.getInstance().URL011_5, params, reload);
            }

            @Override
            public void onDenied(List<String> deniedList) {
                LogTool.i("Permission", "拒绝读取通讯录");
            }
        });
    }

    /**
     * 读取手机通讯录：每个号码一条 {"name", "mobile"}
     */
    public static List<Map<String, String>> readContacts(Context context) {
        List<Map<String, String>> contacts = new ArrayList<Map<String, String>>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Map<String, String> contact = new LinkedHashMap<String, String>();
                contact.put("name", cursor.getString(0));
                contact.put("mobile", cursor.getString(1));
                contacts.add(contact);
            }
            cursor.close();
        }
        return contacts;
    }

    // 提交认证结果，成功后刷新
    private static void postAndReload(final BaseCommActivity act, String url, List<OkHttpClientManager.Param> params,
                                      final Runnable reload) {
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                e.printStackTrace();
                AssistTool.ToastManager.showNDebug(act, "请求超时，请稍后再试");
            }

            @Override
            public void onResponse(BaseResponse resp) {
                if (null == resp) {
                    AssistTool.ToastManager.showNDebug(act, "请求超时，请稍后再试");
                    return;
                }
                if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
                    if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) // 重新登录
                    {
                        act.reLogin();
                    }
                    CustomToastManager.showNDebug(act, resp.getResultMessage());
                } else {
                    reload.run();
                }
            }

            @Override
            public void onFinish(ProgressDialog pro) {
                pro.cancel();
            }

            @Override
            public ProgressDialog onStart() {
                return act.isFinishing() ? null : new LoadingDialog(act);
            }
        }, params, act.getCN());
    }

    @Override
    public String getCN() {
        return this.getClass().getName();
    }
}
