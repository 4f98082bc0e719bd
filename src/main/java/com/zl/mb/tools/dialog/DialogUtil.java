/*
 * Static builders for the app's alert and loading dialogs. Each builder shows its dialog at once,
 * disables dismissal by touching outside where set, and returns it. The connection-error, re-login
 * and loading builders register their dialog with the DialogManager singleton so it can later be
 * cancelled centrally; the three alert builders among them first cancel the dialog DialogManager
 * currently holds. A style of -1 selects the Builder's default theme; any other value is passed on
 * as the theme resource.
 */
package com.zl.mb.tools.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zl.mb.tools.uichange.DialogManager;

public class DialogUtil {
	private static RelativeLayout rl;

	/**
	 * 连接出错 提示框
	 * 
	 * @param ctx
	 * @param message
	 *            错误信息
	 */
	@SuppressLint("NewApi")
	public static Dialog connErrorDialog(Context ctx, int style, String message,
			OnClickListener posListener,OnClickListener negListener) {
		// Cancelling first keeps an earlier registered dialog from staying open under this one.
		DialogManager.getManager().cancelDialog();
		AlertDialog.Builder builder;
		if (style == -1) {
			builder = new AlertDialog.Builder(ctx);
		} else {
			builder = new AlertDialog.Builder(ctx, style);
		}
		builder.setTitle("系统提示");
		builder.setMessage(message);
		builder.setPositiveButton("重新连接", posListener);
		builder.setNegativeButton("取消", negListener);
		Dialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		// Registered after show() so DialogManager can dismiss it, for example through
		// closeLoadDialog.
		DialogManager.getManager().pushDialog(dialog);
		return dialog;
	}

	@SuppressLint("NewApi")
	public static Dialog connErrorDialog1(Context ctx, int style, String message) {
		DialogManager.getManager().cancelDialog();
		AlertDialog.Builder builder;
		if (style == -1) {
			builder = new AlertDialog.Builder(ctx);
		} else {
			builder = new AlertDialog.Builder(ctx, style);
		}
		builder.setMessage(message);
		// A null listener means the button simply closes the dialog.
		builder.setPositiveButton("确定", null);
		Dialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		DialogManager.getManager().pushDialog(dialog);
		return dialog;
	}

	/**
	 * 会话超时重新登录Dialog
	 * 
	 * @param ctx
	 * @param style
	 * @param posListener
	 * @return Dialog
	 */
	@SuppressLint("NewApi")
	public static Dialog reLoginDialog(Context ctx, int style, OnClickListener posListener,
			OnClickListener negListener) {
		DialogManager.getManager().cancelDialog();
		AlertDialog.Builder builder;
		if (style == -1) {
			builder = new AlertDialog.Builder(ctx);
		} else {
			builder = new AlertDialog.Builder(ctx, style);
		}
		builder.setTitle("系统提示");
		builder.setMessage("会话超时,请重新登录！");
		builder.setPositiveButton("去登录", posListener);
		builder.setNegativeButton("返回首页", negListener);
		Dialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		DialogManager.getManager().pushDialog(dialog);
		return dialog;

	}

	/**
	 * dialog，有标题，取消按钮仅在negListener不为空时显示
	 * 
	 * @param title
	 * @param message
	 * @param posListener
	 *            , 点击后关闭,Dialog
	 */
	@SuppressLint("NewApi")
	public static Dialog showDialog(Context ctx, int style, String title, String message, OnClickListener posListener,
			OnClickListener negListener) {
		// Unlike the other builders, this dialog neither cancels nor registers with DialogManager,
		// so the caller must dismiss it.
		AlertDialog.Builder builder;
		if (style == -1) {
			builder = new AlertDialog.Builder(ctx);
		} else {
			builder = new AlertDialog.Builder(ctx, style);
		}
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", posListener);
		if (negListener != null) {
			builder.setNegativeButton("取消", negListener);
		}
		Dialog dialog = builder.create();
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static void closeLoadDialog(Dialog dialog) {
		// Delegates to DialogManager so the dialog is dismissed through the same registry that
		// showLoadingView pushed it to.
		DialogManager.getManager().cancelDialog(dialog);
	}

	/**
	 * 自定义 Loading 加载View
	 * 
	 * @param ctx
	 * @param style
	 * @return
	 */
	@SuppressLint("NewApi")
	public static Dialog showLoadingView(Context ctx, int style) {
		// Here style is passed straight to the Dialog constructor; the -1 default check is not
		// applied.
		Dialog dialog = new Dialog(ctx, style);
		// The layout "progress" and the id "iv_loading" are looked up by name at run time, so both
		// must exist in the app package; getIdentifier returns 0 when a name is missing.
		int resourceId = ctx.getResources().getIdentifier("progress", "layout", ctx.getPackageName());
		View view = LayoutInflater.from(ctx).inflate(resourceId, null);
		int iv_loading_id = ctx.getResources().getIdentifier("iv_loading", "id", ctx.getPackageName());
		ImageView imageView = (ImageView) view.findViewById(iv_loading_id);
		// The ImageView's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		final AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
		if (ad != null) {
			ad.start();
		}
		dialog.setContentView(view);
		// Set after setContentView so the window fills the screen in both directions.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.show();
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				// Stopping the animation on dismiss pairs with the start above, whichever path
				// closes the dialog.
				ad.stop();
			}
		});
		DialogManager.getManager().pushDialog(dialog);
		return dialog;
	}
}
