/*
 * Bound service that asks the app-wide locator for one fix and posts the resulting longitude and
 * latitude to the URL037 endpoint, adding the user number when user info exists. A client binds,
 * gets the service from MyBinder and calls locate, and the result comes back through
 * locateListener. On destroy the service detaches its listener and cancels its pending requests.
 */
package com.rentato.qianbaocashloan.tools;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.rentato.qianbaocashloan.base.HttpUrl;
import com.rentato.qianbaocashloan.base.OnLocateListener;
import com.rentato.qianbaocashloan.base.UIApplication;
import com.squareup.okhttp.Request;
import com.zl.mb.domain.BaseResponse;
import com.zl.mb.tools.core.OkHttpClientManager;
import com.zl.mb.tools.log.LogTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位服务（绑定使用）：通过 UIApplication.location 定位一次，成功后把经纬度上报到 URL037
 */
public class LocateService extends Service {

    private static final String TAG = LocateService.class.getSimpleName();

    /**
     * There is one binder per service, and getService gives bound clients this instance so they
     * can call locate directly.
     */
    private final MyBinder binder = new MyBinder();

    public class MyBinder extends Binder {
        public LocateService getService() {
            return LocateService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * 尚未定位成功时开始定位，结果上报服务器
     */
    public void locate() {
        // The listener is set on the shared UIApplication.location before locateOnce is called, so
        // the result of this request reaches this service.
        UIApplication.location.setMyLocateListener(locateListener);
        UIApplication.locateOnce();
    }

    private OnLocateListener locateListener = new OnLocateListener() {
        @Override
        public void onSuccess(AMapLocation location) {
            LogTool.i(TAG, "定位成功：" + location.getLongitude() + "," + location.getLatitude());
            // Only successful fixes are uploaded. A failure is only logged, with "超时" when no
            // location object is passed.
            collectLocation(location);
        }

        @Override
        public void onFail(AMapLocation location) {
            LogTool.i(TAG, "定位失败：" + (location == null ? "超时" : "" + location.getErrorCode()));
        }
    };

    /**
     * 收集地理位置(37)
     */
    private void collectLocation(AMapLocation location) {
        List<OkHttpClientManager.Param> params = new ArrayList<OkHttpClientManager.Param>();
        // userNo is sent only when user info exists, so a location taken without it goes up
        // without a user number.
        if (UIApplication.userInfo != null) {
            params.add(new OkHttpClientManager.Param("userNo", UIApplication.userInfo.getUserNo()));
        }
        params.add(new OkHttpClientManager.Param("longitude", String.valueOf(location.getLongitude())));
        params.add(new OkHttpClientManager.Param("latitude", String.valueOf(location.getLatitude())));
        // The request is tagged with TAG, which lets onDestroy cancel it through cancelAll.
        OkHttpClientManager.postAsyn(HttpUrl.getInstance().URL037, new OkHttpClientManager.ResultCallback<BaseResponse>() {
            @Override
            public void onError(Request request, Exception e) {
                LogTool.i(TAG, "上报位置失败：" + e);
            }

            @Override
            public void onResponse(BaseResponse resp) {
                if (resp != null) {
                    LogTool.i(TAG, "上报位置：" + resp.getResultCode() + " " + resp.getResultMessage());
                }
            }

            @Override
            public ProgressDialog onStart() {
                // Returning null means no progress dialog is shown for this background upload, so
                // onFinish receives null and skips the cancel.
                return null;
            }

            @Override
            public void onFinish(ProgressDialog pro) {
                if (pro != null) {
                    pro.cancel();
                }
            }
        }, params, TAG);
    }

    @Override
    public void onDestroy() {
        // The listener is unregistered only if it is still this service's own, so a listener that
        // another component has set in the meantime stays in place.
        if (UIApplication.location.myLocateListener == locateListener) {
            UIApplication.location.unregistMyLocateListener();
        }
        OkHttpClientManager.cancelAll(TAG);
        super.onDestroy();
    }
}
