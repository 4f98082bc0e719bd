/*
 * Checks the server for a newer app version, offers it in a dialog, downloads the package with a
 * progress bar and hands it to the system installer. checkUpdate posts the request. On success,
 * update compares the returned versions with the installed one and either shows the dialog or
 * reports onFinish. Both submit paths end in startInstall, which checks the signature first. The
 * listener must be set before checkUpdate, because every outcome is reported through it without a
 * null check.
 */
package com.rentato.qianbaocashloan.tools;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentato.qianbaocashloan.R;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.domain.UpdateParamInfo;
import com.rentato.qianbaocashloan.response.UpdateResponse;
import com.rentato.qianbaocashloan.view.LoadingDialog;
import com.rentato.qianbaocashloan.view.UpdateDialog;
import com.rentato.qianbaocashloan.view.UpdateDownloadDialog;
import com.squareup.okhttp.Request;
import com.zl.mb.comm.GlobalMsg;
import com.zl.mb.tools.assist.AssistTool;
import com.zl.mb.tools.core.OkHttpClientManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpdateManager {
	
    // 更新有关
	private Dialog mDownloadDialog;
    private ProgressBar mProgress;
    private TextView tv_progress;
    private Context ctx;
    /**
     * Computed once when the class loads; destDir plus "/" plus fileName is both where an earlier
     * download is looked for and the download target.
     */
    public static String destDir =   Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    public static String fileName = "cashLoan.apk";
    private File downloadFile;
    private String updateSize;
    private boolean forceUpdate;
    private String curVersion;
    private String latestVersion;
    private String forceVersion;
    private OnCheckUpdateListener onCheckUpdateListener;

	public UpdateManager(Context ctx) {
		forceUpdate = false;
		curVersion = "";
		latestVersion = "";
		forceVersion = "";
		this.ctx = ctx;
	}

	// 检查版本升级
	public void checkUpdate() {
		List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
		params.add(new OkHttpClientManager.Param("classCodes", "ANDROID_CASH_VERSION"));
		OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL000, new OkHttpClientManager.ResultCallback<UpdateResponse>() {
			
			@Override
			public void onError(Request request, Exception e) {
				onCheckUpdateListener.onError("", GlobalMsg.M0001);
			}

			@Override
			public void onResponse(UpdateResponse resp) {
				try {
					// Only result code 00000000 counts as success; any other code, a network error
					// or an exception from update reaches the listener as onError with an empty
					// code.
					if (!TextUtils.equals(resp.getResultCode(), "00000000")) {
						onCheckUpdateListener.onError("", GlobalMsg.M0001);
					} else {
						update(resp);
					}
				} catch (Exception e) {
					e.printStackTrace();
					onCheckUpdateListener.onError("", GlobalMsg.M0001);
				}
			}
			
			@Override
			public void onFinish(ProgressDialog pro) {
				pro.cancel();
			}

			@Override
			public ProgressDialog onStart() {
				return new LoadingDialog(ctx);
			}
		}, params, getClass().getName());
	}

	private void update(UpdateResponse resp) throws Exception {
		
		curVersion = AssistTool.APKManager.getVersion(ctx);
		List<UpdateParamInfo> updateParamInfos = resp.getANDROID_CASH_VERSION();
		// An empty list ends the check with onFinish, as if the app were current.
		if(updateParamInfos.size() > 0) {
			for(UpdateParamInfo info : updateParamInfos) {
				String code = info.getCode();
				String value = info.getValue();
				// Other codes are ignored; a missing entry leaves the version fields at their
				// constructor value, an empty string.
				if(TextUtils.equals(code, "force_update_version")) {
					forceVersion = value;
				}  else if(TextUtils.equals(code, "latest_version")) {
					latestVersion = value;
				} else if(TextUtils.equals(code, "size")) {
					updateSize = value;
				}
			}
			resp.setLatest_version(latestVersion);
			resp.setSize(updateSize);
			resp.setUpdate_log("");
			
			// The dialog appears only when a newer latest version exists, and forceUpdate then
			// marks it mandatory; otherwise onFinish is reported even if forceUpdate came out
			// true.
			boolean hasNewerVersion =  resp.isGreater(latestVersion, curVersion, false);
			forceUpdate =  resp.isGreater(forceVersion, curVersion, true);
			
			if(hasNewerVersion && !forceUpdate) {
				forceUpdate = false;
				showDownloadDialog(resp);
			} else if(hasNewerVersion && forceUpdate) {
				forceUpdate = true;
				showDownloadDialog(resp);
			} else {
				onCheckUpdateListener.onFinish();
			}
		} else {
			onCheckUpdateListener.onFinish();
		}

	}
	
	private void showDownloadDialog(UpdateResponse resp) {
		showUpdateDialog(ctx, forceUpdate, resp);
	}
	
	public void showUpdateDialog(Context context, final boolean forceUpdate, UpdateResponse info) {
		UpdateDialog upDialog = new UpdateDialog(context, forceUpdate, info);
		upDialog.show();
		upDialog.setOnSelectListener(new UpdateDialog.OnSelectListener() {
			
			@Override
			public void onSubmit(UpdateResponse info) {
				
				final File file = new File(destDir + "/" + fileName);
				
				// An earlier download that is not this app's signed package is deleted, so the
				// check below falls through to a fresh download.
				if (file.exists() && !hasAppSignature(ctx, file)) {
					file.delete();
				}
				
				if (file.exists()) { // 文件存在

					AssistTool.ToastManager.showNDebug(ctx, "请安装最新版本");
					startInstall(ctx, file);
					
				} else { // 未下载
					
					mDownloadDialog = new UpdateDownloadDialog(ctx, R.style.myStyle);
					mDownloadDialog.show();
				    mProgress = (ProgressBar) mDownloadDialog.findViewById(R.id.pb_update);
					mProgress.setIndeterminate(false);
					mProgress.setMax(100);
					tv_progress = (TextView) mDownloadDialog.findViewById(R.id.tv_progress);
					tv_progress.setText("0%");
					
					OkHttpClientManager.downloadAsyn(HttpUrl.getInstance().UpdateUrl, destDir, fileName, new OkHttpClientManager.ResultCallback<String>() {

						@Override
						public ProgressDialog onStart() {
							return null;
						}

						@Override
						public void onFinish(ProgressDialog pro) {}

						@Override
						public void onError(Request request, Exception e) {
							if(e != null)
							e.printStackTrace();
							// A failed download closes the progress dialog and reports onCancel
							// with the current forceUpdate flag.
							onCheckUpdateListener.onCancel(forceUpdate);
							mDownloadDialog.cancel();
						}

						@Override
						public void onResponse(String result) {
							// A non-null result does nothing here, because install starts from the
							// progress callback.
							if (result == null) {
								AssistTool.ToastManager.showNDebug(ctx, "下载出错！");
								onCheckUpdateListener.onCancel(forceUpdate);
								mDownloadDialog.cancel();
							}
						}
						
					}, new OkHttpClientManager.UIchangeListener() {
						
						@Override
						public void progressUpdate(long progress, long total, boolean done) {
							// Long arithmetic runs before the cast: 512 of 2048 bytes gives 51200
							// / 2048 = 25; reaching exactly 100 closes the dialog and starts
							// install.
							int percent = (int) (progress * 100 / total);
							mProgress.setProgress(percent);
							tv_progress.setText(percent + "%");
							if (percent == 100) {
								mDownloadDialog.cancel();
								startInstall(ctx, file);
							}
						}
					});
				}
			}

			@Override
			public void onCancel(UpdateResponse info, boolean forceUpdate) {
				onCheckUpdateListener.onCancel(forceUpdate);
			}
		});
	}
	public void setOnCheckUpdateListener(
			OnCheckUpdateListener onCheckUpdateListener) {
		this.onCheckUpdateListener = onCheckUpdateListener;
	}

	private boolean hasAppSignature(Context context, File file) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			// Missing signatures on either side reject the file, and NameNotFoundException also
			// yields false.
			if (archive == null || archive.signatures == null || installed.signatures == null) {
				return false;
			}
			// The archive must declare this app's package name and carry a signature array equal
			// element by element, in order, to the installed app's.
			return TextUtils.equals(context.getPackageName(), archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void startInstall(Context context, File file) {
		// Checked again after download, so a file that is not this app's package is deleted
		// instead of installed, and the caller hears of it as of any failed download.
		if (!hasAppSignature(context, file)) {
			file.delete();
			AssistTool.ToastManager.showNDebug(context, "下载出错！");
			onCheckUpdateListener.onCancel(forceUpdate);
			return;
		}
		Log.e("startInstall", file.getName());
		Intent install = new Intent();
		// NEW_TASK lets startActivity work from a context that is not an activity.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		install.setAction(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(install);
	}

	public interface OnCheckUpdateListener {
		void onStart();

		void onFinish();

		void onError(String code, String msg);

		void onCancel(boolean forceUpdate);
	}
}
