/*
 * Dialog that shows the layout for an app update's download progress and cannot be dismissed with
 * the back key or an outside touch.
 */
package com.rentato.qianbaocashloan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.rentato.qianbaocashloan.R;

/**
 * 新版本下载进度对话框（进度条 pb_update，百分比 tv_progress，由 UpdateManager 更新）。
 */
public class UpdateDownloadDialog extends Dialog {

	/**
	 * theme is the style resource passed on to the platform Dialog.
	 */
	public UpdateDownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_update);
		// 下载中不可取消，由下载完成或出错时关闭
		setCancelable(false);
	}
}
