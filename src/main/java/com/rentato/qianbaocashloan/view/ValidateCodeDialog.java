/*
 * Dialog that asks for a code or password. onCreate binds the title, the optional explanation, the
 * hint and the input type. The confirm button cancels the dialog and then passes the trimmed entry
 * to the listener, while the close icon cancels without any callback.
 */
package com.rentato.qianbaocashloan.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;

/**
 * 验证码/查询密码输入对话框：标题、可选说明、输入框和确定按钮。确定后关闭并回调输入内容。
 */
public class ValidateCodeDialog extends Dialog implements View.OnClickListener {

	private String title;
	private String comment;
	private String hint;
	/**
	 * -1 means no input type has been requested, which leaves the layout's own type in place.
	 */
	private int inputType = -1;
	private EditText et_code_validate;
	private OnDialogConnectClickListener listener;

	public ValidateCodeDialog(Context context, int theme, String title, String comment, String hint) {
		super(context, theme);
		this.title = title;
		this.comment = comment;
		this.hint = hint;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_validate_code);

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		if (TextUtils.isEmpty(comment)) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setText(comment);
		}
		et_code_validate = (EditText) findViewById(R.id.et_code_validate);
		et_code_validate.setHint(hint);
		if (inputType != -1) {
			et_code_validate.setInputType(inputType);
		}
		ImageView iv_code_validate = (ImageView) findViewById(R.id.iv_code_validate);
		iv_code_validate.setOnClickListener(this);
		Button bt_code_validate = (Button) findViewById(R.id.bt_code_validate);
		bt_code_validate.setOnClickListener(this);
	}

	/** 可在 show() 前后调用。 */
	public void setEditInputType(int type) {
		// The type is also stored so that onCreate can apply it when the views do not exist yet.
		inputType = type;
		if (et_code_validate != null) {
			et_code_validate.setInputType(type);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_code_validate:
			cancel();
			break;
		case R.id.bt_code_validate:
			// The value is read and trimmed before cancel, so "  1234 " arrives as "1234". An
			// empty entry is still delivered.
			String value = et_code_validate.getText().toString().trim();
			cancel();
			if (listener != null) {
				listener.onSure(v, value);
			}
			break;
		}
	}

	public void setOnDialogConnectClickListener(OnDialogConnectClickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogConnectClickListener {
		void onSure(View v, String editValue);
	}
}
