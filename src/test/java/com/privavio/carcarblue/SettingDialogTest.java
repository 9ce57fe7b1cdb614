/*
 * Robolectric test of SettingDialog, opened from MainActivity's settings button. Each tab shows
 * its own panel and plays a click sound that is released afterwards. The sound and language
 * buttons set static flags, which MainActivity's playbtn reads. The four-page help pager
 * highlights one dot and shows its title and body per page.
 */
package com.privavio.carcarblue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privavio.carcarblue.SettingDialog.SettingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingDialogTest {
    /**
     * TABS[i] goes with PANELS[i]; DOTS, TITLES and BODIES are indexed by help page.
     */
    private static final int[] TABS = {R.id.voice, R.id.yuyan, R.id.bangzhu, R.id.guanyu};
    private static final int[] PANELS = {R.id.voicelayout, R.id.yuyanlayout, R.id.bangzhulayout, R.id.guanyulayout};
    private static final int[] DOTS = {R.id.point1, R.id.point2, R.id.point3, R.id.point4};
    private static final int[] TITLES = {R.string.helptext1, R.string.helptext3, R.string.helptext5, R.string.helptext7};
    private static final int[] BODIES = {R.string.helptext2, R.string.helptext4, R.string.helptext6, R.string.helptext8};

    @Test
    public void settingsTabsSoundLanguageAndHelpPages() {
        MainActivity main = Phone.start().get();
        main.Settingbtn.performClick();
        SettingDialog dialog = (SettingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.voicelayout).getVisibility());
        List<MediaPlayer> clicks = new ArrayList<>();
        // Collects each MediaPlayer created from here on, so the four tab clicks can be counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clicks.add(player));
        for (int tab = 0; tab < TABS.length; tab++) {
            dialog.findViewById(TABS[tab]).performClick();
            assertEquals(R.mipmap.mainset_4, Phone.shown(dialog.findViewById(TABS[tab]).getBackground()));
            for (int panel = 0; panel < PANELS.length; panel++) {
                assertEquals(panel == tab ? View.VISIBLE : View.GONE, dialog.findViewById(PANELS[panel]).getVisibility());
            }
        }
        Phone.idle(200);
        // One player per tab click, and each reaches END within 200 ms of looper time.
        assertEquals(TABS.length, clicks.size());
        for (MediaPlayer click : clicks) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(click).getState());
        }
        // The listener is static, so it is cleared to keep it out of later tests.
        ShadowMediaPlayer.setCreateListener(null);

        dialog.findViewById(R.id.close_btn).performClick();
        assertFalse(SettingDialog.isvoiceopen);
        assertEquals(R.mipmap.main_set2, Phone.shown(dialog.findViewById(R.id.close_btn).getBackground()));
        // With the sound flag off, playbtn creates no player; stopplay first clears any player
        // left from the start.
        main.stopplay();
        main.playbtn();
        assertNull(main.mediaPlayer);
        // Turning sound on again lets playbtn create a player.
        dialog.findViewById(R.id.open_btn).performClick();
        main.playbtn();
        assertNotNull(main.mediaPlayer);

        // isch is static; Phone.start resets it and isvoiceopen to true for each test.
        dialog.findViewById(R.id.yignwen_btn).performClick();
        assertFalse(SettingDialog.isch);
        assertEquals(R.mipmap.main_set2, Phone.shown(dialog.findViewById(R.id.yignwen_btn).getBackground()));
        dialog.findViewById(R.id.zhongwen_btn).performClick();
        assertTrue(SettingDialog.isch);

        dialog.findViewById(R.id.bangzhu).performClick();
        ViewPager pager = dialog.findViewById(R.id.vp_bg_big);
        assertEquals(4, pager.getAdapter().getCount());
        // Walking back from page 3 makes every setCurrentItem a real change from the page shown;
        // Phone.idle(0) runs the page-change callback that moves the dot.
        for (int page = 3; page >= 0; page--) {
            pager.setCurrentItem(page, false);
            Phone.idle(0);
            for (int dot = 0; dot < DOTS.length; dot++) {
                assertEquals(dot == page ? R.mipmap.setpoint2 : R.mipmap.setpoint,
                        Phone.shown(dialog.findViewById(DOTS[dot]).getBackground()));
            }
            // The pager keeps neighbouring pages as children, so the page on screen is the child
            // whose left edge equals the scroll offset.
            View shown = null;
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    shown = pager.getChildAt(i);
                }
            }
            assertEquals(main.getString(TITLES[page]), ((TextView) shown.findViewById(R.id.texttiete)).getText().toString());
            assertEquals(main.getString(BODIES[page]), ((TextView) shown.findViewById(R.id.textvalue)).getText().toString());
        }
    }
}
