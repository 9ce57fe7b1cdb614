/*
 * Stand-in for the cloud speech SDK's InitListener (the cloud service can't be had here): told
 * once when a SpeechRecognizer is created; code 0 means ready.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
