/*
 * Stand-in for the cloud speech SDK's SpeechUtility (the cloud service can't be had here): keeps
 * the app's parameter string ("appid=..."); no account is checked.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility(params);
    }
}
