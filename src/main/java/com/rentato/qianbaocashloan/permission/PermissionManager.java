/*
 * Requests runtime permissions from any Context. request first checks which permissions are
 * missing. If none are, onGranted runs at once; otherwise the listener and the missing list are
 * stored and PermissionActivity is started in a new task. PermissionActivity later calls onResult,
 * which consumes the stored pair and reports granted or denied. Only one request can be pending,
 * so a second request before the result replaces the first listener.
 */
package com.rentato.qianbaocashloan.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：已全部授权时直接回调 onGranted；否则启动透明的 PermissionActivity 申请，
 * 结果由它通过 onResult 交回。
 */
public class PermissionManager {

    /**
     * Because this may be an application context, starting an activity from it needs the
     * FLAG_ACTIVITY_NEW_TASK added in request.
     */
    private final Context mContext;
    private PermissionListener mListener;
    private String[] mRequested;

    public PermissionManager(Context appContext) {
        mContext = appContext;
    }

    public void request(PermissionOptions options, PermissionListener listener) {
        List<String> denied = getDenied(options.getPermissions());
        if (denied.isEmpty()) {
            listener.onGranted();
            return;
        }
        mListener = listener;
        // Only the missing permissions are sent, so the dialog never asks again for ones already
        // held.
        mRequested = denied.toArray(new String[denied.size()]);
        Intent intent = new Intent(mContext, PermissionActivity.class);
        intent.putExtra(PermissionActivity.EXTRA_PERMISSIONS, mRequested);
        intent.putExtra(PermissionActivity.EXTRA_RATIONAL_MESSAGE, options.getRationalMessage());
        intent.putExtra(PermissionActivity.EXTRA_DENIED_MESSAGE, options.getDeniedMessage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * 未授权的权限；API 23 以下安装时即已授权
     */
    List<String> getDenied(String[] permissions) {
        List<String> denied = new ArrayList<String>();
        // Below API 23 the list is always empty, so request calls onGranted directly and never
        // starts the activity.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return denied;
        }
        for (String permission : permissions) {
            if (mContext.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * PermissionActivity 收到结果后调用：重新检查所申请的权限并回调监听
     *
     * @return 仍未授权的权限
     */
    List<String> onResult() {
        // The pending state is read and cleared before notifying, so a listener can start a new
        // request from its callback without that request being wiped.
        PermissionListener listener = mListener;
        String[] requested = mRequested;
        mListener = null;
        mRequested = null;
        // With no pending request, nothing is reported and an empty list comes back, so
        // PermissionActivity shows no denied toast.
        if (listener == null || requested == null) {
            return new ArrayList<String>();
        }
        List<String> denied = getDenied(requested);
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
        return denied;
    }
}
