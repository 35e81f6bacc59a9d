/*
 * Groups Wi-Fi state for data binding: a from-pen-settings flag, a set-Wi-Fi flag, a map of
 * settings and a list of DDBWifiModel entries. Unlike BindPen and UserLogin, none of its setters
 * call notifyPropertyChanged.
 */
package com.mp.phone.module.logic.bean;

import android.databinding.BaseObservable;

import com.mp.sharedandroid.bluetooth.common.DDBWifiModel;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * 与wifi有关的信息保存一个对象中
 */
public class WifiManager extends BaseObservable {

    private boolean fromPenSet ;
    private boolean setWifi = false;
    /**
     * Null until setSetWifiMap is called.
     */
    private HashMap<String, Object> setWifiMap;
    /**
     * Starts as an empty list, so getWifiList is non-null until a null is set.
     */
    private ArrayList<DDBWifiModel> wifiList = new ArrayList<>();

    public boolean isFromPenSet() {
        return fromPenSet;
    }

    public void setFromPenSet(boolean fromPenSet) {
        this.fromPenSet = fromPenSet;
    }

    public boolean isSetWifi() {
        return setWifi;
    }

    public void setSetWifi(boolean setWifi) {
        this.setWifi = setWifi;
    }

    public HashMap<String, Object> getSetWifiMap() {
        return setWifiMap;
    }

    public void setSetWifiMap(HashMap<String, Object> setWifiMap) {
        this.setWifiMap = setWifiMap;
    }

    public ArrayList<DDBWifiModel> getWifiList() {
        return wifiList;
    }

    /**
     * Replaces the reference; the given list is kept, not copied.
     */
    public void setWifiList(ArrayList<DDBWifiModel> wifiList) {
        this.wifiList = wifiList;
    }

}
