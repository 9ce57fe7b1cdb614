/*
 * Test helper. start() does the host's part of a start, as Android on a phone would: Bluetooth on,
 * BluetoothLEService bound to whoever binds it, the raw sounds known to the media player, a fresh
 * process's state, an orientation sensor, then MainActivity launched. The rest presses, waits and reads.
 */
package com.privavio.carcarblue;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.eleven.app.bluetoothlehelper.BluetoothLEService;
import com.privavio.carcarblue.SettingDialog.SettingDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

public class Phone {

    static ActivityController<MainActivity> start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        Intent intent = new Intent(app, BluetoothLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLEService.class),
                Robolectric.buildService(BluetoothLEService.class, intent).create().get().onBind(intent));
        for (int sound : new int[] {R.raw.button, R.raw.drive_start}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                    Uri.parse("android.resource://" + app.getPackageName() + "/" + sound)),
                    new ShadowMediaPlayer.MediaInfo(100, 0));
        }
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        // A new process: the app's static state as it was first loaded.
        AppMainManger.getmApp().setmNowactivit(AppConfig.MAIN_ACTIVITY);
        AppMainManger.getmApp().getmDeviceList().clear();
        ContorlActivity.isswtich = ContorlActivity.isiconman = ContorlActivity.isopendoor = false;
        SettingDialog.isvoiceopen = SettingDialog.isch = true;
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Started, and connected to the car once it has answered the scan. */
    static ActivityController<MainActivity> connected(ToyCar car) {
        ActivityController<MainActivity> main = start();
        car.advertise();
        idle(2000);
        return main;
    }

    /** Presses a main screen button and brings up the screen it starts, as Android would. */
    static <T extends Activity> ActivityController<T> open(ActivityController<MainActivity> main, int button,
            Class<T> screen) {
        main.get().findViewById(button).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        main.pause();
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The packet sendContorlCode sends with these flags in byte 1, for the random byte 6 the car got. */
    static byte[] packet(BaseActivity activity, int flags, byte[] received) {
        byte[] plain = {0x10, (byte) flags, 0, 0, 100, 100, received[6], 0};
        byte[] coded = new byte[8];
        activity.encrypt(plain, 8, coded);
        return coded;
    }

    static byte[] last(ToyCar car) {
        List<byte[]> packets = car.packets();
        return packets.get(packets.size() - 1);
    }

    /** Lets a send already under way land, then checks that the car gets nothing more. */
    static void assertNoMorePackets(ToyCar car) {
        sleep(100);
        int sent = car.packets().size();
        sleep(200);
        assertEquals(sent, car.packets().size());
    }

    static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    static int shown(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /** Fake time, for the app's Handler delays. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Real time, for the app's Timers and threads, then what they posted. */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
