/*
 * Shows a modal update prompt built from an UpdateResponse. onCreate inflates the layout, and init
 * fills in the message text and the button labels. onClick passes the user's choice to the
 * OnSelectListener and then closes the dialog. forceUpdate only changes the cancel button's label
 * and is handed to onCancel; in both cases the dialog cannot be dismissed by back press.
 * setOnSelectListener must be called before either button is clicked.
 */
package com.rentato.qianbaocashloan.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.response.UpdateResponse;

/**
 * 更新提示
 */
public class UpdateDialog extends AlertDialog implements View.OnClickListener {

	private Context ctx;
	/**
	 * May be null, and then the content text is left as the layout defines it.
	 */
	private UpdateResponse info;
	/**
	 * When true, the cancel button is labelled as quitting the app; the flag is handed unchanged
	 * to onCancel.
	 */
	private boolean forceUpdate;
	private OnSelectListener listener;

	/**
	 * Sets neither info nor forceUpdate, so init builds no message and gives the cancel button the
	 * "later" label.
	 */
	public UpdateDialog(Context context,boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public UpdateDialog(Context context,boolean forceUpdate, UpdateResponse info) {
		super(context);
		ctx = context;
		this.info = info;
		this.forceUpdate = forceUpdate;
		
		// Only the window height is changed, to wrap its content; this is done in the constructor,
		// before onCreate runs.
		Window m_window = getWindow();
		WindowManager.LayoutParams m_windLayoutParams = m_window.getAttributes();
		m_windLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		m_window.setAttributes(m_windLayoutParams);
	}

	/**
	 * With info left null, no message is built and both listener callbacks receive null.
	 */
	public UpdateDialog(Context context,boolean forceUpdate) {
		super(context);
		ctx = context;
		this.forceUpdate = forceUpdate;
		
		Window m_window = getWindow();
		WindowManager.LayoutParams m_windLayoutParams = m_window.getAttributes();
		m_windLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		m_window.setAttributes(m_windLayoutParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_commalert);
		init();
	}

	private void init() {
		TextView tv_update_content = (TextView) findViewById(R.id.tv_content);

		Button bt_update_id_ok = (Button) findViewById(R.id.bt_ok);
		bt_update_id_ok.setText("立即更新");
		Button bt_update_id_cancel = (Button) findViewById(R.id.bt_cancel);

		bt_update_id_ok.setOnClickListener(this);
		bt_update_id_cancel.setOnClickListener(this);

		// Turns off back-press dismissal, so the two buttons are the only way to close the dialog.
		setCancelable(false);
		if (info != null) {
			String size = info.getSize();
			if(!(TextUtils.isEmpty(size))){
				// size is taken as a byte count in text form; text that is not a number makes
				// parseFloat throw NumberFormatException.
				Float fileSize = Float.parseFloat(size);
				// Example: "2621440" becomes 2621440/1048576 = 2.5, which is rounded to two
				// decimals and shown as "2.50MB". "2048" gives "2.0KB", because the KB and byte
				// branches append the float directly instead of using String.format.
				if(fileSize > (1024 * 1024)){
					size = String.format("%.2f", (Math.round((fileSize/(1024*1024))*100))/100f)+"MB";
				}else if(fileSize > 1024){
					size = ""+Math.round((fileSize/1024)*100)/100f+"KB";
				}else{
					size = ""+Math.round(fileSize*100)/100f+"字节";
				}
			}
			// Each part is added only when it is non-empty; the lines are separated by CRLF, while
			// the log heading uses a bare \n.
			String updateMsg = "";
			if(!(TextUtils.isEmpty(info.getLatest_version()))){
				updateMsg += "最新版本:"+info.getLatest_version()+"\r\n";
			}
			if(!(TextUtils.isEmpty(size))){
				updateMsg += "新版本大小:"+size+"\r\n";
			}
			if(!(TextUtils.isEmpty(info.getUpdate_log()))){
				updateMsg += "更新内容:\n"+info.getUpdate_log();
			}
			tv_update_content.setText(updateMsg);
		}
		
		if(forceUpdate){
			bt_update_id_cancel.setText("退出应用");
		}else{
			bt_update_id_cancel.setText("以后再说");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// Each button notifies the listener first and then calls cancel(), so a cancel listener,
		// if one is set, also fires.
		case R.id.bt_ok:
			listener.onSubmit(info);
			cancel();
			break;
		case R.id.bt_cancel:
			listener.onCancel(info,forceUpdate);
			cancel();
			break;
		default:
			break;
		}
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.listener = onSelectListener;
	}

	public interface OnSelectListener {
		public void onSubmit(UpdateResponse info);
		public void onCancel(UpdateResponse info, boolean forceUpdate);
	}
}
