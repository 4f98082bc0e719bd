/*
 * Static checks for form input: ID card numbers through a library validator, login and payment
 * passwords, and mobile numbers by regex.
 */
package com.rentato.qianbaocashloan.tools;

import android.text.TextUtils;

import com.zl.mb.tools.rulecheck.IdcardTool;

public class MatchesTool {

	private static final String TAG = MatchesTool.class.getSimpleName();

	// 手机号
	private static final String mobile = "^[1][34578][0-9]{9}$";
	
	private static final String login_password1 = "^[0-9]+";
	private static final String login_password2 = "^[a-zA-Z]+";
	private static final String login_password3 = "^[0-9a-zA-Z]{6,12}";
	

	// 用户名验证
	private static final String user_name = "[a-zA-Z0-9]{5,19}";

	// 支付密码
	private static final String pay_password = "[0-9]{6}";

	/**
	 * 身份证验证
	 */
	public static boolean isIdcard(String idCard) {
		if (TextUtils.isEmpty(idCard)) {
			return false;
		}
		IdcardTool.IdcardValidator idcardValidator = new IdcardTool.IdcardValidator();

		return idcardValidator.isValidatedAllIdcard(idCard);
	}

	/**
	 * 登录密码验证
	 */
	public static boolean isLoginPassword(String password) {
		boolean flag = false;
		if (!TextUtils.isEmpty(password)) {
			// String.matches tests the whole string, so this accepts 6 to 12 letters and digits
			// that are neither all digits nor all letters: "abc123" passes, "123456" and "abcdef"
			// fail.
			if (!password.matches(login_password1) && !password.matches(login_password2) && password.matches(login_password3)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 支付密码验证
	 */
	public static boolean isPayPassword(String password) {

		boolean flag = false;
		
		// 判断是否连续
		String asciiRun = "";
		for (int i = 33; i < 127; i++) {
			asciiRun += Character.toChars(i)[0];
		}

		if (!TextUtils.isEmpty(password)) {
			// Six digits that are not one repeated digit and are not a run found in ASCII 33 to
			// 126: "111111" and "234567" fail, "135790" passes.
			if (password.matches(pay_password) && !equalStr(password) && !asciiRun.contains(password)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 判断是否全部为相同字符
	 */
	public static boolean equalStr(String numOrStr) {

		boolean flag = true;

		// Throws on an empty string; isPayPassword only calls this after the six-digit check has
		// passed.
		char first = numOrStr.charAt(0);
		for (int i = 0; i < numOrStr.length(); i++) {
			if (first != numOrStr.charAt(i)) {
				flag = false;
				break;
			}
		}
		return flag;
	}
	
	/**
	 * 判断手机号 String
	 */
	public static boolean isMobile(String mobile) {
		// A null argument throws; an accepted number has 11 digits, starts with 1, and its second
		// digit is 3, 4, 5, 7 or 8.
		return mobile.matches(MatchesTool.mobile);
	}
}
