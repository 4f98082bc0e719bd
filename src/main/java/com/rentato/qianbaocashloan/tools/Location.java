/*
 * Wraps an AMap location client that asks for one high-accuracy fix with an address and reports
 * the outcome to a single OnLocateListener. startLocation starts the client and schedules this
 * object as a ten-second timeout. The inner listener stores each result in aMapLocation and passes
 * it on as a success or a failure. When run fires, it reports failure only if nothing arrived.
 * After destroyLocation the client is null, so startLocation must not be called again.
 */
package com.rentato.qianbaocashloan.tools;

import android.content.Context;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.rentato.qianbaocashloan.base.OnLocateListener;
import com.rentato.qianbaocashloan.base.UIApplication;

public class Location implements Runnable {
	private Context mContext;
	private AMapLocation aMapLocation;
	public OnLocateListener myLocateListener;
	
	public AMapLocationClient mLocationClient = null;
	public MyLocationListenner myListener = new MyLocationListenner();
	
	public Location(Context context) {
		mContext = context;
		mLocationClient = new AMapLocationClient(context);
		mLocationClient.setLocationListener(myListener);
		AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);// 设置是否需要显示地址信息
		mLocationOption.setOnceLocation(true);// 设置是否单次定位
		mLocationOption.setWifiActiveScan(true);// 设置是否强制刷新WIFI，默认为false
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);// 设置发送定位请求的时间间隔,最小值为1000ms,默认为2000ms
		mLocationClient.setLocationOption(mLocationOption);// 设置定位参数
	}
	
	public AMapLocationClient getLocationClient() {
		return mLocationClient;
	}

	public void startLocation() {
		
		// A retry after stopLocation registers the listener again and forgets the last answer,
		// so this attempt reports its own result or its own timeout.
		aMapLocation = null;
		mLocationClient.setLocationListener(myListener);
		mLocationClient.startLocation();
		// The Handler binds to the calling thread's looper, so startLocation needs a looper thread
		// such as the main thread, and run executes there.
		new Handler().postDelayed(this, 10000); // 10秒无反应未定位成功
	}
	
	public void stopLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.unRegisterLocationListener(myListener);
		}
	}
	
	public void destroyLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			mLocationClient.unRegisterLocationListener(myListener);
		}
		mLocationClient = null;
	}
	
	@Override
	public void run() {
		// Any callback, even an error, leaves aMapLocation non-null, so the timeout then does
		// nothing; with no answer, onFail receives null.
		if (aMapLocation == null) {
			if (myLocateListener != null)
				myLocateListener.onFail(aMapLocation);
			stopLocation();
		}
	}
	
	public void setMyLocateListener(OnLocateListener myLocateListener) {
		this.myLocateListener = myLocateListener;
	}
	
	public void unregistMyLocateListener() {
		myLocateListener = null;
	}
	
	public class MyLocationListenner implements AMapLocationListener {
		@Override
		public void onLocationChanged(AMapLocation location) {
			aMapLocation = location;
			if (myListener != null && location != null) {
				// Error code 0 means a fix; success also sets the app-wide isLocateSuccess flag,
				// but only when a listener is attached.
				if (location.getErrorCode() != 0) {// 失败，提示重新定位
					if (myLocateListener != null)
						myLocateListener.onFail(location);
				} else {
					if (myLocateListener != null) {//定位成功
						myLocateListener.onSuccess(location);
						UIApplication.isLocateSuccess = true;
					}
				}
			} else {
				if (myLocateListener != null)
					myLocateListener.onFail(location);
			}
		}
	}
}
