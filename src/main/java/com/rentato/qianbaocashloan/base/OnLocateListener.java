/*
 * Callback pair for an AMap location request: onSuccess receives the fix, onFail handles the rest.
 */
package com.rentato.qianbaocashloan.base;

import com.amap.api.location.AMapLocation;

/**
 * 定位结果回调
 */
public interface OnLocateListener {

    void onSuccess(AMapLocation location);

    /**
     * 定位失败；10秒超时无结果时 location 为 null
     */
    void onFail(AMapLocation location);
}
