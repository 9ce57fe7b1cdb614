/*
 * Stand-in for the cloud speech SDK's SpeechRecognizer (the cloud service can't be had here): it
 * hands the listening on to the phone's own android.speech.SpeechRecognizer, in the language that
 * the LANGUAGE parameter names, and reports what comes back to the RecognizerListener, each
 * recognised text as a RecognizerResult in the SDK's JSON form.
 */
package com.iflytek.cloud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeechRecognizer {
    private final android.speech.SpeechRecognizer mRecognizer;
    private final Map<String, String> mParams = new HashMap<>();
    private int mSn;

    private SpeechRecognizer(Context context) {
        mRecognizer = android.speech.SpeechRecognizer.createSpeechRecognizer(context);
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer(context);
        if (listener != null) {
            listener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // Only the LANGUAGE value of the stored parameters is read, with "_" turned into "-". The
        // cloud SDK also applies the others, such as the accent and the speech start and end
        // timeouts, which this stub ignores.
        String language = mParams.get(SpeechConstant.LANGUAGE);
        if (language != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language.replace('_', '-'));
        }
        mRecognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {}

            @Override
            public void onBeginningOfSpeech() {
                listener.onBeginOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                listener.onVolumeChanged(Math.round(rmsdB), null);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {}

            @Override
            public void onEndOfSpeech() {
                listener.onEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                listener.onError(new SpeechError(error));
            }

            @Override
            public void onResults(Bundle results) {
                List<String> texts = results.getStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts != null && !texts.isEmpty()) {
                    // Only the top hypothesis is passed on, once per session and always with
                    // isLast true. The cloud SDK can also report partial results with isLast
                    // false.
                    listener.onResult(new RecognizerResult(toJson(++mSn, texts.get(0))), true);
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults) {}

            @Override
            public void onEvent(int eventType, Bundle params) {
                listener.onEvent(eventType, 0, 0, params);
            }
        });
        mRecognizer.startListening(intent);
        // This always returns 0. The cloud SDK returns a nonzero error code when listening cannot
        // start.
        return 0;
    }

    public void stopListening() {
        mRecognizer.stopListening();
    }

    public void destroy() {
        mRecognizer.destroy();
    }

    /** One "ws" entry a word, each word keeping the space after it, so joining them gives the text back. */
    private static String toJson(int sn, String text) {
        try {
            JSONArray ws = new JSONArray();
            for (String word : text.split("(?<= )")) {
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word))));
            }
            return new JSONObject().put("sn", sn).put("ls", true).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
