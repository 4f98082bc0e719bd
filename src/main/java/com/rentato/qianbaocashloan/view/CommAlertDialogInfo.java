/*
 * Holds the settings that CommAlertDialog reads in onCreate: the message, the two button labels,
 * whether each button is shown, and whether a touch outside cancels the dialog.
 */
package com.rentato.qianbaocashloan.view;

public class CommAlertDialogInfo {

	public CommAlertDialogInfo() {
	}

	private String content;
	/**
	 * With the no-arg constructor, both buttons are visible with these default labels and an
	 * outside touch cancels the dialog.
	 */
	private String submitText = "确定";
	private String cancelText = "取消";

	private boolean bt_submit_visible = true;
	private boolean bt_cancel_visible = true;

	private boolean touchOutside = true;

	/**
	 * Every setting is overwritten here, so null labels give buttons with null text instead of the
	 * defaults.
	 */
	public CommAlertDialogInfo(String content, String submitText,
			String cancelText, String submitLink, boolean bt_submit_visible,
			boolean bt_cancel_visible, boolean touchOutside) {
		super();
		this.content = content;
		this.submitText = submitText;
		this.cancelText = cancelText;
		this.bt_submit_visible = bt_submit_visible;
		this.bt_cancel_visible = bt_cancel_visible;
		this.touchOutside = touchOutside;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSubmitText() {
		return submitText;
	}

	public void setSubmitText(String submitText) {
		this.submitText = submitText;
	}

	public String getCancelText() {
		return cancelText;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText;
	}

	public boolean isBt_submit_visible() {
		return bt_submit_visible;
	}

	public void setBt_submit_visible(boolean bt_submit_visible) {
		this.bt_submit_visible = bt_submit_visible;
	}

	public boolean isBt_cancel_visible() {
		return bt_cancel_visible;
	}

	public void setBt_cancel_visible(boolean bt_cancel_visible) {
		this.bt_cancel_visible = bt_cancel_visible;
	}

	public boolean isTouchOutside() {
		return touchOutside;
	}

	public void setTouchOutside(boolean touchOutside) {
		this.touchOutside = touchOutside;
	}

}
