/*
 * Keeps app-wide state in one lazily created instance: the current screen id, which BaseActivity
 * checks before starting the BLE service and scanning; a power value starting at 5; the devices
 * the scan callback has accepted; and the peripheral from the latest connect call. The state is
 * plain fields with getters and setters.
 */
package com.privavio.carcarblue;

import android.bluetooth.BluetoothDevice;

import com.eleven.app.bluetoothlehelper.Peripheral;

import java.util.ArrayList;
import java.util.List;

public class AppMainManger {
    //单例
    private static AppMainManger mApp;
    private Peripheral mpre;
    //公共参数
    int mNowactivity = AppConfig.MAIN_ACTIVITY;
    int mPower = 5;
    /**
     * The scan callback in BaseActivity adds each newly accepted device here and checks it to skip
     * re-adding.
     */
    List<BluetoothDevice> mDeviceList = new ArrayList<>();
    public Peripheral getMpre() {
        return mpre;
    }

    public void setMpre(Peripheral mpre) {
        this.mpre = mpre;
    }

    public static AppMainManger getmApp() {
        // Created on the first call; every later call returns the same object.
        if (mApp==null){
            mApp = new AppMainManger();
        }
        return mApp;
    }

    public List<BluetoothDevice> getmDeviceList() {
        return mDeviceList;
    }

    public void setmDeviceList(List<BluetoothDevice> mDeviceList) {
        this.mDeviceList = mDeviceList;
    }

    public int getmPower() {
        return mPower;
    }

    public void setmPower(int mPower) {
        this.mPower = mPower;
    }

    public int getmNowactivit() {
        return mNowactivity;
    }

    public void setmNowactivit(int mNowactivity) {
        this.mNowactivity = mNowactivity;
    }
}
