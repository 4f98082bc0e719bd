/*
 * Drives the loan home screen inside a pull-to-refresh scroll view: a banner gallery, a notice
 * line that rotates through the user's messages, and a panel area whose child fragment follows the
 * loan process status from the server. resetView runs from initView and on each pull-down, and
 * starts asynchronous posts for the process status (only when logged in), the messages and the
 * banner. Their callbacks fill the views. The status result goes through getIndexInfo to
 * showStateFragment, which replaces the content of frame_loan_state with one of the inner panel
 * fragments. Login state, user info and the application number are UIApplication statics; amount
 * limits and step are LoanCalculator statics that two panels write from server parameters cached
 * in CommInfo. onResume queries the status again, onPause stops the gallery timer and onStop stops
 * the message rotation.
 */
package com.rentato.qianbaocashloan.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BasePullFreshFragment;
import com.rentato.qianbaocashloan.base.CommInfo;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.LoanCalculator;
import com.rentato.qianbaocashloan.base.MsgInfoDic;
import com.rentato.qianbaocashloan.base.ProcessStatus;
import com.rentato.qianbaocashloan.base.SystemStatusManager;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.AdContentInfo;
import com.rentato.qianbaocashloan.domain.AdInfo;
import com.rentato.qianbaocashloan.domain.BillInfo;
import com.rentato.qianbaocashloan.domain.LoanApplyInfo;
import com.rentato.qianbaocashloan.domain.LoanInfoDic;
import com.rentato.qianbaocashloan.domain.LoanParameterInfoDic;
import com.rentato.qianbaocashloan.domain.MsgInfo;
import com.rentato.qianbaocashloan.permission.Permission;
import com.rentato.qianbaocashloan.permission.PermissionListener;
import com.rentato.qianbaocashloan.permission.PermissionOptions;
import com.rentato.qianbaocashloan.response.AdInfoResp;
import com.rentato.qianbaocashloan.response.LoanInfoDicResp;
import com.rentato.qianbaocashloan.response.MsgResp;
import com.rentato.qianbaocashloan.response.ProcessControlResp;
import com.rentato.qianbaocashloan.tools.CommUtils;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.view.CommAlertDialog;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.rentato.qianbaocashloan.view.MyPagerGalleryView;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.util.ArrayList;
import java.util.List;

public class LoanFragment extends BasePullFreshFragment {

	/**
	 * Request code passed with the login jump from Loan_NoLoginFragment; onActivityResult here
	 * only forwards to the base class, so a login result does not by itself refresh the panel.
	 */
	private static final int REFRESH=1000;
	private View loan_view;

	private MyPagerGalleryView iv_gallery;
	private LinearLayout ll_dot;

	private Loan_NoLoginFragment loan_NoLoginFragment;
	private Loan_NoCheckFragment loan_NoCheckFragment;
	private Loan_CertificationingFragment loan_CertificationingFragment;
	private Loan_CheckingFragment loan_CheckingFragment;
	private Loan_CheckFailFragment loan_CheckFailFragment;
	private Loan_CheckSuccessFragment loan_CheckSuccessFragment;
	private Loan_LoaningFragment loan_LoaningFragment;
	private Loan_LoanFailFragment loan_LoanFailFragment;
	private Loan_LoanSuccessFragment loan_LoanSuccessFragment;
	private TextView tv_notice;
	private MsgInfo curMsgInfo;
	private int i=1;
	private int msgIndex=0;
	/**
	 * Cleared and then replaced wholesale by the response list in getUserMsgs, so it may hold a
	 * different list object after each successful message request.
	 */
	private List<MsgInfo> msgList=new ArrayList<>();
	/**
	 * Built with the no-argument constructor, so it posts to the looper of the thread that
	 * constructs the fragment; msgRunnable therefore runs there and touches tv_notice from it.
	 */
	private Handler msgHandler=new Handler();
	private Runnable msgRunnable = new Runnable() {
        @Override
        public void run() {
            // The index moves forward before it is read and wraps to 0 at the list size, or past
            // it when a refresh brought fewer messages. With three messages and msgIndex 0, the
            // notice shows items 1, 2, 0, 1 and so on. The runnable reposts itself every 5000 ms
            // until onStop or getUserMsgs removes it.
            msgIndex++;
            if (msgIndex >= msgList.size()) {
                msgIndex = 0;
            }
            curMsgInfo = msgList.get(msgIndex);
            tv_notice.setText(curMsgInfo.getTitle());
            msgHandler.postDelayed(this, 5000);
        }
    };
	/**
	 * Banner position sent as positionId by resetView through getPositionInfo.
	 */
	private static final String POSITIONID_1 = "20160930100001";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The returned view is ignored: this method returns parentView and adds to scrollview,
		// both inherited from the base class, so the base call has to run before either is used.
		super.onCreateView(inflater, container, savedInstanceState);
		setActionBarVisible(View.GONE);
		// 激活状态栏着色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SystemStatusManager tintManager = new SystemStatusManager(getActivity());
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(0);
		}
		// Inflated with attachToRoot false and then added to scrollview by hand, so the layout
		// sits inside the pull-to-refresh scroll view rather than in container.
		loan_view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_loan,container,false);
		scrollview.addView(loan_view);
		initView();
		// parentView, not loan_view, is returned, because loan_view is now a child of scrollview
		// inside the base layout.
		return parentView;
	}

	private void initView() {
		// The gallery and its dots are looked up on parentView, while the notice is looked up on
		// loan_view.
		iv_gallery = (MyPagerGalleryView) parentView.findViewById(R.id.iv_gallery);
		iv_gallery.setScaleType(ImageView.ScaleType.FIT_XY);// 缩放图片至banner大小
		ll_dot = (LinearLayout) parentView.findViewById(R.id.ll_dot);
		tv_notice= (TextView) loan_view.findViewById(R.id.tv_notice);
		tv_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// curMsgInfo is null until msgRunnable first runs and is set back to null by
				// getUserMsgs, so a tap before or during a message request does nothing.
				if(curMsgInfo!=null){
					// Content type "01" carries the text itself and opens MsgTextActivity; "02"
					// carries a URL and opens OtherWebActivity; any other type opens nothing but
					// still goes on to the read-state step below.
					if(TextUtils.equals(curMsgInfo.getContentType(), "01")){
						Bundle b=new Bundle();
						b.putString("title",curMsgInfo.getTitle());
						b.putString("content",curMsgInfo.getContent());
						b.putString("effectiveTime",curMsgInfo.getEffectiveTime());
						ActivityJumpManager.gotoActivity(getActivity(), MsgTextActivity.class, false,b, R.anim.right_in,R.anim.right_out);
					}else if(TextUtils.equals(curMsgInfo.getContentType(), "02")){
						Bundle b=new Bundle();
						b.putString("title",curMsgInfo.getTitle());
						b.putString("url",curMsgInfo.getContent());
						ActivityJumpManager.gotoActivity(getActivity(), OtherWebActivity.class, false,b, R.anim.right_in,R.anim.right_out);
					}
					String msgno=curMsgInfo.getMessageNo();
					String readstatus=curMsgInfo.getReadStatus();
					//读取状态的更新（已经登录）
					if(UIApplication.userInfo!=null&&!TextUtils.isEmpty(UIApplication.userInfo.getUserNo())&&!TextUtils.equals(readstatus,MsgInfoDic.Status.getInstance().READED)){
						setReadState(msgno);
					}
				}
			}
		});
		// This placeholder goes through getFragmentManager(), the host's manager, while every
		// later panel is placed in the same container by showStateFragment through
		// getChildFragmentManager().
		Fragment newFra=new Fragment();
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.add(R.id.frame_loan_state, newFra);
		ft.commitAllowingStateLoss();
		// Starts the first round of network requests as soon as the views are bound.
		resetView();
	}
	
	private void initViewPager(final List<AdContentInfo> advertsList) {
		// A null or empty list returns before anything is touched, so the gallery keeps whatever
		// it showed before.
		if(advertsList==null||advertsList.size()<=0)return;
		// The URL array keeps list order, so the curIndex the gallery reports in onItemClick
		// indexes advertsList directly.
		String[] imgurlList=new String[advertsList.size()];
		for (int i = 0; i < advertsList.size(); i++)
			imgurlList[i]=advertsList.get(i).getImageUrl();

		iv_gallery.start(getActivity(), imgurlList, null, 3000,
				ll_dot, R.drawable.icon_dot_checked,
				R.drawable.icon_dot_nocheck, null, null);
		iv_gallery.setMyOnItemClickListener(new MyPagerGalleryView.MyOnItemClickListener() {
			@Override
			public void onItemClick(int curIndex) {
				// linkType is compared with equals on the value itself, so each item needs a
				// non-null link type once its content is non-empty.
				String linkType=advertsList.get(curIndex).getLinkType();
				String title=advertsList.get(curIndex).getContentName();
				String content=advertsList.get(curIndex).getContent();
				// Only items with non-empty content react, and of the link types only "04" acts,
				// opening content as a URL titled with contentName; "01" to "03" and "05" do
				// nothing here.
				if(!TextUtils.isEmpty(content)){
					if(linkType.equals("01")||linkType.equals("02")||linkType.equals("03")){
					}else if(linkType.equals("04")){
						Bundle b=new Bundle();
						b.putString("title",title);
						b.putString("url",content);
						ActivityJumpManager.gotoActivity(getActivity(),OtherWebActivity.class, false,b, R.anim.right_in, R.anim.right_out);
						b.clear();
					}else if(linkType.equals("05")){
					
					}
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When logged out the no-login panel is shown at once with no server call; messages and the
	 * banner are requested in both cases.
	 */
	public void resetView(){
		if(UIApplication.isLogin){
			ProcessControl();
		}else{ 
			showStateFragment(1, null);
		}
		getUserMsgs();
		getPositionInfo(POSITIONID_1);
	}

	/** 获取首页各状态展示 处理结果
	 */
	private void getIndexInfo(ProcessControlResp resp) {
		String processStatus = resp.getStatus();
		int index = -1;
		if (TextUtils.equals(processStatus, ProcessStatus.LOAN_NO)) {// 未发起
			index = 2;
		} else if (TextUtils.equals(processStatus, ProcessStatus.LOAN_CLEAR)) {
			index = 2;
		}
		else if (TextUtils.equals(processStatus, ProcessStatus.CERTIFICATIONING)) {
			index = 5;
		}
		else if (TextUtils.equals(processStatus, ProcessStatus.CHECK_FAIL)) {
			index = 5;
			// ProcessControl has just stored the applyNo from the response, so on CHECK_FAIL it is
			// overwritten with an empty string here.
			UIApplication.applyNo="";
		}
		else if (TextUtils.equals(processStatus, ProcessStatus.CHECK_ING)) {
			index = 4;
		} else if (TextUtils.equals(processStatus, ProcessStatus.CHECK_SUCCESS)) {
			index = 6;
		}
		else if (TextUtils.equals(processStatus, ProcessStatus.LOAN_FAIL)) {
			index = 8;
		}
		else if (TextUtils.equals(processStatus, ProcessStatus.LOAN_SUCCESS)) {// 放款成功/待还款
			index = 9;
		}
		else if (TextUtils.equals(processStatus, ProcessStatus.LOAN_ING)) {
			index = 7;
		}
		else if (TextUtils.equals(processStatus, "90")) {
			index = 2;
		}
		else if (TextUtils.equals(processStatus, "92")) {
			index = 2;
		}
		else if (TextUtils.equals(processStatus, "88")) {
			index = 3;
		}
		else if (TextUtils.equals(processStatus, "89")) {
			index = 3;
		}
		else if (TextUtils.equals(processStatus, "100")) {
			index = 3;
		}
		else {
			AssistTool.ToastManager.show(getActivity(), "未知状态processStatus");
		}
		showStateFragment(index, resp);
	}

	@SuppressLint("NewApi")
	private void showStateFragment(int index, ProcessControlResp resp) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		switch (index) {
			case 1: loan_NoLoginFragment=new Loan_NoLoginFragment();
					ft.replace(R.id.frame_loan_state, loan_NoLoginFragment);
					break;
			case 2: loan_NoCheckFragment=new Loan_NoCheckFragment();
					ft.replace(R.id.frame_loan_state, loan_NoCheckFragment);
					break;
			case 3: loan_CertificationingFragment=new Loan_CertificationingFragment();
					ft.replace(R.id.frame_loan_state, loan_CertificationingFragment);
					break;
			case 4: loan_CheckingFragment=new Loan_CheckingFragment();
					ft.replace(R.id.frame_loan_state, loan_CheckingFragment);
					break;
			case 5: loan_CheckFailFragment=new Loan_CheckFailFragment();
					ft.replace(R.id.frame_loan_state, loan_CheckFailFragment);
					break;
			case 6: Bundle b=new Bundle();
					b.putString("authAmount", resp.getLoanApply().getAuthAmount());
					loan_CheckSuccessFragment=new Loan_CheckSuccessFragment();
					loan_CheckSuccessFragment.setArguments(b);
					ft.replace(R.id.frame_loan_state, loan_CheckSuccessFragment);
					break;
			case 7: loan_LoaningFragment=new Loan_LoaningFragment();
					ft.replace(R.id.frame_loan_state, loan_LoaningFragment);
					break;
			case 8: loan_LoanFailFragment=new Loan_LoanFailFragment();
					ft.replace(R.id.frame_loan_state, loan_LoanFailFragment);
					break;
			case 9: loan_LoanSuccessFragment=new Loan_LoanSuccessFragment();
					Bundle b1=new Bundle();
					BillInfo topPlan = resp.getTopPlan();
					if (topPlan!=null) {
						b1.putString("dueAmount", topPlan.getDueAmount());
					}else {
						b1.putString("dueAmount", "0");
					}
					loan_LoanSuccessFragment.setArguments(b1);
					ft.replace(R.id.frame_loan_state, loan_LoanSuccessFragment);
		}
		// The callers include asynchronous network callbacks that can arrive after the host has
		// saved its state; commitAllowingStateLoss avoids the IllegalStateException a plain commit
		// would throw there.
		ft.commitAllowingStateLoss();
	}

	@Override
	public String getCN() {
		return super.getCN();
	}

	@Override
	public void LogoutCallback(boolean islogin) {
		super.LogoutCallback(islogin);
	}

	@Override
	public void onDestroyView() {
		loan_NoLoginFragment=null;
		loan_NoCheckFragment=null;
		loan_CertificationingFragment=null;
		loan_CheckingFragment=null;
		loan_CheckFailFragment=null;
		loan_CheckSuccessFragment=null;
		loan_LoaningFragment=null;
		loan_LoanFailFragment=null;
		loan_LoanSuccessFragment=null;
        super.onDestroyView();
	}

	@Override
	public void onStop() {
		// Nothing in onStart or onResume posts msgRunnable again; the rotation restarts only when
		// getUserMsgs gets a non-empty list, which happens through resetView, on creation or on a
		// pull-down.
		msgHandler.removeCallbacks(msgRunnable);
		super.onStop();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// resetView only starts asynchronous requests, so the refresh indicator is closed right
		// away, before any response has arrived.
		resetView();
		refreshView.onRefreshComplete();
		super.onPullDownToRefresh(refreshView);
	}

	/**
	 * 查看申请/授信/支用 结果
	 */
	private void ProcessControl(){
		List<OkHttpClientManager.Param> params=new ArrayList<>();
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL025, new OkHttpClientManager.ResultCallback<ProcessControlResp>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
			}

			@Override
			public void onResponse(ProcessControlResp resp) {
				if (resp == null) {
					AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
				}else if(!TextUtils.equals(resp.getResultCode(), "00000000")){
					if(resp.getResultCode().equals(UIApplication.LOGOUT_TAG)){
						reLogin(LoanFragment.this);
						showStateFragment(1, null);
					}
					CustomToastManager.showNDebug(getActivity(), resp.getResultMessage());
				}else {
					LoanApplyInfo loanApplyInfo = resp.getLoanApply();

					if (loanApplyInfo!=null) {
						UIApplication.applyNo=loanApplyInfo.getApplyNo();
					}else {
						UIApplication.applyNo="";
					}
					getIndexInfo(resp);
				}
			}

			@Override
			public void onFinish(ProgressDialog pro) {
				pro.cancel();
			}

			@Override
			public ProgressDialog onStart() {
				// No loading dialog is created when the host activity is already finishing.
				return getActivity().isFinishing()?null:new LoadingDialog(getActivity());
			}
		},params,getCN());
	}

	/**
	 *首页数据位查询
	 */
	private void getPositionInfo(String positionId) {
		List<OkHttpClientManager.Param> params = new ArrayList<>();
		params.add(new OkHttpClientManager.Param("organizationNo", UIApplication.sourceOrganizationNo));
		params.add(new OkHttpClientManager.Param("positionId", positionId));
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL036, new OkHttpClientManager.ResultCallback<AdInfoResp>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
			}

			@Override
			public void onResponse(AdInfoResp resp) {
				if (resp == null) {
					AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
				} else if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
					if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
						reLogin(LoanFragment.this);
					}
					CustomToastManager.showNDebug(getActivity(), resp.getResultMessage());
				} else {
					AdInfo adInfo = resp.getPositionInfo();
					if (adInfo != null) {
						List<AdContentInfo> advertsList = adInfo.getContentList();
						initViewPager(advertsList);
					}
				}
			}
			@Override
			public void onFinish(ProgressDialog pro) {
				pro.cancel();
			}
			@Override
			public ProgressDialog onStart() {
				return getActivity().isFinishing() ? null : new LoadingDialog(getActivity());
			}
		}, params, getCN());
	}

	/** 获取用户消息  */
	private void getUserMsgs() {
		// Resetting the current message, stopping the rotation and clearing the list before the
		// request means the notice click does nothing and no stale item rotates while the request
		// is in flight.
		curMsgInfo=null;
		msgHandler.removeCallbacks(msgRunnable);
		msgList.clear();
		List<OkHttpClientManager.Param> params=new ArrayList<>();
		// userNo is sent only when a user number exists, so logged-out users get the same request
		// without it.
		if(UIApplication.userInfo!=null&&!TextUtils.isEmpty(UIApplication.userInfo.getUserNo())){
			params.add(new OkHttpClientManager.Param("userNo",UIApplication.userInfo.getUserNo()));
		}
		params.add(new OkHttpClientManager.Param("userChannel", "11"));
		params.add(new OkHttpClientManager.Param("type", "02"));
		params.add(new OkHttpClientManager.Param("page","1"));
		// Asks for page 1 with a limit of 3, so the notice rotates through at most what the server
		// returns for that page.
		params.add(new OkHttpClientManager.Param("limit", "3"));
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL035, new OkHttpClientManager.ResultCallback<MsgResp>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
				// The fixed slogan is used on a network error, on a null response and on an empty
				// list; on a non-success result code the notice text is left as it was.
				tv_notice.setText("钱包贷，信用当钱花，提前享受精彩！");
			}

			@Override
			public void onResponse(MsgResp resp) {
				if (resp == null) {
					AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
					tv_notice.setText("钱包贷，信用当钱花，提前享受精彩！");
				}else if(!TextUtils.equals(resp.getResultCode(), "00000000")){
					if(resp.getResultCode().equals(UIApplication.LOGOUT_TAG)){
						reLogin(LoanFragment.this);
					}
					CustomToastManager.showNDebug(getActivity(), resp.getResultMessage());
				}else {
					msgList=resp.getResult().getItems();
					if (msgList.size()>0) {
						// post rather than postDelayed, so the first message appears at once and
						// the runnable then reposts itself every 5000 ms.
						msgHandler.post(msgRunnable);
					}else {
						tv_notice.setText("钱包贷，信用当钱花，提前享受精彩！");
					}
				}
			}

			@Override
			public void onFinish(ProgressDialog pro) {
				pro.cancel();
			}

			@Override
			public ProgressDialog onStart() {
				return getActivity().isFinishing()?null:new LoadingDialog(getActivity());
			}
		},params,getCN());
	}


	@Override
	public void onPause() {
		// Paired with startTimer in onResume, so the banner only auto-scrolls while the fragment
		// is resumed.
		if(iv_gallery!=null)iv_gallery.stopTimer();
		super.onPause();
	}

	@Override
	public void onResume() {
		if(iv_gallery!=null)iv_gallery.startTimer();
		// The status is queried again on every resume while logged in and visible. Any other case,
		// including a logged-in user with the fragment hidden, gets the no-login panel.
		if(UIApplication.isLogin&&!isHidden()){
			ProcessControl();
		}else { 
			showStateFragment(1,null);
		}
		super.onResume();
	}

	/** 标记消息已读 */
	private void setReadState(String messageno) {
		List<OkHttpClientManager.Param> params=new ArrayList<>();
		params.add(new OkHttpClientManager.Param("messageNos", messageno));
		params.add(new OkHttpClientManager.Param("userNo", UIApplication.userInfo.getUserNo()));
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL035_1, new OkHttpClientManager.ResultCallback<BaseResponse>() {
			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
			}

			@Override
			public void onResponse(BaseResponse resp) {
				if (resp == null) {
					AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
				}
			}

			@Override
			public void onFinish(ProgressDialog pro) {
				pro.cancel();
			}

			@Override
			public ProgressDialog onStart() {
				return new LoadingDialog(getActivity());
			}
		},params,getClass().getName());
	}

	// 首次未登录
	public class Loan_NoLoginFragment extends Fragment {

		private TextView tv_loan_cash_current;
		private List<LoanParameterInfoDic> parameterList;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v=inflater.inflate(R.layout.fragment_loan_nologin,null);
			tv_loan_cash_current=(TextView) v.findViewById(R.id.tv_loan_cash_current);
			Button bt_next=(Button) v.findViewById(R.id.bt_next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts LoginActivity for result with request code REFRESH through the
					// inherited fragment field, so the result is delivered to that fragment.
					ActivityJumpManager.gotoActivityFromFragmentForResult(LoanFragment.this.fragment, LoginActivity.class, false,null, R.anim.right_in, R.anim.right_out, REFRESH);
				}
			});

			// With a cached parameter list the current LoanCalculator maximum is shown as is,
			// without re-reading the list; with none, the parameters are fetched first.
			parameterList=CommInfo.getInstance().getParameterList();
			if(parameterList==null){
				getProductInfos();
			}else{
				tv_loan_cash_current.setText(FormatUtil.formatcash(""+LoanCalculator.MAX_LOAN_CASH_ALLOWED, 0));
			}
			return v;
		}

		/**
		 * Repeats the creation-time logic each time the panel becomes visible again, so a list
		 * cached by another panel in the meantime is picked up.
		 */
		@Override
		public void onHiddenChanged(boolean hidden) {
			if(!hidden){
				parameterList=CommInfo.getInstance().getParameterList();
				if(parameterList==null){
					getProductInfos();
				}else{
					tv_loan_cash_current.setText(FormatUtil.formatcash(""+LoanCalculator.MAX_LOAN_CASH_ALLOWED, 0));
				}
			}
			super.onHiddenChanged(hidden);
		}

		/**
		 * Fetches product type "11" from URL034. On success both lists are cached in CommInfo and
		 * the four known codes are written into LoanCalculator, with unknown codes ignored and a
		 * repeated code keeping its last value. The maximum is shown after a success, an error or
		 * a null response, but not after a non-success result code.
		 */
		private void getProductInfos() {
			List<OkHttpClientManager.Param> params=new ArrayList<>();
			params.add(new OkHttpClientManager.Param("productType", "11"));
			OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL034, new OkHttpClientManager.ResultCallback<LoanInfoDicResp>() {
				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
					AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
					tv_loan_cash_current.setText(FormatUtil.formatcash(""+LoanCalculator.MAX_LOAN_CASH_ALLOWED, 0));
				}

				@Override
				public void onResponse(LoanInfoDicResp resp) {
					if (resp == null) {
						AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
						tv_loan_cash_current.setText(FormatUtil.formatcash(""+LoanCalculator.MAX_LOAN_CASH_ALLOWED, 0));
					}else if(!TextUtils.equals(resp.getResultCode(), "00000000")){
						if(resp.getResultCode().equals(UIApplication.LOGOUT_TAG)){
						}
						AssistTool.ToastManager.showNDebug(getActivity(), resp.getResultMessage());
					}else {
						List<LoanInfoDic> productList=resp.getProductList();
						parameterList=resp.getParameterList();
						CommInfo.getInstance().setProductList(productList);
						CommInfo.getInstance().setParameterList(parameterList);
						for(LoanParameterInfoDic info:parameterList){
							String code=info.getCode();
							int value=info.getValue();
							if(TextUtils.equals(code,"INDEX_START")){
								LoanCalculator.MIN_LOAN_CASH_ALLOWED=value;
							}else if(TextUtils.equals(code,"INDEX_END")){
								LoanCalculator.MAX_LOAN_CASH_ALLOWED=value;
							}else if(TextUtils.equals(code,"INDEX_STEP")){
								LoanCalculator.PER_CASH_BASE=value;
							}else if(TextUtils.equals(code,"AMOUNT_DEFAULT")){
								LoanCalculator.AMOUNT_DEFAULT=value;
							}
						}
						tv_loan_cash_current.setText(FormatUtil.formatcash(""+LoanCalculator.MAX_LOAN_CASH_ALLOWED, 0));
					}
				}
				@Override
				public void onFinish(ProgressDialog pro) {
					pro.cancel();
				}
				@Override
				public ProgressDialog onStart() {
					return getActivity().isFinishing()?null:new LoadingDialog(getActivity());
				}
			},params,getCN());
		}
	}

	// 用户未申请
	public class Loan_NoCheckFragment extends Fragment {

		private TextView tv_loan_cash_current;
		private TextView tv_loan_cash_min;
		private TextView tv_loan_cash_max;


		/**
		 * Starts from the minimum known when the panel is constructed; countParam overwrites it
		 * before the view can be used.
		 */
		private int cash_current=LoanCalculator.MIN_LOAN_CASH_ALLOWED;
		private SeekBar seekBar;
		private List<LoanParameterInfoDic> parameterList;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v=inflater.inflate(R.layout.fragment_loan_nocheck,null);
			tv_loan_cash_current=(TextView) v.findViewById(R.id.tv_loan_cash_current);
			tv_loan_cash_min=(TextView) v.findViewById(R.id.tv_loan_cash_min);
			tv_loan_cash_max=(TextView) v.findViewById(R.id.tv_loan_cash_max);

			seekBar=(SeekBar) v.findViewById(R.id.seekBar);
			Button bt_next=(Button) v.findViewById(R.id.bt_next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b=new Bundle();
					// The amount last computed by countParam or by the seek bar listener is what
					// ApplyLoanActivity receives.
					b.putInt("applyAmount", cash_current);
					ActivityJumpManager.gotoActivity(getActivity(), ApplyLoanActivity.class, false,b, R.anim.right_in, R.anim.right_out);
				}
			});

			// Unlike the no-login panel, the cached path goes through countParam, which writes the
			// cached list into LoanCalculator again before drawing the bar.
			parameterList=CommInfo.getInstance().getParameterList();
			if(parameterList==null){
				getProductInfos();
			}else{
				countParam();
			}
			return v;
		}

		@Override
		public void onHiddenChanged(boolean hidden) {
			if(!hidden){
				parameterList=CommInfo.getInstance().getParameterList();
				if(parameterList==null){
					getProductInfos();
				}else{
					countParam();
				}
			}
			super.onHiddenChanged(hidden);
		}



		/**
		 * Same request as the no-login panel, but every path except a non-success result code ends
		 * in countParam. After an error or a null response, parameterList is still null, so
		 * countParam runs on the current LoanCalculator values.
		 */
		private void getProductInfos() {
			List<OkHttpClientManager.Param> params=new ArrayList<>();
			params.add(new OkHttpClientManager.Param("productType", "11"));
			OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL034, new OkHttpClientManager.ResultCallback<LoanInfoDicResp>() {
				@Override
				public void onError(Request request, Exception e) {
					e.printStackTrace();
					AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
					countParam();
				}

				@Override
				public void onResponse(LoanInfoDicResp resp) {
					if (resp == null) {
						AssistTool.ToastManager.showNDebug(getActivity(), "请求超时，请稍后再试");
						countParam();
					}else if(!TextUtils.equals(resp.getResultCode(), "00000000")){
						if(resp.getResultCode().equals(UIApplication.LOGOUT_TAG)){
						}
						AssistTool.ToastManager.showNDebug(getActivity(), resp.getResultMessage());
					}else {
						List<LoanInfoDic> productList=resp.getProductList();
						parameterList=resp.getParameterList();
						CommInfo.getInstance().setProductList(productList);
						CommInfo.getInstance().setParameterList(parameterList);
						countParam();
					}
				}
				@Override
				public void onFinish(ProgressDialog pro) {
					pro.cancel();
				}
				@Override
				public ProgressDialog onStart() {
					return getActivity().isFinishing()?null:new LoadingDialog(getActivity());
				}
			},params,getCN());
		}

		/**
		 * Applies the parameter list to LoanCalculator, shows the min and max labels, then maps
		 * amounts onto seek bar steps. Calling it again, as onHiddenChanged does, redraws the bar
		 * and replaces the listener.
		 */
		private void countParam() {
			// 参数获取失败时沿用LoanCalculator中的金额
			for(LoanParameterInfoDic info:parameterList==null?new ArrayList<LoanParameterInfoDic>():parameterList){
				String code=info.getCode();
				int value=info.getValue();
				if(TextUtils.equals(code,"INDEX_START")){
					LoanCalculator.MIN_LOAN_CASH_ALLOWED=value;
				}else if(TextUtils.equals(code,"INDEX_END")){
					LoanCalculator.MAX_LOAN_CASH_ALLOWED=value;
				}else if(TextUtils.equals(code,"INDEX_STEP")){
					LoanCalculator.PER_CASH_BASE=value;
				}else if(TextUtils.equals(code,"AMOUNT_DEFAULT")){
					LoanCalculator.AMOUNT_DEFAULT=value;
				}
			}
			tv_loan_cash_min.setText("¥"+FormatUtil.formatcash(""+LoanCalculator.MIN_LOAN_CASH_ALLOWED, 0));
			tv_loan_cash_max.setText("¥"+FormatUtil.formatcash(""+LoanCalculator.MAX_LOAN_CASH_ALLOWED, 0));
			// With MIN 500, MAX 5000, STEP 100 and DEFAULT 1000, interval is 50 and minusCount is
			// 5, so the bar gets max 45. STEP must not be zero, since it is the divisor.
			final int interval=LoanCalculator.MAX_LOAN_CASH_ALLOWED/LoanCalculator.PER_CASH_BASE;
			final int minusCount=LoanCalculator.MIN_LOAN_CASH_ALLOWED/LoanCalculator.PER_CASH_BASE;
			seekBar.setMax(interval-minusCount);
			final int progress=LoanCalculator.AMOUNT_DEFAULT/LoanCalculator.PER_CASH_BASE;
			// progress is 10 in that example, so the thumb starts at 10 - 5 = 5.
			seekBar.setProgress(progress-minusCount);
			// The first amount is MAX/interval*progress, the amount dragging to the same thumb
			// position gives. With the numbers above, 5000/50*10 gives 1000. interval must not be
			// zero, so MAX must be at least one step.
			cash_current=LoanCalculator.MAX_LOAN_CASH_ALLOWED/interval*progress;
			tv_loan_cash_current.setText(""+cash_current);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// While dragging, progress is shifted up by minusCount so that position 0
					// gives the minimum amount. It is then clamped to interval so the amount never
					// goes above MAX. With the numbers above, progress 0 gives 5 and 500, and
					// progress 45, the bar's end, gives 50, so 5000.
					int position = progress+minusCount;
					position=position>interval?interval:position;
					cash_current=LoanCalculator.MAX_LOAN_CASH_ALLOWED/interval*position;
					tv_loan_cash_current.setText(""+cash_current);
				}
			});
		}
	}

	// 需要认证
	public class Loan_CertificationingFragment extends Fragment {

		/**
		 * The only action opens AuthMSLQActivity through the host activity with request code 1, so
		 * the result goes to the activity rather than to this panel.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v=inflater.inflate(R.layout.fragment_loan_cetificationing,null);
			Button bt_next=(Button) v.findViewById(R.id.bt_next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityJumpManager.gotoActivityForResult(getActivity(), AuthMSLQActivity.class,false, null, R.anim.right_in, R.anim.right_out, 1);
				}
			});
			return v;
		}
	}

	/**
	 * 授信审核中
	 */
	public class Loan_CheckingFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_loan_checking, null);
			Button bt_next = (Button) v.findViewById(R.id.bt_next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Calls the outer ProcessControl, so a changed status replaces this panel with
					// a new one.
					ProcessControl();
				}
			});
			return v;
		}
	}

	// 授信审核失败
	public class Loan_CheckFailFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_loan_check_fail, null);
			Button bt_next = (Button) v.findViewById(R.id.bt_next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The check-fail panel and the check-success panel both open
					// LoanResultActivity with no extras.
					ActivityJumpManager.gotoActivity(getActivity(), LoanResultActivity.class, false, null, R.anim.right_in, R.anim.right_out);
				}
			});
			return v;
		}

	}

	/**
	 * 授信审核成功
	 */
	public class Loan_CheckSuccessFragment extends Fragment {
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v=inflater.inflate(R.layout.fragment_loan_check_success, null);
			TextView tv_loan_cash_current=(TextView) v.findViewById(R.id.tv_loan_cash_current);
			// authAmount comes from the arguments set in showStateFragment case 6, taken from the
			// response's loanApply.
			tv_loan_cash_current.setText(FormatUtil.formatAmount(0, getArguments().getString("authAmount")));
			Button bt_next = (Button) v.findViewById(R.id.bt_next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityJumpManager.gotoActivity(getActivity(), LoanResultActivity.class, false, null, R.anim.right_in, R.anim.right_out);
				}
			});
			return v;
		}
		
	}

	/**
	 * 支用处理中
	 */
	public class Loan_LoaningFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_loan_loaning, null);
			Button bt_next = (Button) v.findViewById(R.id.bt_next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ProcessControl();
				}
			});
			return v;
		}

	}

	/**
	 * 支用失败
	 *
	 */
	public class Loan_LoanFailFragment extends Fragment {
		private String phoneno;
		private CommAlertDialog dialog;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_loan_loan_fail, null);
			Button bt_next = (Button) v.findViewById(R.id.bt_next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number comes from the service_phone string resource. Tapping the dialog
					// text first requests READ_PHONE_STATE; only when it is granted is the number
					// dialled, with hyphens removed, so "400-123-4567" is dialled as "4001234567".
					// A denial does nothing in this listener.
					phoneno = getString(R.string.service_phone);
					dialog = new CommAlertDialog(getActivity(), "联系客服：" + phoneno);
					dialog.show();
					dialog.getTv_content().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PermissionOptions opt = new PermissionOptions.Builder()
									.setPermissions("android.permission.READ_PHONE_STATE")
									.setSpecial(false)
									.setRationalMessage(null)
									.setDeniedMessage("您已拒绝电话权限申请，此功能将不能正常使用，您可以去设置页面重新授权。")
									.build();
							Permission.getInstance(getActivity()).request(opt, new PermissionListener() {
								@Override
								public void onGranted() {
									CommUtils.DialCall(getActivity(), phoneno.replace("-", ""));
								}

								@Override
								public void onDenied(List<String> deniedPermissions) {
								}
							});
						}
					});
				}
			});
			return v;
		}
	}

	/**
	 * 支用成功/待还款状态</br>
	 *
	 */
	public class Loan_LoanSuccessFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.fragment_loan_loan_success, null);
			TextView tv_loan_cash_current = (TextView) v.findViewById(R.id.tv_loan_cash_current);
			// Set in showStateFragment case 9: the due amount of the response's top plan, or "0"
			// when there is none.
			String dueAmount = getArguments().getString("dueAmount");
			tv_loan_cash_current.setText(FormatUtil.formatAmount(2, dueAmount));
			Button bt_next = (Button) v.findViewById(R.id.bt_next);
			bt_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bundle is empty, so BillDetailsActivity receives no bill identifier from
					// this panel.
					Bundle b = new Bundle();
                    ActivityJumpManager.gotoActivity(getActivity(), BillDetailsActivity.class, false, b, R.anim.right_in, R.anim.right_out);
                }
			});
			return v;
		}

	}

}
