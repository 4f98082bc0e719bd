/*
 * Checks for and installs updates, either a new APK or a zipped web-resource bundle, and reports
 * every outcome to the caller's Handler as message codes. On first run, CopyFromAssets unpacks the
 * bundled "www" assets on a worker thread. update() records the server's URL, size and force flag,
 * then shows a confirm dialog; accepting opens a progress dialog and starts downloadThread. The
 * worker posts progress and completion to down_handler, which runs install() on the constructing
 * thread. The fields written by update() are read later by the download thread and the install
 * methods, so update() must come first.
 */
package com.zl.mb.start;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zl.mb.domain.UpdateResponse;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateManager{

	private Context mContext;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;
	private Handler mHandler;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private int progress;
	private boolean cancelUpdate = false;
	private String mSavePath,mWebSavePath;
	private String updateUrl = "";
	private boolean isApkUpdate = false;
	private boolean forceUpdate = false;
	private String updateFileName = "";
	private long fileSize = 0;
	private String webVersion = "";

	@SuppressLint("HandlerLeak")
	private Handler down_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD:
					if(mProgress != null) {
						mProgress.setProgress(progress);
					}
					break;
				case DOWNLOAD_FINISH:
					if (mDownloadDialog != null) {
						mDownloadDialog.dismiss();
					}
					install();
					break;
			}
		}
	};

	public UpdateManager(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	/**
	 * 首次运行时拷贝assets资源，完成后通知handler
	 */
	public void CopyFromAssets(boolean isFirst) {
		// The caller receives what 0 either way: after the copy finishes on the worker thread, or
		// at once when isFirst is false.
		if (isFirst) {
			new Thread() {
				@Override
				public void run() {
					long time1 = System.currentTimeMillis();
					// The destination is concatenated directly with entry names below, so it is
					// expected to end with a separator.
					CopyAssets("www", AppUtils.getLocalPath(mContext));
					long time2 = System.currentTimeMillis();
					System.out.println("assets目录拷贝花费" + (time2 - time1) / 1000 + "秒");
					mHandler.sendEmptyMessage(0);
					super.run();
				}
			}.start();
		} else {
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * 拷贝资源
	 * 
	 * @param assetDir
	 * @param dir
	 */
	private synchronized void CopyAssets(String assetDir, String dir) {
		// Each copied file is unzipped in place and the copy deleted; names without a dot are
		// treated as folders and recursed into, with "/" appended to dir. For example, assetDir
		// "www" with entry "img" recurses into ("www/img", dir + "img/").
		String[] files;
		try {
			// If the asset folder cannot be listed the method returns silently and nothing is
			// copied.
			files = mContext.getResources().getAssets().list(assetDir);
		} catch (IOException e) {
			return;
		}
		File mWorkingPath = new File(dir);
		// if this directory does not exists, make one.
		if (!mWorkingPath.exists()) {
			if (!mWorkingPath.mkdirs()) {
				Log.e("--CopyAssets--", "cannot create directory.");
			}
		}
		for (int i = 0; i < files.length; i++) {
			try {
				String fileName = files[i];
				// we make sure file name not contains '.' to be a folder.
				if (fileName.contains(".")) {// 是文件
					File outFile = new File(mWorkingPath, fileName);
					// Deleting first means an existing file of the same name is always replaced.
					if (outFile.exists()) {
						outFile.delete();
					}
					InputStream in = null;
					if (assetDir.length() != 0) {
						in = mContext.getAssets().open(assetDir + "/" + fileName);
					} else {
						in = mContext.getAssets().open(fileName);
					}
					OutputStream out = new FileOutputStream(outFile);
					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.flush();
					in.close();
					out.close();
					// The archive path is built as dir + fileName, which matches outFile only when
					// dir ends with "/".
					CompressUtil.unZip(dir + fileName);
					File file = new File(dir + fileName);
					if (file.exists()) {
						file.delete();
					}
				} else {
					if (assetDir.length() == 0) {

						CopyAssets(fileName, dir + fileName + "/");
					} else {
						CopyAssets(assetDir + "/" + fileName, dir + fileName + "/");
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 安装app或者更新资源
	 */
	private void install(){
		if(isApkUpdate){
			installApk();
		}else{
			installWeb();
		}
	}

	/**
	 * 检查版本
	 * 
	 * @param response
	 *            服务端的信息
	 */
	public void update(UpdateResponse response,Context context) {
		// A non-null APK version selects an app update; otherwise the web fields describe a
		// resource update.
		if (response.getVersion().getApkVersion() != null) {
			updateUrl = response.getVersion().getApkPath();
			isApkUpdate = true;
			// The file name is the text after the last "/"; with no slash lastIndexOf gives -1, so
			// the whole URL is used.
			updateFileName = updateUrl.substring(updateUrl.lastIndexOf("/") + 1);
			// Long.parseLong throws NumberFormatException if the size is not a plain integer
			// string.
			fileSize = Long.parseLong(response.getVersion().getApkSize());
			// Only "1" sets forceUpdate; "0" or any other value leaves its current value.
			if("0".equals(response.getVersion().getApkForce())){;

			}else if("1".equals(response.getVersion().getApkForce())){
				forceUpdate=true;
			}
		} else {
			webVersion = response.getVersion().getWebVersion();
			updateUrl = response.getVersion().getWebPath();
			isApkUpdate = false;
			updateFileName = updateUrl.substring(updateUrl.lastIndexOf("/") + 1);
			fileSize = Long.parseLong(response.getVersion().getWebSize());
			if("0".equals(response.getVersion().getWebForce())){

			}else if("1".equals(response.getVersion().getWebForce())){
				forceUpdate=true;
			}
		}

		showNoticeDialog();
	}

	/**
	 * 显示提示对话框
	 */
	private void showNoticeDialog() {
		String size;
		// Integer division truncates: 3,500,000 bytes shows "3MB", and exactly 1,048,576 bytes
		// fails the strict test and shows "1024KB".
		if(fileSize > 1048576){	 // 1024*1024
 			size = (fileSize/1048576) + "MB";
		}else if(fileSize > 1024){
 			size = (fileSize/1024) + "KB";
		}else{
 			size = fileSize + "字节";
		}
		String size_msg = "文件大小: " + size;
		Builder builder = new AlertDialog.Builder(mContext);
		String title = "";
		String msg = "";
		if (isApkUpdate) {
			title = "软件更新";
			msg = "检测到新版本，立即更新吗？ " + size_msg;
		} else {
			title = "资源更新";
			msg = "检测到新资源，立即更新吗？ " + size_msg;
		}
		builder.setTitle(title);
		builder.setMessage(msg);
		String cancelStr = "稍后更新";
		if(forceUpdate){
			cancelStr = "取消";
		}
		builder.setPositiveButton("更新", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 显示下载对话框
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(cancelStr, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if(forceUpdate){
					// Declining sends what 5 when the update is forced and what 2 otherwise; the
					// download dialog's cancel button follows the same rule.
					mHandler.sendEmptyMessage(5);//直接退出
				}else{
					mHandler.sendEmptyMessage(2);//直接进入
				}

			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * 显示软件下载对话框
	 */
	private void showDownloadDialog() {
		Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("正在更新");
		// Kept in a field so down_handler can update it from progress messages.
		mProgress = new ProgressBar(mContext,null,android.R.attr.progressBarStyleHorizontal);
		builder.setView(mProgress);
		builder.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The download loop checks this flag after each chunk, so cancelling stops it
				// without sending DOWNLOAD_FINISH and install() never runs.
				cancelUpdate = true;
				if(forceUpdate){
					mHandler.sendEmptyMessage(5);
				}else{
					mHandler.sendEmptyMessage(2);
				}
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// 下载文件
		download();
	}

	private void download() {
		new downloadThread().start();
	}

	private class downloadThread extends Thread {
		@SuppressLint("ShowToast")
		@Override
		public void run() {
			try {
				// External storage must be mounted even for a web update, although that file is
				// written to internal storage.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					URL url = new URL(updateUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.connect();
					int length = conn.getContentLength();
					InputStream input = conn.getInputStream();
					mSavePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();//sdcard/Android/data/<application package>/files/....
					mWebSavePath = mContext.getFilesDir().getAbsolutePath() + "/www";//data/data/<application package>/files/www/....
					File webDir = new File(mWebSavePath);
					if (!webDir.exists()) {
						webDir.mkdir();
					}
					File file;
					if(isApkUpdate) {
						// An APK goes to the app's external Downloads folder; a web bundle goes to
						// filesDir/www, created above if absent.
						file = new File(mSavePath, updateFileName);
					}else{
						file = new File(mWebSavePath, updateFileName);
					}
					FileOutputStream fos = new FileOutputStream(file);
					int count = 0;
					byte buf[] = new byte[1024];
					do {
						int numread = input.read(buf);
						count += numread;
						// Percentage of the server's Content-Length; for example, with length
						// 2048, after the first full 1024-byte read progress is 50.
						progress = (int) (((float) count / length) * 100);
						// 更新进度
						down_handler.sendEmptyMessage(DOWNLOAD);
						// A read of 0 or less marks the end of the stream: completion is posted
						// and the loop ends before writing.
						if (numread <= 0) {
							// 下载完成
							down_handler.sendEmptyMessage(DOWNLOAD_FINISH);
							break;
						}
						fos.write(buf, 0, numread);
					} while (!cancelUpdate);// 点击取消就停止下载
					fos.close();
					input.close();
				} else {
					down_handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "SD卡不存在！", Toast.LENGTH_SHORT).show();
						}
					});
					mHandler.sendEmptyMessage(forceUpdate ? 5 : 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure sends what 5, whether or not the update is forced.
				mHandler.sendEmptyMessage(5);
			}
			// 取消下载对话框显示
			if (mDownloadDialog != null) {
				mDownloadDialog.dismiss();
			}
		}
	}

	// 安装apk
	private void installApk() {
		File apkfile = new File(mSavePath, updateFileName);
		if (!apkfile.exists()) {
			mHandler.sendEmptyMessage(2);
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	private void installWeb(){
		// Looks for the archive under AppUtils.getLocalPath, so that path must name the file the
		// download thread wrote; if absent, what 2 is sent.
		File webfile = new File(AppUtils.getLocalPath(mContext) + updateFileName);
		if (!webfile.exists()) {
			mHandler.sendEmptyMessage(2);
			return;
		}
		try {
			CompressUtil.unZip(AppUtils.getLocalPath(mContext) + updateFileName);
			webfile.delete();
			Message msg = new Message();
			Bundle data = new Bundle();
			// Integer.parseInt throws on a non-numeric version, which the catch below turns into
			// what 2; on success the caller gets what 3 with the version under the key
			// "webVersion".
			data.putInt("webVersion", Integer.parseInt(webVersion));
			msg.setData(data);
			msg.what = 3;
			mHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(2);
		}

	}
}
