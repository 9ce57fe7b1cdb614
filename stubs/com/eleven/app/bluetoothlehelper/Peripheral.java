/*
 * Replacement for the outside BLE helper library's Peripheral (no registry serves that library):
 * one remote LE device, driven through Android's own BluetoothGatt client. Its GATT events reach
 * its PeripheralCallback.
 */
package com.eleven.app.bluetoothlehelper;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.UUID;

public class Peripheral {
    /** getState() values: 0 means connected. */
    static final int STATE_CONNECTED = 0, STATE_CONNECTING = 1, STATE_DISCONNECTED = 2;
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final BluetoothLEService mService;
    private final BluetoothDevice mDevice;
    private BluetoothGatt mGatt;
    private volatile PeripheralCallback mCallback = new PeripheralCallback();
    private volatile int mState = STATE_DISCONNECTED;

    Peripheral(BluetoothLEService service, BluetoothDevice device) {
        mService = service;
        mDevice = device;
    }

    void connect() {
        mState = STATE_CONNECTING;
        mCallback.onConnecting(this);
        mGatt = mDevice.connectGatt(mService, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
    }

    public void setCallback(PeripheralCallback callback) {
        mCallback = callback;
    }

    public String getAddress() {
        return mDevice.getAddress();
    }

    public int getState() {
        return mState;
    }

    /** Turns notifications of the characteristic on or off, at the client and in its CCC descriptor. */
    public boolean setNotify(UUID serviceUuid, UUID characteristicUuid, boolean enable) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null || !mGatt.setCharacteristicNotification(characteristic, enable)) {
            return false;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null) {
            return false;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        return mGatt.writeDescriptor(descriptor);
    }

    public boolean write(UUID serviceUuid, UUID characteristicUuid, byte[] value, boolean withResponse) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return false;
        }
        synchronized (characteristic) {
            characteristic.setWriteType(withResponse ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    : BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            characteristic.setValue(value);
            return mGatt.writeCharacteristic(characteristic);
        }
    }

    private BluetoothGattCharacteristic find(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = mGatt == null ? null : mGatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mState = STATE_CONNECTED;
                mCallback.onConnected(Peripheral.this);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                mState = STATE_DISCONNECTED;
                mService.remove(Peripheral.this);
                gatt.close();
                mCallback.onDisconnected(Peripheral.this);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mCallback.onServicesDiscovered(Peripheral.this, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            mCallback.onCharacteristicChanged(Peripheral.this, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            mCallback.onCharacteristicRead(Peripheral.this, characteristic, status);
        }
    };
}
