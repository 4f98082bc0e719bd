/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the callback that receives each
 * report of AMapLocationClient.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
