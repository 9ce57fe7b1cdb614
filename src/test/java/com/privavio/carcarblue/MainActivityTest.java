/*
 * Robolectric tests of MainActivity's start and link handling, run on fake main-looper time
 * through Phone.idle. They cover the loading overlay and the LE scan that stops after
 * AppConfig.DELAY_SCAN, connecting one second after a device with a matching name is seen,
 * rescanning from the Bluetooth button, the state after a disconnect, and which notification
 * frames raise a warning.
 */
package com.privavio.carcarblue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.eleven.app.bluetoothlehelper.BluetoothLEService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The count of LE scan callbacks on the adapter: 1 while a scan is running, 0 once it stops.
     */
    private static int scans(MainActivity main) {
        return shadowOf(main.mBluetoothAdapter).getLeScanCallbacks().size();
    }

    @Test
    public void startShowsLoadingScansSevenSecondsThenHidesOverlay() {
        MainActivity main = Phone.start().get();
        assertEquals(View.VISIBLE, main.loadingbg.getVisibility());
        assertTrue(main.annima.isRunning());
        assertEquals(0x0010, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(BluetoothLEService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, scans(main));
        // The overlay stays up until exactly DELAY_SCAN ms, when the scan stops and the animation
        // ends.
        Phone.idle(AppConfig.DELAY_SCAN - 100);
        assertEquals(View.VISIBLE, main.loadingbg.getVisibility());
        Phone.idle(100);
        assertEquals(0, scans(main));
        assertEquals(View.GONE, main.loadingbg.getVisibility());
        assertFalse(main.annima.isRunning());
    }

    @Test
    public void connectsToTheCarOneSecondAfterFindingIt() {
        MainActivity main = Phone.start().get();
        ToyCar speaker = new ToyCar("Speaker01", "00:11:22:33:44:66");
        ToyCar car = new ToyCar("CarCarC01", "00:11:22:33:44:55");
        // The speaker advertises first; the car's name matches and stops the scan at once.
        speaker.advertise();
        car.advertise();
        Phone.idle(0);
        assertEquals(0, scans(main));
        // The connect is delayed by 1000 ms: there is no gatt at 900 ms and one at 1000 ms.
        Phone.idle(900);
        assertNull(car.gatt);
        Phone.idle(100);
        assertNotNull(car.gatt);
        // Time for ToyCar's posted connection report, service discovery and the CCC descriptor
        // write.
        Phone.idle(500);
        assertTrue(car.notificationsOn());
        assertEquals(R.mipmap.blueconnect, Phone.shown(main.mBluebtn.getBackground()));
        assertEquals(View.GONE, main.loadingbg.getVisibility());
        assertEquals(car.device.getAddress(), BaseActivity.mAdress);
        assertNull(speaker.gatt);
    }

    @Test
    public void bluetoothButtonScansAgainAndDisconnectShowsIt() {
        ToyCar car = new ToyCar("CarCarC01", "00:11:22:33:44:55");
        MainActivity main = Phone.connected(car).get();
        main.mBluebtn.performClick();
        assertEquals(1, scans(main));
        assertEquals(View.VISIBLE, main.loadingbg.getVisibility());
        car.drop();
        assertEquals(R.mipmap.bluedisconnect, Phone.shown(main.mBluebtn.getBackground()));
        // A disconnect clears the stored address to "" and checkConnection reports false.
        assertEquals("", BaseActivity.mAdress);
        assertFalse(main.checkConnection());
    }

    @Test
    public void scanTakesOnlyNamesOfEightOrMoreHoldingCarCarC() {
        MainActivity main = Phone.start().get();
        // A null name, "CarCarC" (seven characters) and "CarCar01" (eight, without "CarCarC") are
        // all skipped, and the scan keeps running.
        ToyCar[] ignored = {new ToyCar(null, "00:11:22:33:44:01"), new ToyCar("CarCarC", "00:11:22:33:44:02"),
                new ToyCar("CarCar01", "00:11:22:33:44:03")};
        for (ToyCar other : ignored) {
            other.advertise();
        }
        Phone.idle(2000);
        for (ToyCar other : ignored) {
            assertNull(other.gatt);
        }
        assertEquals(1, scans(main));
        // "CarCarC" need not start the name; nine characters containing it is enough.
        ToyCar car = new ToyCar("MyCarCarC", "00:11:22:33:44:04");
        car.advertise();
        Phone.idle(2000);
        assertTrue(car.notificationsOn());
    }

    @Test
    public void collisionFrameWarnsAndOtherFramesAreIgnored() {
        ToyCar car = new ToyCar("CarCarC01", "00:11:22:33:44:55");
        Phone.connected(car);
        ShadowToast.reset();
        // Only a frame starting 0x99 0xF1 0x01 warns: the frames that are too short, or differ in
        // the third, first or second byte, show nothing.
        car.send(0x99, 0xF1);
        car.send(0x99, 0xF1, 0x02);
        car.send(0x98, 0xF1, 0x01);
        car.send(0x99, 0xF0, 0x01);
        Phone.idle(0);
        assertEquals(0, ShadowToast.shownToastCount());
        // A trailing extra byte still matches.
        car.send(0x99, 0xF1, 0x01, 0x00);
        Phone.idle(0);
        assertEquals("小心碰撞", ShadowToast.getTextOfLatestToast());
    }
}
