/*
 * Stand-in for the cloud speech SDK's RecognizerResult (the cloud service can't be had here): one
 * recognised text in the JSON form {"sn":..,"ls":..,"ws":[{"cw":[{"w":..}]}, ..]}.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String mResult;

    public RecognizerResult(String result) {
        mResult = result;
    }

    public String getResultString() {
        return mResult;
    }
}
