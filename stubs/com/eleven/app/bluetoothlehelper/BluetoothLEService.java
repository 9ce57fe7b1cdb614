/*
 * Replacement for the outside BLE helper library's BluetoothLEService (no registry serves that
 * library): a bound service over the phone's own BluetoothAdapter that scans for LE devices and
 * keeps the Peripherals it connects to until they disconnect.
 */
package com.eleven.app.bluetoothlehelper;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class BluetoothLEService extends Service {
    private final IBinder mBinder = new LocalBinder();
    private final List<Peripheral> mPeripherals = new ArrayList<>();

    public class LocalBinder extends Binder {
        public BluetoothLEService getService() {
            return BluetoothLEService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private BluetoothAdapter adapter() {
        return ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
    }

    public boolean startScan(BluetoothAdapter.LeScanCallback callback) {
        return adapter().startLeScan(callback);
    }

    public void stopScan(BluetoothAdapter.LeScanCallback callback) {
        adapter().stopLeScan(callback);
    }

    /** Connects a GATT client to the device with this address; the Peripheral stays listed until it disconnects. */
    public Peripheral connect(String address) {
        Peripheral peripheral = new Peripheral(this, adapter().getRemoteDevice(address));
        synchronized (mPeripherals) {
            mPeripherals.add(peripheral);
        }
        peripheral.connect();
        return peripheral;
    }

    public List<Peripheral> getConnectedPeripherals() {
        synchronized (mPeripherals) {
            return new ArrayList<>(mPeripherals);
        }
    }

    void remove(Peripheral peripheral) {
        synchronized (mPeripherals) {
            mPeripherals.remove(peripheral);
        }
    }
}
