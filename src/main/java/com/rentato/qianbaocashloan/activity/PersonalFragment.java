/*
 * Renders the personal-center tab: a pull-to-refresh scroll view holds a menu, and a header frame
 * switches between a logged-in and a not-logged-in child fragment. The shared flag
 * UIApplication.isLogin decides every branch. resetView is the hub: when logged in it posts to
 * URL033 and, on success, setUserInfo bundles the name, mobile and score into a new
 * PersonalLoginFragment; otherwise it hides the logout button and shows PersonalNoLoginFragment.
 * Screens opened for result use REFRESH, so returning from them reruns resetView. Logout posts to
 * URL032 and, on success, clears the global user state, cookies and the stored login flag.
 */
package com.rentato.qianbaocashloan.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BasePullFreshFragment;
import com.rentato.qianbaocashloan.base.CommInfo;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.SPComm;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.UserInfo;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.assist.StringTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the refresh and click callbacks through BasePullFreshFragment, which registers this
 * class as listener for the pull view and every menu row.
 */
public class PersonalFragment extends BasePullFreshFragment {
    private static final int NOLOGIN = 1;// 未登录
    private static final int LOGIN = 2;// 已登录
    /**
     * Request code for every screen started for result here; onActivityResult reloads the page
     * only when this code comes back.
     */
    private static final int REFRESH = 999;
    @SuppressWarnings("unused")
    private View view;
    @SuppressWarnings("unused")
    private PersonalLoginFragment personalLoginFragment;
    @SuppressWarnings("unused")
    private PersonalNoLoginFragment personalNoLoginFragment;
    private TextView tv_about;
    private Button bt_logout;

    /**
     * Inflates the outer layout (title bar, logout button, pull view) first and then the inner
     * menu layout. initView needs both, because it looks up views in parentView as well as in
     * view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        parentView = inflater.inflate(R.layout.fragment_personal_main,
                container, false);
        pull_scrollview = (PullToRefreshScrollView) parentView
                .findViewById(R.id.pull_scrollview);
        pull_scrollview.setOnRefreshListener(this);
        ScrollView scrollview = pull_scrollview.getRefreshableView();
        scrollview.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // A ScrollView may host only one direct child, so existing children are removed before the
        // menu layout is added.
        scrollview.removeAllViews();
        view = LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_personal, container, false);
        scrollview.addView(view);
        initView();
        return parentView;
    }

    /**
     * Wires every menu row to onClick, sets the fixed title texts and shows the app version, then
     * fills the header state.
     */
    private void initView() {
        TextView tv_repay = (TextView) parentView.findViewById(R.id.tv_repay);
        tv_repay.setOnClickListener(this);
        tv_repay.setVisibility(View.VISIBLE);
        tv_repay.setText("还款");

        TextView tv_title = (TextView) parentView.findViewById(R.id.tv_title);
        tv_title.setTextColor(getResources().getColor(R.color.color_text_black));
        tv_title.setText("个人中心");
        bt_logout = (Button) parentView.findViewById(R.id.bt_logout);
        bt_logout.setOnClickListener(this);

        LinearLayout ll_bill = (LinearLayout) view.findViewById(R.id.ll_bill);
        ll_bill.setOnClickListener(this);

        LinearLayout ll_bankcard = (LinearLayout) view
                .findViewById(R.id.ll_bankcard);
        ll_bankcard.setOnClickListener(this);

        LinearLayout ll_forgetpaypsw = (LinearLayout) view
                .findViewById(R.id.ll_forgetpaypsw);
        ll_forgetpaypsw.setOnClickListener(this);

        LinearLayout ll_message = (LinearLayout) view
                .findViewById(R.id.ll_message);
        ll_message.setOnClickListener(this);

        LinearLayout ll_qa = (LinearLayout) view.findViewById(R.id.ll_qa);
        ll_qa.setOnClickListener(this);

        LinearLayout ll_about = (LinearLayout) view.findViewById(R.id.ll_about);
        ll_about.setOnClickListener(this);
        tv_about = (TextView) view.findViewById(R.id.tv_about);
        tv_about.setText("V" + CommInfo.getInstance().getVERSION());

        // An empty placeholder fragment occupies the info frame until resetView commits the real
        // state fragment. commitAllowingStateLoss does not throw if the host state has already
        // been saved.
        Fragment newFra = new Fragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.frame_personal_info, newFra);
        ft.commitAllowingStateLoss();
        // When logged in, the header stays the placeholder until the URL033 response arrives,
        // because getUserInfo is asynchronous.
        resetView();
    }

    /**
     * 加载fragment
     */
    @SuppressLint("NewApi")
    private void showStateFragment(int index, Bundle b) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        switch (index) {
            case NOLOGIN:// 未登录
                personalNoLoginFragment = new PersonalNoLoginFragment();
                ft.replace(R.id.frame_personal_info, personalNoLoginFragment);
                break;
            case LOGIN:// 已登录
                personalLoginFragment = new PersonalLoginFragment();
                // The bundle is set before the transaction because PersonalLoginFragment reads it
                // in its own onCreateView, which runs after the commit.
                personalLoginFragment.setBundle(b);
                ft.replace(R.id.frame_personal_info, personalLoginFragment);
                break;
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Delegates to the base class; the returned value tags the logout request, while getUserInfo
     * tags its request with getClass().getName() instead.
     */
    @Override
    public String getCN() {
        return super.getCN();
    }

    @Override
    public void LogoutCallback(boolean islogin) {
        resetView();
        super.LogoutCallback(islogin);
    }

    @Override
    public void onClick(View v) {
        Bundle b;
        switch (v.getId()) {
            case R.id.ll_bill:
                if (UIApplication.isLogin) {
                    // Started without a request code, so coming back from the bill screen does not
                    // refresh this page.
                    ActivityJumpManager
                            .gotoActivity(getActivity(), BillActivity.class,
                                    null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    ActivityJumpManager.gotoActivityFromFragmentForResult(this,
                            LoginActivity.class, false, null, R.anim.right_in,
                            R.anim.right_out, REFRESH);
                }

                break;
            case R.id.ll_bankcard:
                if (UIApplication.isLogin) {
                    ActivityJumpManager.gotoActivityFromFragmentForResult(this,
                            BankCardActivity.class, false, null, R.anim.right_in,
                            R.anim.right_out, REFRESH);
                } else {
                    ActivityJumpManager.gotoActivityFromFragmentForResult(this,
                            LoginActivity.class, false, null, R.anim.right_in,
                            R.anim.right_out, REFRESH);
                }

                break;
            case R.id.ll_forgetpaypsw:
                if (UIApplication.isLogin) {

                    // An account total of exactly "0" sends the user to bind a card instead.
                    // TextUtils.equals is null-safe, so a null total takes the else branch to
                    // ForgetTradePWDActivity.
                    if (TextUtils.equals(UIApplication.userInfo.getAccountTotal(), "0")) {
                        ActivityJumpManager.gotoActivityFromFragmentForResult(this,
                                BoundBankCardActivity.class, false, null, R.anim.right_in,
                                R.anim.right_out, REFRESH);
                        CustomToastManager.showNDebug(getActivity(),"请先绑定银行卡");
                        // Returns before super.onClick, so the base handler does not see this
                        // click.
                        return;
                    } else {
                        ActivityJumpManager.gotoActivityFromFragmentForResult(this,
                                ForgetTradePWDActivity.class, false, null, R.anim.right_in,
                                R.anim.right_out, REFRESH);
                    }

                } else {
                    ActivityJumpManager.gotoActivityFromFragmentForResult(this,
                            LoginActivity.class, false, null, R.anim.right_in,
                            R.anim.right_out, REFRESH);
                }

                break;
            case R.id.ll_message:
                // The message, Q&A and About entries open without any login check.
                ActivityJumpManager.gotoActivity(getActivity(),
                        MessageActvity.class, false, null, R.anim.right_in,
                        R.anim.right_out);
                break;
            case R.id.ll_qa:
                // Passes the page title and the URL from HttpUrl to the generic web screen; the
                // About entry below does the same with its own URL.
                b = new Bundle();
                b.putString("title", "常见问题");
                b.putString("url", HttpUrl.getInstance().PROBLEMS);
                ActivityJumpManager.gotoActivity(getActivity(),
                        OtherWebActivity.class, false, b, R.anim.right_in,
                        R.anim.right_out);
                break;
            case R.id.ll_about:
                b = new Bundle();
                b.putString("title", "关于钱包贷");
                b.putString("url", HttpUrl.getInstance().ABOUT);
                ActivityJumpManager.gotoActivity(getActivity(),
                        OtherWebActivity.class, false, b, R.anim.right_in,
                        R.anim.right_out);
                break;
            case R.id.bt_logout:
                exit();
                break;
            case R.id.tv_repay:
                if (UIApplication.isLogin) {
                    ActivityJumpManager.gotoActivity(getActivity(),
                            BillDetailsActivity.class, null,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    ActivityJumpManager.gotoActivityFromFragmentForResult(this,
                            LoginActivity.class, false, null, R.anim.right_in,
                            R.anim.right_out, REFRESH);
                }
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        refreshView.onRefreshComplete();
        resetView();
        super.onPullDownToRefresh(refreshView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REFRESH) {
            resetView();
        }
    }

    /**
     * 刷新此页面
     */
    public void resetView() {
        if (UIApplication.isLogin) {
            getUserInfo();
        } else {
            // The logout button becomes visible again only in setUserInfo, after a successful
            // user-info response.
            bt_logout.setVisibility(View.GONE);
            showStateFragment(NOLOGIN, null);
        }
    }

    /**
     * An inner (non-static) class, so it can start the login screen for result on the outer
     * fragment. The result therefore reaches PersonalFragment.onActivityResult with REFRESH.
     */
    class PersonalNoLoginFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v_nologin = inflater.inflate(
                    R.layout.fragment_personal_nologin, null);
            TextView tv_login = (TextView) v_nologin
                    .findViewById(R.id.tv_login);
            tv_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityJumpManager.gotoActivityFromFragmentForResult(
                            PersonalFragment.this, LoginActivity.class, false,
                            null, R.anim.right_in, R.anim.right_out, REFRESH);
                }
            });
            return v_nologin;
        }
    }

    /**
     * Shows the logged-in header from the bundle its creator sets. Tapping the score row opens
     * ScoreActivity without a request code.
     */
    class PersonalLoginFragment extends Fragment {
        private TextView tv_name;
        private TextView tv_mobile;
        private TextView tv_fen;
        private Bundle bundle;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v_login = inflater.inflate(R.layout.fragment_personal_login,
                    null);
            tv_name = (TextView) v_login.findViewById(R.id.tv_name);
            tv_mobile = (TextView) v_login.findViewById(R.id.tv_mobile);
            tv_fen = (TextView) v_login.findViewById(R.id.tv_fen);
            // Must come after the three findViewById calls, because resetValue writes straight
            // into tv_name, tv_mobile and tv_fen.
            resetValue(getBundle());
            LinearLayout lly_fen = (LinearLayout) v_login
                    .findViewById(R.id.lly_fen);
            lly_fen.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityJumpManager.gotoActivity(getActivity(),
                            ScoreActivity.class, false, R.anim.right_in,
                            R.anim.right_out);
                }
            });
            return v_login;
        }

        /**
         * A null bundle leaves the texts as the layout defines them. The name goes through
         * StringTool.coverString with 0 and 1 before display, while mobile and score are shown as
         * received.
         */
        public void resetValue(Bundle b) {
            if (b != null) {
                String personName = b.getString("personName");
                String mobile = b.getString("mobile");
                String score = b.getString("score");
                tv_name.setText(StringTool.coverString(personName, 0, 1));
                tv_mobile.setText(mobile);
                tv_fen.setText(score);
            }
        }

        public Bundle getBundle() {
            return bundle;
        }

        public void setBundle(Bundle bundle) {
            this.bundle = bundle;
        }
    }

    @SuppressWarnings("rawtypes")
    private void exit() {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL032,
                new OkHttpClientManager.ResultCallback<BaseResponse>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        AssistTool.ToastManager.showNDebug(getActivity(),
                                "请求超时，请稍后再试");
                    }

                    @Override
                    public void onResponse(BaseResponse resp) {
                        // A null parsed response gets the same timeout toast as a transport error,
                        // and nothing else changes.
                        if (resp == null) {
                            AssistTool.ToastManager.showNDebug(getActivity(),
                                    "请求超时，请稍后再试");
                            return;
                        }
                        // "00000000" is the only result code that reaches the success branch.
                        if (!TextUtils.equals(resp.getResultCode(),
                                "00000000")) {
                            if (resp.getResultCode().equals(
                                    UIApplication.LOGOUT_TAG)) {// 退出
                                reLogin(PersonalFragment.this);
                            } else if (TextUtils.equals(resp.getResultCode(),
                                    "90000001")) {
                                UIApplication.isLogin = false;
                                UIApplication.userInfo = null;
                                UIApplication.isLocateSuccess = false;

                                removeCookie();
                                AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(
                                        getActivity(),
                                        SPComm.LOGIN);
                                pm.savePreferenceBoolean(
                                        SPComm.LOGIN_INFO_ISLOGIN,
                                        UIApplication.isLogin);// 是否登录
                                bt_logout.setVisibility(View.GONE);
                                showStateFragment(NOLOGIN, null);
                            }
                            // Shown for every non-success code, including the two handled just
                            // above.
                            CustomToastManager.showNDebug(getActivity(),
                                    resp.getResultMessage());
                        } else {// 退出成功
                            // isLogin is set to false before it is written to preferences, so the
                            // stored flag records the logged-out state for the next launch.
                            AssistTool.ToastManager.show(getActivity(), "安全退出");
                            UIApplication.isLogin = false;
                            UIApplication.userInfo = null;
                            UIApplication.isLocateSuccess = false;
                            removeCookie();
                            AssistTool.PreferenceManager pm = new AssistTool.PreferenceManager(
                                    getActivity(), SPComm.LOGIN);
                            pm.savePreferenceBoolean(
                                    SPComm.LOGIN_INFO_ISLOGIN,
                                    UIApplication.isLogin);// 是否登录
                            bt_logout.setVisibility(View.GONE);
                            showStateFragment(NOLOGIN, null);
                        }
                    }

                    @Override
                    public void onFinish(ProgressDialog pro) {
                        pro.cancel();
                    }

                    @Override
                    public ProgressDialog onStart() {
                        // A loading dialog is created only while the host activity is not
                        // finishing; otherwise the callback gets null.
                        return !getActivity().isFinishing() ? new LoadingDialog(
                                getActivity()) : null;
                    }
                }, params, getCN());
    }

    @SuppressWarnings("rawtypes")
    private void getUserInfo() {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        params.add(new OkHttpClientManager.Param("moduleFlag", "1"));
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL033,
                new OkHttpClientManager.ResultCallback<UserInfo>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        e.printStackTrace();
                        AssistTool.ToastManager.showNDebug(getActivity(),
                                "请求超时，请稍后再试");
                    }

                    @Override
                    public void onResponse(UserInfo resp) {
                        if (resp == null) {
                            AssistTool.ToastManager.showNDebug(getActivity(),
                                    "请求超时，请稍后再试");
                            return;
                        }
                        if (!TextUtils.equals(resp.getResultCode(),
                                "00000000")) {
                            if (resp.getResultCode().equals(
                                    UIApplication.LOGOUT_TAG)) {// 退出
                                reLogin(PersonalFragment.this);
                            }
                            CustomToastManager.showNDebug(getActivity(),
                                    resp.getResultMessage());
                        } else {
                            // Stored globally first, because setUserInfo reads its fields back
                            // from UIApplication.userInfo rather than from resp.
                            UIApplication.userInfo = resp;
                            setUserInfo();
                        }
                    }

                    @Override
                    public void onFinish(ProgressDialog pro) {
                        pro.cancel();
                    }

                    @Override
                    public ProgressDialog onStart() {
                        return !getActivity().isFinishing() ? new LoadingDialog(
                                getActivity()) : null;
                    }
                }, params, getClass().getName());
    }

    /**
     * Copies name, mobile and score into the bundle keys that PersonalLoginFragment.resetValue
     * reads, and shows the logout button at the same time.
     */
    private void setUserInfo() {
        bt_logout.setVisibility(View.VISIBLE);
        Bundle b = new Bundle();
        b.putString("personName", UIApplication.userInfo.getPersonName());
        b.putString("mobile", UIApplication.userInfo.getMobile());
        b.putString("score", UIApplication.userInfo.getScore());
        showStateFragment(LOGIN, b);
    }
}
