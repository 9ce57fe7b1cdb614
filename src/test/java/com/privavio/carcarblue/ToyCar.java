/*
 * Stand-in for the toy car, a device that is not rebuilt: it plays the car through Robolectric's
 * Bluetooth shadows. It advertises its name to the app's running LE scan; when the app connects it
 * reports the connection and offers service FFE5 with FFE9 (write) and FFE8 (notify, with its CCC
 * descriptor); it keeps the packets written to FFE9, and can send a notification frame and drop
 * the connection.
 */
package com.privavio.carcarblue;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class ToyCar {
    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothAdapter adapter;
    final BluetoothDevice device;
    final List<byte[]> written = new ArrayList<>();
    BluetoothGatt gatt;
    BluetoothGattCallback app;
    BluetoothGattCharacteristic notify;

    ToyCar(String name, String address) {
        adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** One advertisement, seen by every LE scan the phone is running. */
    void advertise() {
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, new byte[0]);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        BluetoothGattService service = new BluetoothGattService(AppConfig.TRANSFER_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(AppConfig.TRANSFER_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        notify = new BluetoothGattCharacteristic(AppConfig.TRANSFER_NOTITY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCC,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                if (c.getUuid().equals(AppConfig.TRANSFER_CHARACTERISTIC_UUID)) {
                    synchronized (written) {
                        written.add(c.getValue().clone());
                    }
                }
                app.onCharacteristicWrite(g, c, status);
            }
        });
        // A real car answers later, not inside the connect call.
        new Handler(Looper.getMainLooper()).post(() -> shadow.notifyConnection(device.getAddress()));
    }

    boolean notificationsOn() {
        return notify != null && Arrays.equals(notify.getDescriptor(CCC).getValue(),
                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
    }

    List<byte[]> packets() {
        synchronized (written) {
            return new ArrayList<>(written);
        }
    }

    void send(int... frame) {
        byte[] value = new byte[frame.length];
        for (int i = 0; i < frame.length; i++) {
            value[i] = (byte) frame[i];
        }
        notify.setValue(value);
        app.onCharacteristicChanged(gatt, notify, value);
    }

    void drop() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
    }
}
