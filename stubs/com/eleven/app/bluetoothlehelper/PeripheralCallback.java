/*
 * Replacement for the outside BLE helper library's PeripheralCallback (no registry serves that
 * library): the GATT events of one Peripheral. Every method does nothing by default.
 */
package com.eleven.app.bluetoothlehelper;

import android.bluetooth.BluetoothGattCharacteristic;

public class PeripheralCallback {
    public void onConnecting(Peripheral peripheral) {}

    public void onConnected(Peripheral peripheral) {}

    public void onDisconnected(Peripheral peripheral) {}

    public void onServicesDiscovered(Peripheral peripheral, int status) {}

    public void onCharacteristicChanged(Peripheral peripheral, BluetoothGattCharacteristic characteristic) {}

    public void onCharacteristicRead(Peripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {}
}
