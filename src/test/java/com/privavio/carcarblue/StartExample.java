/*
 * The app's start under Robolectric (README: mvn test -Dtest=StartExample): launches MainActivity
 * as a phone would, lets the toy-car stand-in answer the scan, and prints what the main screen shows.
 */
package com.privavio.carcarblue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        MainActivity main = Phone.start().get();
        print("started, scanning", main);
        ToyCar car = new ToyCar("CarCarC01", "00:11:22:33:44:55");
        car.advertise();
        Phone.idle(2000);
        print("connected to " + car.device.getName(), main);
    }

    private static void print(String when, MainActivity main) {
        System.out.println(when + ": loading overlay "
                + (main.loadingbg.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", Bluetooth button " + main.getResources().getResourceEntryName(
                        shadowOf(main.mBluebtn.getBackground()).getCreatedFromResId()));
    }
}
