/*
 * Stand-in for the AMap location SDK (com.amap.api.location): a device location service.
 * startLocation reports, posted on the main looper, the last known fix that Android's
 * LocationManager holds (GPS, then network, then passive provider). With none it reports an
 * AMapLocation whose error code is 12 (no permission: every provider threw SecurityException)
 * or 13 (no fix). A once-location stops after one report; otherwise it repeats at the option's
 * interval until stopLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable reportTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            AMapLocation location = lastKnownLocation();
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.removeCallbacks(reportTask);
        handler.post(reportTask);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(reportTask);
    }

    private AMapLocation lastKnownLocation() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean permitted = false;
        boolean denied = false;
        if (lm != null) {
            for (String provider : PROVIDERS) {
                try {
                    Location fix = lm.getLastKnownLocation(provider);
                    permitted = true;
                    if (fix != null) {
                        return new AMapLocation(fix);
                    }
                } catch (SecurityException e) {
                    denied = true;
                } catch (IllegalArgumentException e) {
                    // provider not present on this device
                }
            }
        }
        AMapLocation none = new AMapLocation("");
        none.setErrorCode(denied && !permitted
                ? AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION
                : AMapLocation.ERROR_CODE_FAILURE_NOENOUGHSATELLITES);
        return none;
    }
}
