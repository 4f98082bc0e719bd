/*
 * Runs a three-step loan application screen that advances each time bt_next is clicked, with the
 * step field recording what the next click does. Step 1 shows a repayment calculator for the typed
 * amount and a chosen product term. Step 2 validates the amount and loads the user's bank cards
 * into one of two card fragments. Step 3 submits the application and then binds the chosen card
 * before moving on to AuthMSLQActivity. The inner fragments and the request callbacks share
 * loan_cash, productInfo and accountNo, and the application number is kept in
 * UIApplication.applyNo across activity recreation.
 */
package com.rentato.qianbaocashloan.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.ActivityJumpManager;
import com.rentato.qianbaocashloan.base.BaseCommActivity;
import com.rentato.qianbaocashloan.base.CommInfo;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.LoanCalculator;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.rentato.qianbaocashloan.domain.BankCardInfo;
import com.rentato.qianbaocashloan.domain.BankInfo;
import com.rentato.qianbaocashloan.domain.LoanInfoDic;
import com.rentato.qianbaocashloan.response.AddLoanApplyResp;
import com.rentato.qianbaocashloan.response.BankCardResp;
import com.rentato.qianbaocashloan.response.BankListResp;
import com.rentato.qianbaocashloan.response.LoanInfoDicResp;
import com.rentato.qianbaocashloan.tools.CustomToastManager;
import com.rentato.qianbaocashloan.tools.FormatUtil;
import com.rentato.qianbaocashloan.tools.ImageLoaderUtil;
import com.rentato.qianbaocashloan.view.CommAlertDialog;
import com.rentato.qianbaocashloan.view.CommAlertDialog.OnSelectListener;
import com.rentato.qianbaocashloan.view.CommAlertDialogInfo;
import com.rentato.qianbaocashloan.view.CommSingleSelectDialog;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.rentato.qianbaocashloan.view.SelectBankcardDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.assist.AssistTool.ToastManager;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.core.OkHttpClientManager.Param;
import com.zl.mb.tools.core.OkHttpClientManager.ResultCallback;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 借款申请
 *
 */

public class ApplyLoanActivity extends BaseCommActivity implements OnEditorActionListener {

	/**
	 * Stage that the next bt_next click performs: 1 shows the calculator, 2 validates the amount
	 * and loads the cards, 3 submits. It is only ever set forward, to 2 by the step 1 branch and
	 * to 3 by a successful card-list response.
	 */
	private int step = 1;
	/**
	 * Type codes for showFragment; ALL falls into a case that adds nothing, so its transaction
	 * commits empty.
	 */
	public static final int ALL = 0;
	public static final int APPLY_LOAN_COUNT = 1;
	public static final int BANKCARD_NONE = 2;
	public static final int BANKCARD_YES = 3;
	/**
	 * Request code used when opening BoundBankCardActivity; onActivityResult reloads the card list
	 * whenever this code comes back, whatever the result code.
	 */
	public static final int REFRESH_BANKCARD = 11;

	// 有银行卡账户
	private SelectBancardFragment_Yes selectBancardFragment_Yes;
	// 无银行卡账户
	private SelectBancardFragment_No selectBancardFragment_No;

	private Button bt_next;
	private EditText et_loan_cash;
	private TextView tv_select_loanpurpose;
	private TextView tv_loan_cash_allowed;
	/**
	 * Supported bank names joined with "、", shown in the info dialog of both card fragments; set
	 * from the cache in initView or from the bank-list response.
	 */
	private String bankNameString;
	/**
	 * Amount parsed from et_loan_cash on every text change, 0 when the field is empty; the
	 * calculator, the step 2 checks and the submission all read it.
	 */
	private long loan_cash;

	private ApplyLoanActivity ctx;
	/**
	 * Product terms from the cache or from getProductInfos; stays null if that request fails,
	 * which makes step 1 show the failure dialog.
	 */
	private List<LoanInfoDic> productList;
	private List<BankInfo> bankList;
	/**
	 * Currently selected term; set to the first product when the calculator view is built and
	 * replaced when the user picks another term in the dialog.
	 */
	private LoanInfoDic productInfo;
	/**
	 * Card number that receives the loan; set from the first card or from the picker in the card
	 * fragment, and step 3 refuses to submit while it is empty.
	 */
	private String accountNo;
	private ApplyLoanCountFragment applyLoanCountFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// 页面自己重建各个Fragment，不让系统恢复（内部类Fragment无法由系统实例化）
			savedInstanceState.remove("android:fragments");
		}
		// The fragments key has to be removed before this call, because the superclass restores
		// saved fragments inside onCreate.
		super.onCreate(savedInstanceState);
		// Puts back the application number saved in onSaveInstanceState, so a submission after
		// recreation still takes the existing-applyNo path in addLoanApply.
		if (savedInstanceState != null) {
			UIApplication.applyNo = savedInstanceState
					.getString("applyNo");
			LogTool.print("onCreate() : applyNo="
					+ savedInstanceState.getString("applyNo"));
		}
		setContentView(R.layout.activity_applyloan);
		ctx = ApplyLoanActivity.this;
		initView();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		// Stored under "applyNo" and read back with getString in onCreate.
		out.putSerializable("applyNo", UIApplication.applyNo);
		LogTool.print("onSaveInstanceState() : applyNo");
		super.onSaveInstanceState(out);
	}

	private void initView() {
		Intent intent = getIntent();
		// Falls back to 500 when the caller passed no amount.
		int applyAmount = intent.getIntExtra("applyAmount", 500);

		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("借款");
		TextView tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setVisibility(View.GONE);

		tv_loan_cash_allowed = (TextView) findViewById(R.id.tv_loan_cash_allowed);
		tv_loan_cash_allowed.setText("(需为500元整数倍，本次最多"
				+ LoanCalculator.MAX_LOAN_CASH_ALLOWED + "元)");
		tv_select_loanpurpose = (TextView) findViewById(R.id.tv_select_loanpurpose);
		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(this);
		TextView tv_problems = (TextView) findViewById(R.id.tv_problems);
		tv_problems.setOnClickListener(this);

		ImageView iv_edit_cancel = (ImageView) findViewById(R.id.iv_edit_cancel);
		iv_edit_cancel.setVisibility(View.GONE);
		iv_edit_cancel.setOnClickListener(this);

		et_loan_cash = (EditText) findViewById(R.id.et_loan_cash);
		et_loan_cash.setOnEditorActionListener(this);
		et_loan_cash.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed only for the length check; the value is parsed from the
				// untrimmed text further down.
				String string = s.toString().trim();

				// 输入位数不能超过最大可借金额的位数
				if (string.length() > (LoanCalculator.MAX_LOAN_CASH_ALLOWED + "")
						.length()) {
					s.delete(string.length() - 1, string.length());
				}

				// Re-read after the possible delete, because s has changed.
				string = s.toString();

				if (TextUtils.isEmpty(string)) {
					loan_cash = 0;
				} else {
					loan_cash = Long.parseLong(string);
				}

				// Totals are recalculated only once the calculator exists and a term is selected;
				// before step 1 an edit only updates loan_cash.
				if (applyLoanCountFragment != null) {
					if (productInfo != null) {
						applyLoanCountFragment.count(productInfo);
					}
				}

			}
		});
		// Setting the text fires afterTextChanged, so loan_cash holds applyAmount before any step
		// runs.
		et_loan_cash.setText(applyAmount + "");
		et_loan_cash.setSelection((applyAmount + "").length());// 将光标移至文字末尾

		// The product and bank lists are cached in CommInfo. They are only requested when the
		// cache is empty, and those requests answer asynchronously; step 1 then runs once the
		// product request has answered.
		productList = CommInfo.getInstance().getProductList();
		if (productList == null) {
			getProductInfos();
		}
		bankList = CommInfo.getInstance().getSupportBankList();
		if (bankList != null) {
			StringBuffer sb = new StringBuffer();
			for (BankInfo bankInfo : bankList) {
				String name = bankInfo.getBankName();
				sb.append(name + "、");
			}
			// Drops the trailing separator. For example, names A and B build "A、B、" and end up as
			// "A、B". This path uses the cached names whole, while the response path in getBankList
			// trims them.
			bankNameString = sb.toString().substring(0,
					sb.toString().length() - 1);
		} else {
			getBankList();
		}

		// 下一步
		if (productList != null) {
			// With a cached product list, step 1 runs immediately through onClick; otherwise the
			// onFinish of getProductInfos clicks the button.
			bt_next.performClick();
		}

	}

	/**
	 * The calculator fragment is added once and only shown on later calls. Each card type creates
	 * a new fragment that replaces whatever fills the card frame, including the empty one added in
	 * step 2. commitAllowingStateLoss lets the network callbacks commit even after state has been
	 * saved.
	 */
	private void showFragment(int type, Bundle bundle) {

		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();

		switch (type) {
		case ALL:
			break;
		case APPLY_LOAN_COUNT:
			if (applyLoanCountFragment != null) {
				ft.show(applyLoanCountFragment);
			} else {
				applyLoanCountFragment = new ApplyLoanCountFragment();
				ft.add(R.id.frame_loan_count, applyLoanCountFragment);
			}
			break;
		case BANKCARD_NONE:

			selectBancardFragment_No = new SelectBancardFragment_No();
			ft.replace(R.id.frame_loan_apply_bankcard,
					selectBancardFragment_No);

			break;
		case BANKCARD_YES:

			selectBancardFragment_Yes = new SelectBancardFragment_Yes();
			selectBancardFragment_Yes.setArguments(bundle);
			ft.replace(R.id.frame_loan_apply_bankcard,
					selectBancardFragment_Yes);

			break;
		default:
			break;
		}
		ft.commitAllowingStateLoss();
	}

	/**
	 * Repayment calculator built from the outer productList; it reads loan_cash and writes the
	 * outer productInfo. It expects at least one product, because it reads items[0] and
	 * productList.get(0).
	 */
	class ApplyLoanCountFragment extends Fragment {
		private TextView tv_repaymode;
		private TextView tv_repaytimelimit;
		private TextView tv_period_interestRate;
		private TextView tv_interestRate;
		private TextView tv_repaycash;
		private TextView tv_repayfee;
		private LinearLayout ll_repaytimelimit;
		private double interestRate;

		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = inflater
					.inflate(R.layout.fragment_apply_loan_count, null);
			tv_repaymode = (TextView) v.findViewById(R.id.tv_repaymode);
			tv_repaymode.setText("一次性还本付息");
			tv_repaytimelimit = (TextView) v
					.findViewById(R.id.tv_repaytimelimit);
			ll_repaytimelimit = (LinearLayout) v
					.findViewById(R.id.ll_repaytimelimit);
			tv_period_interestRate = (TextView) v
					.findViewById(R.id.tv_period_interestRate);
			tv_interestRate = (TextView) v.findViewById(R.id.tv_interestRate);
			tv_repaycash = (TextView) v.findViewById(R.id.tv_repaycash);
			tv_repayfee = (TextView) v.findViewById(R.id.tv_repayfee);

			// Labels and products share index order, so a position chosen in the dialog picks the
			// matching product; period type "D" gives a day label, "M" a month label, and any
			// other type leaves the label null.
			final String[] items = new String[productList.size()];
			Integer[] periodValue = new Integer[productList.size()];
			for (int i = 0; i < productList.size(); i++) {
				LoanInfoDic loanInfoDic = productList.get(i);
				periodValue[i] = loanInfoDic.getPeriodValue();
				if (TextUtils.equals(loanInfoDic.getPeriodType(), "D")) {
					items[i] = periodValue[i] + "天";
				} else if (TextUtils.equals(loanInfoDic.getPeriodType(), "M")) {
					items[i] = periodValue[i] + "个月";
				}
			}
			tv_repaytimelimit.setText(items[0]);
			ll_repaytimelimit.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					selectRepaytimelimitDialog(productList, items);
				}
			});
			// Defaults to the first term; interestRate is parsed only when the product supplies a
			// rate.
			productInfo = productList.get(0);
			if (!TextUtils.isEmpty(productInfo.getInterestRate())) {
				interestRate = Double.parseDouble(productInfo.getInterestRate());
			}
			if (TextUtils.equals(productInfo.getPeriodType(), "D")) {
				tv_period_interestRate.setText("日利率");
			} else if (TextUtils.equals(productInfo.getPeriodType(), "M")) {
				tv_period_interestRate.setText("月利率");
			}
			tv_interestRate.setText(FormatUtil.formatAmount(4, interestRate
					+ "")
					+ "%");

			// Fills the repay total and fee for the current amount and the default term.
			count(productInfo);

			return v;
		}

		/**
		 * Single-choice dialog over the term labels; its callback receives the chosen label and
		 * its position.
		 */
		private void selectRepaytimelimitDialog(
				final List<LoanInfoDic> productList, String[] items) {
			CommSingleSelectDialog csd = new CommSingleSelectDialog(ctx,
					Arrays.asList(items), "请选择借款期限");
			csd.show();
			csd.setOnDialogCancel(new CommSingleSelectDialog.OnDialogCancel() {

				@Override
				public void onCancel(String info, int position) {
					// Sets up the same fields as onCreateView for the chosen product, and also
					// replaces the fixed repay-mode text with the product's own pay mode.
					productInfo = productList.get(position);

					String payMode = productInfo.getPayMode();
					tv_repaymode
							.setText(productInfo.getPayModeString(payMode));
					if (!TextUtils.isEmpty(productInfo.getInterestRate())) {
						interestRate = Double.parseDouble(productInfo
								.getInterestRate());
					}
					if (TextUtils.equals(productInfo.getPeriodType(), "D")) {
						tv_period_interestRate.setText("日利率");
					} else if (TextUtils.equals(productInfo.getPeriodType(),
							"M")) {
						tv_period_interestRate.setText("月利率");
					}
					tv_interestRate.setText(FormatUtil.formatAmount(4,
							interestRate + "")
							+ "%");
					tv_repaytimelimit.setText(info);

					count(productInfo);
				}
			});
		}

		/**
		 * Writes LoanCalculator's repay total and fee for loan_cash under the given product,
		 * through FormatUtil.formatcash with argument 2 and a "元" suffix; called on each amount
		 * edit and each term change.
		 */
		public void count(LoanInfoDic productInfo) {
			tv_repaycash.setText(FormatUtil.formatcash(LoanCalculator.getRepayCash(
					loan_cash, productInfo), 2)
					+ "元");

			tv_repayfee.setText(FormatUtil.formatcash(LoanCalculator.getFee(
					loan_cash, productInfo), 2)
					+ "元");
		}
	};

	/**
	 * Shows the user's cards from the BankCardResp passed under "resp". The first card is
	 * preselected and written to accountNo, and tapping anywhere on the view opens the card
	 * picker.
	 */
	class SelectBancardFragment_Yes extends Fragment {
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.fragment_apply_loan_bankcard_yes,
					null);

			TextView tv_support_bank = (TextView) v
					.findViewById(R.id.tv_support_bank);
			tv_support_bank.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommAlertDialog cad = new CommAlertDialog(ctx,
							"您好，目前支持以下几家银行的储蓄卡：" + bankNameString);
					cad.show();
				}
			});

			BankCardResp bankcardResp = (BankCardResp) getArguments()
					.getSerializable("resp");

			final List<BankCardInfo> bankCardList = bankcardResp
					.getAccountList();
			// getBankNoList chooses this fragment only when the account list is non-empty, so
			// index 0 exists.
			BankCardInfo bankCardInfo = bankCardList.get(0);
			String imageurl = bankCardInfo.getBankSmallLogo();
			final String bankname = bankCardInfo.getBankName();
			final String banktype = bankCardInfo.getAccountType();
			accountNo = bankCardInfo.getAccountNo();

			ImageView iv_card_logo = (ImageView) v
					.findViewById(R.id.iv_card_logo);
			ImageLoaderUtil.getInstance().imageLoader.displayImage(
					UIApplication.IMAGE_SERVER + imageurl, iv_card_logo,
					ImageLoaderUtil.getInstance().displayImageOptions,
					ImageLoaderUtil.getInstance().animateFirstListener);
			final TextView tv_name = (TextView) v.findViewById(R.id.tv_name);
			tv_name.setText(bankname);
			final TextView tv_type = (TextView) v.findViewById(R.id.tv_type);
			// "DC" is labelled a debit card and "CC" a credit card; any other type leaves the
			// layout's text.
			if (TextUtils.equals(banktype, "DC")) {
				tv_type.setText("借记卡");
			} else if (TextUtils.equals(banktype, "CC")) {
				tv_type.setText("信用卡");
			}
			final TextView tv_number = (TextView) v
					.findViewById(R.id.tv_number);
			tv_number.setText(FormatUtil.formatBankno(accountNo));

			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 选择银行卡弹出框
					SelectBankcardDialog sbd = new SelectBankcardDialog(ctx,
							bankCardList);
					sbd.show();
					sbd.setOnDialogCancel(new SelectBankcardDialog.OnDialogCancel() {

						@Override
						public void onCancel(BankCardInfo info, int position) {
							if (info == null) {
								// 添加新的银行卡
								bindCard();
							} else {
								// Updates the display and accountNo, so step 3 submits the newly
								// chosen card.
								tv_name.setText(info.getBankName());
								if (TextUtils.equals(info.getAccountType(),
										"DC")) {
									tv_type.setText("借记卡");
								} else if (TextUtils.equals(
										info.getAccountType(), "CC")) {
									tv_type.setText("信用卡");
								}
								accountNo = info.getAccountNo();
								tv_number.setText(FormatUtil.formatBankno(accountNo));
							}
						}
					});
				}
			});
			return v;
		}

		public void setValue() {
		}
	};

	/**
	 * Shown when the user has no card; the add-card row opens BoundBankCardActivity, and its
	 * return reloads the cards through onActivityResult.
	 */
	class SelectBancardFragment_No extends Fragment {
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			View v = inflater.inflate(R.layout.fragment_apply_loan_bankcard_none,
					null);

			TextView tv_support_bank = (TextView) v
					.findViewById(R.id.tv_support_bank);
			tv_support_bank.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommAlertDialog cad = new CommAlertDialog(ctx,
							"您好，目前支持以下几家银行的借记卡：" + bankNameString);
					cad.show();
				}
			});

			LinearLayout ll_addcard = (LinearLayout) v
					.findViewById(R.id.ll_addcard);
			ll_addcard.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 添加新的银行卡
					ActivityJumpManager.gotoActivityForResult(ctx,
							BoundBankCardActivity.class, false, null,
							R.anim.right_in, R.anim.right_out, REFRESH_BANKCARD);

				}
			});
			return v;
		}

		public void setValue() {
		}
	};

	/**
	 * Opens card binding with an empty bundle under REFRESH_BANKCARD; the Yes fragment calls it
	 * when the picker returns no card.
	 */
	private void bindCard() {
		Bundle bundle = new Bundle();
		ActivityJumpManager.gotoActivityForResult(ctx,
				BoundBankCardActivity.class, false, bundle, R.anim.right_in,
				R.anim.right_out, REFRESH_BANKCARD);

	}

	/**
	 * Fetches the user's cards. On success it fills the card frame with the Yes or No fragment and
	 * moves to step 3. On any error step stays 2, so the next click reruns the step 2 checks and
	 * this request. It is also called after returning from card binding.
	 */
	private void getBankNoList() {

		List<Param> params = new ArrayList<Param>();
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL022,
				new ResultCallback<BankCardResp>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					}

					@Override
					public void onResponse(BankCardResp resp) {
						if (resp == null) {
							ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
							return;
						}
						// Any result code other than "00000000" counts as failure; the logout code
						// additionally triggers reLogin, and the server message is shown in both
						// cases.
						if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
							if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
								reLogin();
							}
							CustomToastManager.showNDebug(ctx, resp.getResultMessage());
							return;
						}

						List<BankCardInfo> bankCardList = resp.getAccountList();
						if (bankCardList.size() > 0) {
							// 有银行卡账户
							Bundle bundle = new Bundle();
							bundle.putSerializable("resp", resp);
							showFragment(BANKCARD_YES, bundle);
						} else {
							// 无银行卡账户
							showFragment(BANKCARD_NONE, null);
						}

						// Only a successful card list reaches here, so step 3 cannot start without
						// a card fragment in place.
						bt_next.setText("确认借款");
						step = 3;

					}

					@Override
					public void onFinish(ProgressDialog dialog) {
						dialog.cancel();
					}

					@Override
					public ProgressDialog onStart() {
						// No loading dialog is created while the activity is finishing.
						if (!ctx.isFinishing()) {
							return new LoadingDialog(ctx);
						}
						return null;
					}

				}, params, getCN());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_problems:
			// 常见问题
			Bundle bundle = new Bundle();
			bundle.putString("title", "常见问题");
			bundle.putString("url", HttpUrl.getInstance().PROBLEMS);
			ActivityJumpManager.gotoActivity(ctx, OtherWebActivity.class,
					false, bundle, R.anim.right_in, R.anim.right_out);

			break;
		case R.id.iv_edit_cancel:
			et_loan_cash.setText("");
			break;
		case R.id.bt_next:

			// Without a product list, a dialog that cannot be cancelled offers a single button,
			// and that button finishes the activity.
			if (step == 1) {
				if (productList == null) {
					CommAlertDialogInfo alertDialogInfo = new CommAlertDialogInfo();
					alertDialogInfo.setBt_submit_visible(true);
					alertDialogInfo.setBt_cancel_visible(false);
					alertDialogInfo.setSubmitText("重新申请借款");
					alertDialogInfo.setContent("未成功获取借款产品配置信息");

					final CommAlertDialog cad = new CommAlertDialog(ctx,
							alertDialogInfo);
					cad.show();
					cad.setCancelable(false);
					cad.setOnSelectListener(new OnSelectListener() {

						@Override
						public void onSubmit(CommAlertDialogInfo alertDialogInfo) {
							ActivityJumpManager.finish(ctx);
						}

						@Override
						public void onCancel() {
						}
					});
					return;

				}
				// Adds the calculator, or shows it again if it already exists.
				showFragment(APPLY_LOAN_COUNT, null);
				bt_next.setText("下一步");
				step = 2;
			} else if (step == 2) {

				// Checks run in order: minimum, multiple of 500, maximum. For example, 1200 leaves
				// a remainder of 200 and is rejected, while 1500 passes the multiple check.
				if (loan_cash < LoanCalculator.MIN_LOAN_CASH_ALLOWED) {
					CustomToastManager.showNDebug(ctx, "单笔借款最低"
							+ LoanCalculator.MIN_LOAN_CASH_ALLOWED + "元");
					return;
				}
				if (loan_cash % 500L != 0) {
					CustomToastManager.showNDebug(ctx, "借款需为500元整数倍");
					return;
				}

				if (loan_cash > LoanCalculator.MAX_LOAN_CASH_ALLOWED) {
					CustomToastManager.showNDebug(ctx, "不能超过最大可借金额");
					return;
				}

				// Locks the amount so that the totals shown and the amount submitted in step 3
				// stay fixed once cards are being chosen.
				et_loan_cash.setFocusable(false);
				et_loan_cash.setEnabled(false);

				// An empty Fragment fills the card frame until the card-list response replaces it
				// through showFragment.
				Fragment newFra = new Fragment();
				FragmentManager fragmentManager = getFragmentManager();
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(R.id.frame_loan_apply_bankcard, newFra);
				ft.commitAllowingStateLoss();

				getBankNoList();

			} else if (step == 3) {

				if (TextUtils.isEmpty(accountNo)) {
					ToastManager.showNDebug(ctx, "请选择收款银行卡");
					return;
				}

				// Submits the locked amount with the term currently selected in the calculator.
				addLoanApply(loan_cash, productInfo);

			}
			break;
		case R.id.iv_back:
			ActivityJumpManager.finish(ApplyLoanActivity.this);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {

		}
		return false;
	}

	/**
	 * Fetches the supported banks and caches them in CommInfo. Each name is cut before its last
	 * "银行", so "某某银行" becomes "某某". The request is tagged with the class name, which is the same
	 * value getCN returns.
	 */
	public void getBankList() {

		List<Param> params = new ArrayList<Param>();
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL018,
				new ResultCallback<BankListResp>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					}

					@Override
					public void onResponse(BankListResp resp) {
						if (resp == null) {
							ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
							return;
						}
						if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
							if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
								reLogin();
							}
							CustomToastManager.showNDebug(ctx, resp.getResultMessage());
							return;
						}

						// Kept in the field as well as the cache, so a later visit to this screen
						// skips the request.
						bankList = resp.getBankList();
						CommInfo.getInstance().setSupportBankList(bankList);
						StringBuffer sb = new StringBuffer();
						for (BankInfo bankInfo : bankList) {
							String name = bankInfo.getBankName().substring(0,
									bankInfo.getBankName().lastIndexOf("银行"));
							sb.append(name + "、");
						}
						bankNameString = sb.toString().substring(0,
								sb.toString().length() - 1);

					}

					@Override
					public void onFinish(ProgressDialog dialog) {
						dialog.cancel();
					}

					@Override
					public ProgressDialog onStart() {
						if (!ctx.isFinishing()) {
							return new LoadingDialog(ctx);
						}
						return null;
					}

				}, params, getClass().getName());
	}

	/**
	 * Fetches the loan products for productType "11" and caches them in CommInfo. On failure
	 * productList stays null, and the button click made in onFinish then shows the step 1 failure
	 * dialog.
	 */
	public void getProductInfos() {

		List<Param> params = new ArrayList<Param>();
		params.add(new Param("productType", "11"));
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL034,
				new ResultCallback<LoanInfoDicResp>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					}

					@Override
					public void onResponse(LoanInfoDicResp resp) {
						if (resp == null) {
							ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
							return;
						}
						if (!TextUtils.equals(resp.getResultCode(), "00000000")) {

							if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
								reLogin();
							}
							CustomToastManager.showNDebug(ctx, resp.getResultMessage());
							return;
						}

						productList = resp.getProductList();
						CommInfo.getInstance().setProductList(productList);
					}

					@Override
					public void onFinish(ProgressDialog dialog) {
						dialog.cancel();
						// 产品信息请求结束后执行第一步，失败时提示未获取到配置
						bt_next.performClick();
					}

					@Override
					public ProgressDialog onStart() {
						if (!ctx.isFinishing()) {
							return new LoadingDialog(ctx);
						}
						return null;
					}

				}, params, getCN());
	}

	/**
	 * Sends amount, term, source organization and an empty purpose. On success it chains into
	 * authBankCardInfo with the current accountNo, so the card is bound only after the application
	 * is accepted.
	 */
	private void addLoanApply(long applyAmount, LoanInfoDic loanInfo) {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("productType", "11"));
		params.add(new Param("purpose", ""));
		params.add(new Param("applyAmount", applyAmount + ""));
		params.add(new Param("periodType", loanInfo.getPeriodType()));
		params.add(new Param("periodValue", loanInfo.getPeriodValue() + ""));
		params.add(new Param("sourceOrganizationNo",
				UIApplication.sourceOrganizationNo));
		String url = HttpUrl.getInstance().URL016;
		if (!TextUtils.isEmpty(UIApplication.applyNo)) {
			// 已有申请编号时带上applyNo，并改用另一个接口
			params.add(new Param("applyNo", UIApplication.applyNo));
			url = HttpUrl.getInstance().URL016_1;
		}
		OkHttpClientManager.postAsyn(url, new ResultCallback<AddLoanApplyResp>() {

			@Override
			public void onError(Request request, Exception e) {
				e.printStackTrace();
				ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
			}

			@Override
			public void onResponse(AddLoanApplyResp resp) {
				if (resp == null) {
					ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					return;
				}
				if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
					if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
						reLogin();
					}
					CustomToastManager.showNDebug(ctx, resp.getResultMessage());
					return;
				}
				// An existing application number is kept; only a first submission stores the
				// number returned by the server.
				if (TextUtils.isEmpty(UIApplication.applyNo)) {
					UIApplication.applyNo = resp.getApplyNo();
				}
				// 设置借款账户
				authBankCardInfo(accountNo);
			}

			@Override
			public void onFinish(ProgressDialog dialog) {
				dialog.cancel();
			}

			@Override
			public ProgressDialog onStart() {
				if (!ctx.isFinishing()) {
					return new LoadingDialog(ctx);
				}
				return null;
			}

		}, params, getCN());
	}

	/**
	 * Binds the card number to UIApplication.applyNo; on success it jumps to AuthMSLQActivity,
	 * passing true as the third argument where the other jumps in this class pass false.
	 */
	private void authBankCardInfo(String accountNo) {
		List<Param> params = new ArrayList<Param>();
		params.add(new Param("applyNo", UIApplication.applyNo));
		params.add(new Param("accountNo", accountNo));
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL017_1,
				new ResultCallback<BaseResponse>() {

					@Override
					public void onError(Request request, Exception e) {
						e.printStackTrace();
						ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
					}

					@Override
					public void onResponse(BaseResponse resp) {
						if (resp == null) {
							ToastManager.showNDebug(ctx, "请求超时，请稍后再试");
							return;
						}
						if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
							if (resp.getResultCode().equals(UIApplication.LOGOUT_TAG)) {
								reLogin();
							}
							CustomToastManager.showNDebug(ctx, resp.getResultMessage());
							return;
						}

						ActivityJumpManager.gotoActivity(
								ApplyLoanActivity.this,
								AuthMSLQActivity.class, true,
								R.anim.right_in, R.anim.right_out);
					}

					@Override
					public void onFinish(ProgressDialog dialog) {
						dialog.cancel();
					}

					@Override
					public ProgressDialog onStart() {
						if (!ctx.isFinishing()) {
							return new LoadingDialog(ctx);
						}
						return null;
					}

				}, params, getCN());
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return under this request code reloads the cards, which rebuilds the card fragment
		// and sets step to 3 again.
		if (requestCode == REFRESH_BANKCARD) {

			getBankNoList();

		}
	}

	@Override
	public String getCN() {
		return this.getClass().getName();
	}

	@Override
	public void LogoutCallback(boolean islogin) {
		super.LogoutCallback(islogin);
	}

}
