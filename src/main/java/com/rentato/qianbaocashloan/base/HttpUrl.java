/*
 * Holds the app's request and page addresses as string fields on one shared instance. Each field
 * is built in its initializer by prefixing UIApplication.COMM_SERVER, so the values are fixed when
 * getInstance first constructs the object. COMM_SERVER must already be set by
 * UIApplication.onCreate, or every address begins with the text null. Later changes to COMM_SERVER
 * are not picked up. The fields are public and non-final, so any caller can overwrite one for the
 * rest of the process.
 */
package com.rentato.qianbaocashloan.base;

/**
 * http请求路径
 */
public class HttpUrl {

	/**
	 * Cached instance. It stays null until the first getInstance call, and that call fixes every
	 * address below.
	 */
	private static HttpUrl httpUrl;

	/**
	 * Builds the single instance lazily, so every caller after the first receives the same object
	 * and the same address strings.
	 */
	public static HttpUrl getInstance() {
		// The null check is the only guard, and nothing in this class resets the field, so the
		// first instance is kept from then on.
		if (null == httpUrl) {
			httpUrl = new HttpUrl();
		}
		return httpUrl;
	}

	
/*	************************合同PDF展示地址**************************/	
	
	public String LoanContractUrl = UIApplication.COMM_SERVER+"androidShowPdf/showpdf.html";

/*	************************配置信息接口**************************/
	public String URL000 = UIApplication.COMM_SERVER
			+ "loan/common/getParameters.do";
	
	
	/**
	 * Points at the app package file directly under the server root, not under the loan/ path that
	 * the service endpoints use.
	 */
	public String UpdateUrl =  UIApplication.COMM_SERVER
			+ "app/cashLoan.apk";

/*	************************登录接口**************************/
	public String URL001 = UIApplication.COMM_SERVER + "loan/login.do";

/*	************************获取图形验证码**************************/
	public String URL002 = UIApplication.COMM_SERVER
			+ "loan/sms/getImageCode.do";

/*	************************获取短信验证码**************************/
	public String URL003 = UIApplication.COMM_SERVER
			+ "loan/sms/getMobileMessage.do";

/*	************************用户注册**************************/
	public String URL004 = UIApplication.COMM_SERVER
			+ "loan/register/registerUser.do";

/*	************************用户忘记密码接口**************************/
	public String URL005 = UIApplication.COMM_SERVER
			+ "loan/password/forgetLoginPassword.do";

/*	************************忘记密码获取验证码**************************/
	public String URL005_1 = UIApplication.COMM_SERVER
			+ "loan/sms/getMobileIsExistMessage.do";

/*	************************消息管理（全部数据）**************************/
	public String URL006 = UIApplication.COMM_SERVER + "loan/message/getMsg.do";

/* ************************ 系统升级接口 **************************/
	public String URL007 = UIApplication.COMM_SERVER + "loan/";

/*	************************密码设置接口**************************/
	public String URL008 = UIApplication.COMM_SERVER
			+ "loan/password/savePassword.do";

/*	************************基本账户接口**************************/
	public String URL009 = UIApplication.COMM_SERVER
			+ "loan/account/showBasicAccount.do";

/*	************************检测账户接口**************************/
	public String URL010 = UIApplication.COMM_SERVER
			+ "loan/account/chackAccount.do";
	
	/*	************************设置账户获取验证码接口**************************/
	public String URL010_01 = UIApplication.COMM_SERVER
			+ "loan/account/sendMessage.do";	

/*	************************检测识别码接口**************************/
	public String URL010_1 = UIApplication.COMM_SERVER
			+ "loan/account/chackMessageCode.do";

/*	************************认证接口**************************/
	public String URL011 = UIApplication.COMM_SERVER
			+ "loan/authentication/getAuthenticationItems.do";// 获取认证项

	/**
	 * Grouped with the authentication endpoints but addressed under loanApply, the same path
	 * segment as URL016.
	 */
	public String URL011_1 = UIApplication.COMM_SERVER
			+ "loan/loanApply/submitData.do";// 立即提交

	/**
	 * The comment that describes this entry sits on the line below it, and the same holds for the
	 * next three entries.
	 */
	public String URL011_2 = UIApplication.COMM_SERVER
			+ "loan/authentication/authentication.do";
	// 提交认证项

	public String URL011_3 = UIApplication.COMM_SERVER
			+ "loan/authentication/getZmxyAuthUrl.do";
	// 芝麻信用认证

	public String URL011_4 = UIApplication.COMM_SERVER
			+ "loan/authenticate/zmxyCallBack.do";
	// 获取芝麻返回结果

	public String URL011_5 = UIApplication.COMM_SERVER
			+ "loan/authentication/authPhoneContact.do";
	// 同步联系人

/*	************************高级认证接口**************************/
	public String URL012 = UIApplication.COMM_SERVER
			+ "loan/authentication/advancedAuthenticationItems.do";

/*	************************流程处理接口**************************/
	public String URL013 = UIApplication.COMM_SERVER + "loan/";

/*	************************验证支付密码接口**************************/
	public String URL014 = UIApplication.COMM_SERVER
			+ "loan/password/checkBussinessPwd.do";

/*	************************文件上传**************************/
	public String URL015 = UIApplication.COMM_SERVER + "loan/";

/*	************************新增申请单接口**************************/
	public String URL016 = UIApplication.COMM_SERVER
			+ "loan/loanApply/addLoanApply.do";
	/**
	 * Shares the loanApply segment with URL016 and URL011_1, so moving that segment on the server
	 * means changing all three fields.
	 */
	public String URL016_1 = UIApplication.COMM_SERVER
			+ "loan/loanApply/updateLoanApply.do";	//更新借款申请信息

/*	************************身份认证接口**************************/
	public String URL017 = UIApplication.COMM_SERVER
			+ "loan/authenticate/authCertInfo.do";

	/**
	 * Holds the same path as URL024. The two fields are separate strings, so editing one does not
	 * change the other.
	 */
	public String URL017_1 = UIApplication.COMM_SERVER
			+ "loan/authenticate/authBankCardInfo.do";

/*	************************获取银行列表**************************/
	public String URL018 = UIApplication.COMM_SERVER
			+ "loan/bindCard/getBankList.do";

/*	************************获取首次绑定验证码**************************/
	public String URL019 = UIApplication.COMM_SERVER
			+ "loan/bindCard/getMobileCodeForBind.do";

/*	************************再次绑定获取验证码**************************/
	public String URL020 = UIApplication.COMM_SERVER
			+ "loan/bindCard/getMobileCodeForBindAgain.do";
/*	************************首次绑定单笔**************************/
	public String URL021 = UIApplication.COMM_SERVER
			+ "loan/bindCard/toBind.do";

/*	************************获取账户列表**************************/
	public String URL022 = UIApplication.COMM_SERVER
			+ "loan/bindCard/getAccountList.do";

/*	************************绑定卡解绑**************************/
	public String URL023 = UIApplication.COMM_SERVER
			+ "loan/bindCard/toUnbind.do";

/*	************************再次绑定单笔**************************/
	public String URL024 = UIApplication.COMM_SERVER
			+ "loan/authenticate/authBankCardInfo.do";

/*	************************流程控制接口**************************/
	public String URL025 = UIApplication.COMM_SERVER
			+ "loan/process/control.do";

/*	************************签名接口**************************/
	public String URL026 = UIApplication.COMM_SERVER
			+ "loan/sign/signature.do";

/*	************************规划明细**************************/
	public String URL027 = UIApplication.COMM_SERVER
			+ "loan/plan/getLoanApplys.do";

/* ************************ 借款流程轨迹接口 **************************/
	public String URL029 = UIApplication.COMM_SERVER
			+ "loan/plan/getLoanApplyDetail.do";

/* ************************ 还款接口 **************************/
	public String URL030 = UIApplication.COMM_SERVER + "loan/";

/* ************************ 贷款合同接口 **************************/
	public String URL031 = UIApplication.COMM_SERVER
			+ "loan/loanContract/showLoanContract.do";
	/**
	 * Sits beside URL031 under the loanContract segment. Unlike LoanContractUrl at the top, both
	 * go through the loan/ service path rather than the PDF page.
	 */
	public String URL031_1 = UIApplication.COMM_SERVER + "loan/loanContract/loanAgreement.do";
/* ************************ 退出接口 **************************/
	public String URL032 = UIApplication.COMM_SERVER + "loan/logout.do";

/*	************************个人信息**************************/
	public String URL033 = UIApplication.COMM_SERVER
			+ "loan/userInfo/getUserInfo.do";

/*	************************获取产品信息**************************/
	public String URL034 = UIApplication.COMM_SERVER + "loan/loanApply/getProductInfos.do";

/*	************************获取最新一条消息**************************/
	public String URL035 = UIApplication.COMM_SERVER + "loan/message/userMsgs.do";
	
	/**
	 * Uses the same message segment as URL006 and URL035.
	 */
	public String URL035_1 = UIApplication.COMM_SERVER + "loan/message/read.do";

/* ************************获取首页广告 **************************/
	public String URL036 = UIApplication.COMM_SERVER + "loan/advert/getPositionInfo.do";

/* ************************收集地理位置 **************************/
	public String URL037 = UIApplication.COMM_SERVER + "loan/location/collectLocation.do";
	
	
	/**
	 * This and the following addresses live under cash_loan/views and end in .html, so they name
	 * static pages rather than .do service calls like the fields above.
	 */
	public String CREDIT_AGREEMENT = UIApplication.COMM_SERVER
			+ "cash_loan/views/credit_agreement.html";// 信用认证协议

	/**
	 * Like its neighbours, built from COMM_SERVER at construction, so it follows the same server
	 * as the service endpoints.
	 */
	public String FOUND = UIApplication.COMM_SERVER + "cash_loan/views/found.html";// 常见问题

	public String PROBLEMS = UIApplication.COMM_SERVER
			+ "cash_loan/views/problems.html";// 问题反馈

	/**
	 * Distinct from URL031 and LoanContractUrl, which reach the contract through the service path
	 * and the PDF page.
	 */
	public String LOAN_CONTRACT = UIApplication.COMM_SERVER
			+ "cash_loan/views/borrowing_pages.html";// 贷款合同

	public String REGISTRATION_AGREEMENT = UIApplication.COMM_SERVER
			+ "cash_loan/views/registration_agreement.html";// 注册协议

	public String ABOUT = UIApplication.COMM_SERVER
			+ "cash_loan/views/about.html";// 关于巴豆巴豆

}
