/*
 * Robolectric tests of the driving screens, each opened from a MainActivity already connected to a
 * ToyCar, plus the packet encoding they share. A test drives a screen with touches, clicks,
 * orientation events or drawn strokes, then checks the packets the car got on its write
 * characteristic against Phone.packet for an expected flags byte. Phone.sleep waits in real time,
 * because repeated sends come from timers and threads, not from the main looper. The last two
 * tests call sendContorlCode and encrypt directly with fixed inputs.
 */
package com.privavio.carcarblue;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.privavio.carcarblue.customview.DarwView;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    /**
     * JUnit makes a fresh instance for each test, so every test has its own car with an empty
     * packet list, registered at this address before Phone.connected connects to it.
     */
    private final ToyCar car = new ToyCar("CarCarC01", "00:11:22:33:44:55");

    /**
     * The expected packet is built from the received packet's own byte 6, so the check holds for
     * whatever byte 6 the app picked and fails on any other byte that differs from what encrypt
     * makes.
     */
    private static void assertFlags(BaseActivity screen, int flags, byte[] received) {
        assertArrayEquals(Phone.packet(screen, flags, received), received);
    }

    /**
     * An empty list passes, so callers assert a minimum size first.
     */
    private static void assertAllFlags(BaseActivity screen, int flags, List<byte[]> received) {
        for (byte[] packet : received) {
            assertFlags(screen, flags, packet);
        }
    }

    @Test
    public void manualDriveSendsAndRepeatsWhileHeld() {
        ActivityController<ContorlActivity> controller = Phone.open(Phone.connected(car), R.id.shoudong_btn,
                ContorlActivity.class);
        ContorlActivity screen = controller.get();
        // Packets from before this press, such as any sent on connecting, are skipped by indexing
        // from here.
        int before = car.packets().size();
        Phone.touch(screen.head, ACTION_DOWN, 5, 5);
        // The first packet is sent on ACTION_DOWN itself, before any repeat.
        assertFlags(screen, 0x04, car.packets().get(before));
        assertEquals(R.mipmap.contorl_grity_head_select, Phone.shown(screen.head.getBackground()));
        assertTrue(screen.mediaPlayerdevrer.isLooping());
        // At least three packets in 300 ms shows the flags keep being resent while the button is
        // held.
        Phone.sleep(300);
        List<byte[]> held = car.packets().subList(before, car.packets().size());
        assertTrue(held.size() >= 3);
        assertAllFlags(screen, 0x04, held);
        Phone.touch(screen.head, ACTION_UP, 5, 5);
        assertFlags(screen, 0x00, Phone.last(car));
        // Releasing sends a stop packet with flags 0x00 and drops the looping player.
        assertNull(screen.mediaPlayerdevrer);
        int released = car.packets().size();
        Phone.sleep(200);
        assertEquals(released, car.packets().size());
        // Pressed again and then paused: pausing must end the repeat even while the button is
        // still held.
        Phone.touch(screen.head, ACTION_DOWN, 5, 5);
        controller.pause();
        Phone.assertNoMorePackets(car);
        screen.back.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void manualSteeringThrottleAndModeCodes() {
        ContorlActivity screen = Phone.open(Phone.connected(car), R.id.shoudong_btn, ContorlActivity.class).get();
        // Code 1 (flags 0x02) shows screen.left; releasing sends 0x00 and hides it again.
        Phone.touch(screen.lefttouch, ACTION_DOWN, 5, 5);
        assertFlags(screen, 0x02, Phone.last(car));
        assertEquals(View.VISIBLE, screen.left.getVisibility());
        Phone.touch(screen.lefttouch, ACTION_UP, 5, 5);
        assertFlags(screen, 0x00, Phone.last(car));
        assertEquals(View.GONE, screen.left.getVisibility());
        Phone.touch(screen.righttouch, ACTION_DOWN, 5, 5);
        int held = car.packets().size();
        Phone.sleep(200);
        assertTrue(car.packets().size() >= held + 2);
        assertFlags(screen, 0x01, Phone.last(car));
        // Throttle on top of held steering combines the bits: 0x01 | 0x08 = 0x09, and releasing
        // the throttle goes back to 0x01.
        Phone.touch(screen.down, ACTION_DOWN, 5, 5);
        assertFlags(screen, 0x09, Phone.last(car));
        Phone.touch(screen.down, ACTION_UP, 5, 5);
        assertFlags(screen, 0x01, Phone.last(car));
        Phone.touch(screen.righttouch, ACTION_UP, 5, 5);
        assertFlags(screen, 0x00, Phone.last(car));
        Phone.touch(screen.head, ACTION_DOWN, 5, 5);
        // ACTION_CANCEL ends the press like ACTION_UP does: it sends 0x00 and clears ison.
        Phone.touch(screen.head, ACTION_CANCEL, 5, 5);
        assertFlags(screen, 0x00, Phone.last(car));
        assertFalse(screen.ison);

        screen.carswtich.performClick();
        // The player made for the click sound is kept, so the next click can be checked to end it.
        MediaPlayer click = screen.mediaPlayer;
        assertFlags(screen, 0x20, Phone.last(car));
        assertEquals(R.mipmap.contorl_car, Phone.shown(screen.carswtich.getBackground()));
        // Turning on iconmanswtch (0x40) turns off carswtich, so the two modes exclude each other.
        screen.iconmanswtch.performClick();
        assertFlags(screen, 0x40, Phone.last(car));
        assertFalse(ContorlActivity.isswtich);
        assertEquals(R.mipmap.contorl_car_, Phone.shown(screen.carswtich.getBackground()));
        assertEquals(R.mipmap.contorl_swtich_select, Phone.shown(screen.iconmanswtch.getBackground()));
        // END means the earlier click's player was released by the time of the next click.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
        // carswticjdor adds to the active mode instead of replacing it: 0x40 | 0x10 = 0x50.
        screen.carswticjdor.performClick();
        assertFlags(screen, 0x50, Phone.last(car));
        assertEquals(R.mipmap.stwtic_open, Phone.shown(screen.carswticjdor.getBackground()));
        screen.iconmanswtch.performClick();
        assertFlags(screen, 0x10, Phone.last(car));
        assertEquals(R.mipmap.contorl_iron_man, Phone.shown(screen.iconmanswtch.getBackground()));
    }

    /**
     * Pitch goes in values[1] of an orientation event sent to every registered listener; the
     * sensor is the one Phone.start adds.
     */
    private static void tilt(float pitch) {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION))
                .setValues(new float[] {0, pitch, 0}).build());
    }

    @Test
    public void tiltDriveSendsTheStateEverySixtyMillisecondsWhileInFront() {
        ActivityController<G_SenceActivity> controller = Phone.open(Phone.connected(car), R.id.grity_btn, G_SenceActivity.class);
        G_SenceActivity screen = controller.get();
        // A pitch of -35 lies outside the dead zone and gives steering code 2, which shows
        // screen.right.
        tilt(-35);
        assertEquals(View.VISIBLE, screen.right.getVisibility());
        Phone.touch(screen.head, ACTION_DOWN, 5, 5);
        // Counted after the press, so only the repeats are checked.
        int before = car.packets().size();
        Phone.sleep(300);
        List<byte[]> sent = car.packets().subList(before, car.packets().size());
        assertTrue(sent.size() >= 3);
        // Each packet is 0x05: throttle 0x04 plus 0x01 for steering code 2 from the tilt.
        assertAllFlags(screen, 0x05, sent);
        Phone.touch(screen.head, ACTION_UP, 5, 5);
        Phone.touch(screen.down, ACTION_DOWN, 5, 5);
        Phone.touch(screen.down, ACTION_CANCEL, 5, 5);
        // isswtich is static on ContorlActivity, so this screen sets the same mode flag; 0x21 is
        // mode 0x20 plus the tilt's 0x01.
        screen.carswtich.performClick();
        assertTrue(ContorlActivity.isswtich);
        assertFlags(screen, 0x21, Phone.last(car));
        assertEquals(R.mipmap.contorl_car, Phone.shown(screen.carswtich.getBackground()));
        controller.pause();
        Phone.assertNoMorePackets(car);
    }

    @Test
    public void tiltDeadZoneIsTwentyDegrees() {
        G_SenceActivity screen = Phone.open(Phone.connected(car), R.id.grity_btn, G_SenceActivity.class).get();
        // Pairs by index: -35 gives 2 and 35 gives 1, while -20, 12 and 20 give 0, so a pitch of
        // exactly ±20 still counts as level.
        float[] pitches = {-35, -20, 12, 20, 35};
        int[] steer = {2, 0, 0, 0, 1};
        for (int i = 0; i < pitches.length; i++) {
            tilt(pitches[i]);
            assertEquals(steer[i], screen.intleft);
            assertEquals(steer[i] == 1 ? View.VISIBLE : View.GONE, screen.left.getVisibility());
            assertEquals(steer[i] == 2 ? View.VISIBLE : View.GONE, screen.right.getVisibility());
        }
    }

    /**
     * Leaves the stroke open: ACTION_DOWN at (100, 100), then points ACTION_MOVE steps of (dx, dy)
     * each, with no ACTION_UP.
     */
    private static void draw(View pad, int dx, int dy, int points) {
        Phone.touch(pad, ACTION_DOWN, 100, 100);
        for (int i = 1; i <= points; i++) {
            Phone.touch(pad, ACTION_MOVE, 100 + i * dx, 100 + i * dy);
        }
    }

    private static void stroke(View pad, int dx, int dy, int points) {
        draw(pad, dx, dy, points);
        Phone.touch(pad, ACTION_UP, 100 + points * dx, 100 + points * dy);
    }

    @Test
    public void drawDriveReplaysTheStrokeEveryHundredMilliseconds() {
        DarwActivity screen = Phone.open(Phone.connected(car), R.id.guiji_btn, DarwActivity.class).get();
        int before = car.packets().size();
        stroke(screen.darwView, 10, 0, 5);
        // Five move steps leave five points to replay.
        assertEquals(5, screen.darwView.getPointList().size());
        Phone.sleep(250);
        int replayed = car.packets().size() - before;
        // After 250 ms some of the five points have been sent, but not all of them, so the replay
        // is paced rather than sent in one burst.
        assertTrue(replayed > 0 && replayed < 5);
        Phone.sleep(900);
        List<byte[]> sent = car.packets().subList(before, car.packets().size());
        // Once the replay finishes, each point has sent exactly one packet and the point list is
        // empty.
        assertEquals(5, sent.size());
        // A rightward stroke gives 0x06, throttle 0x04 plus code 1's 0x02.
        assertAllFlags(screen, 0x06, sent);
        assertTrue(screen.darwView.getPointList().isEmpty());

        stroke(screen.darwView, 10, 0, 5);
        Phone.sleep(150);
        before = car.packets().size();
        // A new stroke begins 150 ms into the previous replay, with no ACTION_UP yet.
        draw(screen.darwView, 0, 10, 5);
        Phone.sleep(700);
        assertEquals(5, screen.darwView.getPointList().size());
        // Nothing is sent while the finger is down, and the earlier stroke's unsent points are not
        // resumed.
        assertEquals(before, car.packets().size());
        Phone.touch(screen.darwView, ACTION_UP, 100, 150);
        Phone.sleep(1200);
        // Only the new stroke is replayed after release, five packets in all, so the earlier
        // stroke's remaining points were dropped.
        assertEquals(before + 5, car.packets().size());
    }

    @Test
    public void drawHeadingDownSteersRightAndShortStrokesSendNothing() {
        DarwActivity screen = Phone.open(Phone.connected(car), R.id.guiji_btn, DarwActivity.class).get();
        int before = car.packets().size();
        stroke(screen.darwView, 0, 10, 5);
        Phone.sleep(1200);
        List<byte[]> sent = car.packets().subList(before, car.packets().size());
        assertEquals(5, sent.size());
        assertFlags(screen, 0x06, sent.get(0));
        // A downward stroke sends 0x06 for its first point and 0x05 for the other four.
        assertAllFlags(screen, 0x05, sent.subList(1, 5));
        // A three-point stroke sends nothing at all.
        stroke(screen.darwView, 10, 0, 3);
        Phone.sleep(500);
        assertEquals(before + 5, car.packets().size());

        // A DarwView built outside any layout, with empty attributes, must measure with zero specs
        // without throwing.
        DarwView noPad = new DarwView(screen, Robolectric.buildAttributeSet().build());
        noPad.measure(0, 0);
    }

    @Test
    public void packetBitsFollowCodeThrottleAndModes() {
        MainActivity main = Phone.connected(car).get();
        // Rows are {code, throttle, modes, flags}, and one modes value is passed for all three
        // booleans. Code 1 gives 0x02, code 2 gives 0x01, code 3 gives 0, throttle 1 gives 0x04
        // and throttle 2 gives 0x08. All modes with no movement give 0x70, but with movement
        // ({1,1,true} and {2,2,true}) the mode bits do not appear.
        Object[][] cases = {{1, 0, false, 0x02}, {2, 0, false, 0x01}, {3, 0, false, 0x00}, {0, 1, false, 0x04},
                {0, 2, false, 0x08}, {0, 0, true, 0x70}, {1, 1, true, 0x06}, {2, 2, true, 0x09}};
        for (Object[] c : cases) {
            boolean modes = (Boolean) c[2];
            main.sendContorlCode((Integer) c[0], (Integer) c[1], modes, modes, modes);
            assertFlags(main, (Integer) c[3], Phone.last(car));
        }
    }

    @Test
    public void encryptEncodesRightToLeftWithChecksumTrailer() {
        byte[] plain = {0x10, 0x06, 0, 0, 100, 100, 0x2A, 0};
        byte[] coded = new byte[8];
        // encrypt runs on a BaseActivity that has no lifecycle, so it depends on no activity
        // state.
        new BaseActivity().encrypt(plain, 8, coded);
        assertArrayEquals(new byte[] {0x5E, (byte) 0x88, (byte) 0xBA, (byte) 0xC2, (byte) 0xC6, (byte) 0x96, 0x2A, 0x44},
                coded);
        // Byte 6 comes through as 0x2A, and the trailer 0x44 is also written back into the input's
        // byte 7, so encrypt modifies plain.
        assertEquals(0x44, plain[7]);
    }
}
