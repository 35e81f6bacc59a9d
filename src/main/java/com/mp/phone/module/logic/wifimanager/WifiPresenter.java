/*
 * Supports the pen Wi-Fi screens with a context-bound helper: it tests whether a network type
 * string is secured, reports whether the GPS provider is on, and asks the pen for its Wi-Fi list,
 * whose reply arrives later as a broadcast.
 */
package com.mp.phone.module.logic.wifimanager;

import android.content.Context;
import android.location.LocationManager;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;

public class WifiPresenter extends BaseBindable {

    public WifiPresenter(Context context) {
        super(context);
    }

    /**
     * Only "2" and "3" count as secured; null or any other string gives false.
     */
    public Boolean isSecureType(String type){
        if ("2".equals(type)
                || "3".equals(type)){
            return true;
        }else {
            return false;
        }
    }

    public boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

    public void requestWifiList() {
        SendRequestToPen.getWIFIList();
    }
}
