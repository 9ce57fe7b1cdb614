/*
 * Stand-in for the cloud speech SDK's SpeechError (the cloud service can't be had here): carries
 * the error code of Android's own speech recognizer.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    public SpeechError(int errorCode) {
        super("speech recognizer error " + errorCode);
    }
}
