/*
 * Holds the constants shared by the BLE code: the service, write and notify UUIDs, the device-name
 * filter, the scan length and the integer screen ids that AppMainManger stores as the current
 * screen.
 */
package com.privavio.carcarblue;

import java.util.UUID;

public class AppConfig {
    public static final boolean B_DEBUG = false;
    //BLE PAREMTAR
    public static final String TRANSFER_SERVICE_UUID_STR = "0000FFE5-0000-1000-8000-00805f9b34fb";
    public static final String TRANSFER_CHARACTERISTIC_UUID_STR = "0000FFE9-0000-1000-8000-00805f9b34fb";
    public static final String TRANSFER_NOTITY_STR = "0000FFE8-0000-1000-8000-00805f9b34fb";

    /**
     * Parsed once when the class loads; BaseActivity writes control packets to the characteristic
     * UUID and enables notifications on the notify UUID, both under the service UUID.
     */
    public static final UUID TRANSFER_SERVICE_UUID = UUID.fromString(TRANSFER_SERVICE_UUID_STR);
    public static final UUID TRANSFER_CHARACTERISTIC_UUID = UUID.fromString(TRANSFER_CHARACTERISTIC_UUID_STR);

    public static final UUID TRANSFER_NOTITY_UUID = UUID.fromString(TRANSFER_NOTITY_STR);    //callback uuid
    public static final String CHOICE_NAME = "CarCarC";
    /**
     * Milliseconds a scan runs before stratScan stops it.
     */
    public static final int DELAY_SCAN = 7000;

    public  static final int MAIN_ACTIVITY = 1;
    public  static final int BLUETOOTH_ACTIVITY = 2;
    public  static final int GSENCE_ACTIVITY = 3;
    public  static final int Darw_ACTIVITY = 4;
    public  static final int Voice_Activity = 5;
    public  static final int Contorl_Activity = 6;
}
