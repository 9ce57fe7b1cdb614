/*
 * Robolectric tests of VoiceActivity and JsonParser. Holding the mic button starts the phone's
 * speech recognizer in Chinese, and results are injected through its shadow. Heard text lights at
 * most one of thirteen stars, is shown in a toast, and either starts repeated packets, sends one
 * stop packet or sends nothing. Pausing the screen ends the repeats. JsonParser.parseIatResult is
 * checked on its own against JSON strings.
 */
package com.privavio.carcarblue;

import static android.view.MotionEvent.ACTION_CANCEL;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceActivityTest {
    /**
     * A fresh car per test, as JUnit makes a new instance for each.
     */
    private final ToyCar car = new ToyCar("CarCarC01", "00:11:22:33:44:55");

    /** Holds the mic, lets the phone's recognizer hear the text, and releases. */
    private static void say(VoiceActivity screen, String text) {
        // Press and release the mic so a recognizer exists, then hand it the text as its only
        // result; Phone.idle(0) runs whatever the result posted.
        Phone.touch(screen.mVoicebtn, ACTION_DOWN, 5, 5);
        Phone.touch(screen.mVoicebtn, ACTION_UP, 5, 5);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(text)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        Phone.idle(0);
    }

    /**
     * Returns the 1-based index of the single star whose background is not contorl_star2, or 0 if
     * every star shows it; the inner assert fails if two stars differ.
     */
    private static int lit(VoiceActivity screen) {
        TextView[] stars = {screen.start1, screen.start2, screen.start3, screen.start4, screen.start5, screen.start6,
                screen.start7, screen.start8, screen.start9, screen.start10, screen.start11, screen.start12,
                screen.start13};
        int lit = 0;
        for (int i = 0; i < stars.length; i++) {
            if (Phone.shown(stars[i].getBackground()) != R.mipmap.contorl_star2) {
                assertEquals(0, lit);
                lit = i + 1;
            }
        }
        return lit;
    }

    @Test
    public void voiceDriveRunsTheHeardCommandUntilTheScreenLeaves() {
        ActivityController<VoiceActivity> controller = Phone.open(Phone.connected(car), R.id.yuying_btn,
                VoiceActivity.class);
        VoiceActivity screen = controller.get();
        Phone.touch(screen.mVoicebtn, ACTION_DOWN, 5, 5);
        assertEquals(R.mipmap.contorl_mic, Phone.shown(screen.mVoicebtn.getBackground()));
        ShadowSpeechRecognizer phone = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        // The recognizer is created on press, with its language extra set to "zh-cn".
        assertEquals("zh-cn", phone.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        Phone.touch(screen.mVoicebtn, ACTION_UP, 5, 5);
        assertEquals(R.mipmap.contorl_mic_norml, Phone.shown(screen.mVoicebtn.getBackground()));
        Phone.touch(screen.mVoicebtn, ACTION_DOWN, 5, 5);
        // ACTION_CANCEL restores the idle mic image, as ACTION_UP does.
        Phone.touch(screen.mVoicebtn, ACTION_CANCEL, 5, 5);
        assertEquals(R.mipmap.contorl_mic_norml, Phone.shown(screen.mVoicebtn.getBackground()));

        int before = car.packets().size();
        say(screen, "Forward Motion");
        // "Forward Motion" lights star 9 with the contorl_star3 image and also shows the heard
        // text as a toast.
        assertEquals(9, lit(screen));
        assertEquals(R.mipmap.contorl_star3, Phone.shown(screen.start9.getBackground()));
        assertEquals("Forward Motion", ShadowToast.getTextOfLatestToast());
        Phone.sleep(300);
        List<byte[]> sent = car.packets().subList(before, car.packets().size());
        // 3 to 7 packets in 300 ms, all 0x04: the command repeats at a steady rate, not in one
        // burst.
        assertTrue(sent.size() >= 3 && sent.size() <= 7);
        for (byte[] packet : sent) {
            assertArrayEquals(Phone.packet(screen, 0x04, packet), packet);
        }
        // "Stop" ends the repeats, and the last packet sent has flags 0x00.
        say(screen, "Stop");
        Phone.assertNoMorePackets(car);
        assertArrayEquals(Phone.packet(screen, 0x00, Phone.last(car)), Phone.last(car));
        before = car.packets().size();
        // A later command starts repeating again, and pausing the screen ends it.
        say(screen, "Forward Motion");
        Phone.sleep(200);
        assertTrue(car.packets().size() > before);
        controller.pause();
        Phone.assertNoMorePackets(car);
    }

    @Test
    public void stopSendsOnePacketAndOtherTextIsOnlyShown() {
        ActivityController<VoiceActivity> controller = Phone.open(Phone.connected(car), R.id.yuying_btn,
                VoiceActivity.class);
        VoiceActivity screen = controller.get();
        int before = car.packets().size();
        // This phrase lights star 13 with the control_start1 image and sends one 0x00 packet,
        // which is not repeated.
        say(screen, screen.getString(R.string.voicetext13));
        assertEquals(13, lit(screen));
        assertEquals(R.mipmap.control_start1, Phone.shown(screen.start13.getBackground()));
        Phone.sleep(200);
        assertEquals(before + 1, car.packets().size());
        assertArrayEquals(Phone.packet(screen, 0x00, Phone.last(car)), Phone.last(car));

        // Text that is not recognized lights no star and sends nothing, but is still shown as a
        // toast.
        say(screen, "hello car");
        assertEquals(0, lit(screen));
        assertEquals("hello car", ShadowToast.getTextOfLatestToast());
        Phone.sleep(200);
        assertEquals(before + 1, car.packets().size());

        // Text holding both phrases lights star 9, the same as "Forward Motion" alone.
        say(screen, "Back Motion then Forward Motion");
        assertEquals(9, lit(screen));
        say(screen, "左转");
        assertEquals(11, lit(screen));
        controller.pause();
    }

    @Test
    public void parseIatResultJoinsFirstCandidatesInOrder() {
        // Only the first candidate of each ws entry is used ("前", not "钱"), and the trailing space
        // in "进 " is kept.
        assertEquals("前进 car", JsonParser.parseIatResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"前\"},"
                + "{\"w\":\"钱\"}]},{\"cw\":[{\"w\":\"进 \"}]},{\"cw\":[{\"w\":\"car\"}]}]}"));
        // A missing ws array and input that is not JSON both throw JSONException, which is caught,
        // leaving "".
        assertEquals("", JsonParser.parseIatResult("{\"sn\":1}"));
        assertEquals("", JsonParser.parseIatResult("not json"));
    }
}
