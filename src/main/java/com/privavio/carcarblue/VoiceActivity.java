/*
 * Voice control screen for the car. Holding the mic button records speech through the iFlytek
 * cloud recognizer, and releasing the button ends the recording. Result chunks are gathered in
 * mIatResults and joined, and on the last chunk updateview matches the text against Chinese and
 * English phrases. The matching branch highlights one of thirteen labels and either sends one
 * control code or starts a timed routine thread that repeats sendContorlCode every 50 ms. All
 * routines share the ispasue flag: onPause and a heard stop set it to end them, and onResume and
 * each new press clear it.
 */
package com.privavio.carcarblue;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;

import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * playbtn, showToast and sendContorlCode are not defined here and are inherited through
 * BaseActivity.
 */
public class VoiceActivity extends BaseActivity{

    ImageButton mback,mVoicebtn;

    /**
     * One label per voice command; start1 to start13 follow updateview's branches from top to
     * bottom.
     */
    TextView start1,start2,start3,start4,
            start5,start6,start7,start8,
            start9,start10,start11,start12,start13;
    /**
     * Created once in onCreate, used by the touch listener to start and stop listening, and
     * released in onDestroy.
     */
    SpeechRecognizer mIat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice);
        // The utility is set up before the recognizer is created below, which is the order the
        // iFlytek SDK expects.
        SpeechUtility.createUtility(VoiceActivity.this, SpeechConstant.APPID+"=YOUR_APP_ID");
        mback=this.findViewById(R.id.back);
        mVoicebtn=this.findViewById(R.id.mvoice);

        start1=this.findViewById(R.id.start1);
        start2=this.findViewById(R.id.start2);
        start3=this.findViewById(R.id.start3);
        start4=this.findViewById(R.id.start4);
        start5=this.findViewById(R.id.start5);

        start6=this.findViewById(R.id.start6);
        start7=this.findViewById(R.id.start7);
        start8=this.findViewById(R.id.start8);
        start9=this.findViewById(R.id.start9);
        start10=this.findViewById(R.id.start10);

        start11=this.findViewById(R.id.start11);
        start12=this.findViewById(R.id.start12);
        start13=this.findViewById(R.id.start13);


        // finish() leads to onPause, which sets ispasue, so any routine still running stops at its
        // next check.
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbtn();
                finish();
            }
        });




        // 初始化SpeechRecognizer
        mIat = SpeechRecognizer.createRecognizer(VoiceActivity.this, new InitListener() {
            @Override
            public void onInit(int code) {
                // Logs an empty message; the init code is not examined.
                Log.d("inite","");
            }
        });

        mIat.setParameter(SpeechConstant.CLOUD_GRAMMAR, null);
        mIat.setParameter(SpeechConstant.SUBJECT, null);
        // JSON is required here, because printResult parses each chunk with JsonParser and also
        // reads its sn field.
        mIat.setParameter(SpeechConstant.RESULT_TYPE,"json");
        mIat.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
        mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        mIat.setParameter(SpeechConstant.ACCENT, "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter(SpeechConstant.VAD_BOS, "4000");

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter(SpeechConstant.VAD_EOS,"1000");

        // 设置标点符号
        mIat.setParameter(SpeechConstant.ASR_PTT, "1");

        // Only onResult does any work; speech begin and end, volume, events and errors are
        // ignored, so an error leaves the screen unchanged.
        RecognizerListener  mRecogListener = new RecognizerListener() {

            @Override
            public void onBeginOfSpeech() {

            }

            @Override
            public void onEndOfSpeech() {

            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                // Runs for every result chunk. Each chunk is stored, and the whole text heard is
                // matched once, with the last chunk, so one utterance starts one command.
                printResult(result, isLast);
            }

            @Override
            public void onVolumeChanged(int volume, byte[] data) {

            }

            @Override
            public void onError(SpeechError error) {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        };

        // Push-to-talk: the recognizer listens only while the button is held down.
        mVoicebtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        playbtn();
                        // Swaps the mic icon so the pressed state shows while recording.
                        mVoicebtn.setBackgroundResource(R.mipmap.contorl_mic);
                        mIat.startListening(mRecogListener);//开始语音识别
                        // Emptied on every press, so chunks from the previous utterance are never
                        // joined into the new text.
                        mIatResults.clear();
                        // A heard stop ended the routines; the new utterance may start one again.
                        ispasue=false;
                        break;
                    // A cancelled gesture is handled like a release, so the recognizer is stopped
                    // even when the finger slides away.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        mVoicebtn.setBackgroundResource(R.mipmap.contorl_mic_norml);

                        mIat.stopListening();
                        break;

                }
                // Returning false leaves the event to the button's own touch handling as well.
                return false;
            }
        });


    }

    /**
     * A LinkedHashMap keeps keys in first-insertion order, so chunks are joined in the order they
     * arrived, and a replaced sn keeps its original place.
     */
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();
    @Override
    protected void onResume(){
        // Passes AppConfig.Voice_Activity to setmNowactivit on the object from
        // AppMainManger.getmApp() before the base resume runs.
        AppMainManger.getmApp().setmNowactivit(AppConfig.Voice_Activity);
        super.onResume();
        // Returning to the screen lets routines run again after onPause stopped them.
        ispasue=false;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Every routine thread checks this before and after each tick's sleep and exits once it
        // is set, so leaving the screen stops the car's routine.
        ispasue=true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recognizer created in onCreate once the activity is gone.
        mIat.destroy();
    }

    /**
     * Stores this chunk under its "sn" field and rebuilds the full text from all chunks. A
     * repeated sn replaces the earlier text for that key. If parsing fails, sn stays null, and a
     * missing field gives "". Either way those chunks share one key and overwrite each other.
     * The text is matched only once the last chunk is in.
     */
    private void printResult(RecognizerResult results, boolean isLast) {
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        // Rebuilds the whole text from all stored chunks on each call, in map order.
        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }
        if (isLast) {
            updateview(resultBuffer.toString());
        }

    }

    boolean isingo=false;
    /**
     * Shared between the UI and every routine thread; when true, each routine returns at its next
     * check.
     */
    boolean ispasue=false;
    /**
     * Every label is reset to contorl_star2 first, so only the label of the command just heard is
     * highlighted.
     */
    private void updateview(String resultBuffer){
        start1.setBackgroundResource(R.mipmap.contorl_star2);
        start2.setBackgroundResource(R.mipmap.contorl_star2);
        start3.setBackgroundResource(R.mipmap.contorl_star2);
        start4.setBackgroundResource(R.mipmap.contorl_star2);
        start5.setBackgroundResource(R.mipmap.contorl_star2);
        start6.setBackgroundResource(R.mipmap.contorl_star2);
        start7.setBackgroundResource(R.mipmap.contorl_star2);
        start8.setBackgroundResource(R.mipmap.contorl_star2);
        start9.setBackgroundResource(R.mipmap.contorl_star2);
        start10.setBackgroundResource(R.mipmap.contorl_star2);
        start11.setBackgroundResource(R.mipmap.contorl_star2);
        start12.setBackgroundResource(R.mipmap.contorl_star2);
        start13.setBackgroundResource(R.mipmap.contorl_star2);
        // Branches are tried in order and the first substring match wins. For example, text
        // holding both the voicetext1 string and "Stop" runs only the curve routine and does not
        // set ispasue.
        if(resultBuffer.contains(getResources().getString(R.string.voicetext1))
                ||resultBuffer.contains("Curvilinear Motion")){
            start1.setBackgroundResource(R.mipmap.contorl_star3);
            runquxian();
        }else if(resultBuffer.contains(getResources().getString(R.string.voicetext2))
                ||resultBuffer.contains("Square Motion")){
            start2.setBackgroundResource(R.mipmap.contorl_star3);
            runfangxing();

        }else if(resultBuffer.contains("走八字")
                ||resultBuffer.contains("Curvilinear Motion")){
            start3.setBackgroundResource(R.mipmap.contorl_star3);
            runbazi();
        }else if(resultBuffer.contains("走六字")
                ||resultBuffer.contains("Horoscopes Motion")){
            start4.setBackgroundResource(R.mipmap.contorl_star3);
            runliuzi();
        }else if(resultBuffer.contains(getResources().getString(R.string.voicetext5))
                ||resultBuffer.contains("Autorun")){
            start5.setBackgroundResource(R.mipmap.contorl_star3);
            runzidong();
        }else if(resultBuffer.contains(getResources().getString(R.string.voicetext6))
                ||resultBuffer.contains("Circling Motion")){
            start6.setBackgroundResource(R.mipmap.contorl_star3);
            runquan();
        }else if(resultBuffer.contains("超级勇士")
                ||resultBuffer.contains("Transformation")){
            start7.setBackgroundResource(R.mipmap.contorl_star3);
            // Unlike the routines, the two transformation commands send a single code once on the
            // calling thread and start no thread.
            sendContorlCode(0,0,false,true,false);//变形

        }else if(resultBuffer.contains("变形出发")
                ||resultBuffer.contains("Recovery Motion")){
            start8.setBackgroundResource(R.mipmap.contorl_star3);
            sendContorlCode(0,0,true,false,false);

        }else if(resultBuffer.contains(getResources().getString(R.string.voicetext9))
                ||resultBuffer.contains("Forward Motion")){
            start9.setBackgroundResource(R.mipmap.contorl_star3);
            runqianjin();
        }else if(resultBuffer.contains(getResources().getString(R.string.voicetext10))
                ||resultBuffer.contains("Back Motion")){
            start10.setBackgroundResource(R.mipmap.contorl_star3);
            runhoutui();
        }else if(resultBuffer.contains(getResources().getString(R.string.voicetext11))
                ||resultBuffer.contains("Turn Left")){
            start11.setBackgroundResource(R.mipmap.contorl_star3);

            runzizuo();
        }else if(resultBuffer.contains(getResources().getString(R.string.voicetext12))
                ||resultBuffer.contains("Turn Right")){
            start12.setBackgroundResource(R.mipmap.contorl_star3);
            runziyoou();
        }else if(resultBuffer.contains(getResources().getString(R.string.voicetext13))
                ||resultBuffer.contains("Stop")){
            // The stop label uses control_start1 rather than the contorl_star3 highlight the other
            // branches use.
            start13.setBackgroundResource(R.mipmap.control_start1);

            // Ends the running routines, as leaving the screen does, then stops the car.
            ispasue=true;
            sendContorlCode(0,0,false,false,false);

        }
        // The heard text is shown whether or not any branch matched.
        showToast(resultBuffer);


    }
    //曲线
    private void runquxian(){
        // Each routine starts its own thread and sends one code every 50 ms. A new command does
        // not end an earlier routine. An earlier one runs until its count reaches zero, the
        // screen pauses or stop is heard. Here 30 ticks take about 1.5 s.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // i is decremented before the send, so codes go out with i from 29 down to 0,
                // which gives 30 sends.
                int i=30;
                while(i>0){
                    // Checked both before and after the sleep, so a pause set during the sleep
                    // sends no further code.
                    if(ispasue){
                        return;
                    }
                    i--;
                    // Any exception, including an interrupt of the sleep, is swallowed, and the
                    // loop goes on to the next tick.
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        sendContorlCode(1,1,false,false,false);

                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }
    //方形
    private void runfangxing(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 220 ticks take about 11 s.
                int i=220;
                while(i>0){
                    if(ispasue){
                        return;
                    }
                    i--;
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        // Trace after the decrement: i 219..181 sends (0,1) 39 times, 180..160
                        // sends (1,1) 21 times, and the pattern repeats down to 1. That gives four
                        // (0,1) stretches of 39 and three (1,1) stretches of 21. At i 0 no range
                        // matches, so the last tick sends nothing.
                        if(i>180&&i<220){
                            sendContorlCode(0,1,false,false,false);
                        }
                        if(i>=160&&i<=180){
                            sendContorlCode(1,1,false,false,false);
                        }
                        if(i>120&&i<160){
                            sendContorlCode(0,1,false,false,false);
                        }
                        if(i>=100&&i<=120){
                            sendContorlCode(1,1,false,false,false);
                        }
                        if(i>60&&i<100){
                            sendContorlCode(0,1,false,false,false);
                        }
                        if(i>=40&&i<=60){
                            sendContorlCode(1,1,false,false,false);
                        }

                        if(i>0&&i<40){
                            sendContorlCode(0,1,false,false,false);
                        }

                    }catch (Exception e){

                    }

                }


            }
        }).start();
    }
    //8字
    private void runbazi(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 320 ticks take about 16 s.
                int i=320;
                while(i>0){
                    if(ispasue){
                        return;
                    }
                    i--;
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        // i 319..161 sends (2,1) 159 times, then i 160..0 sends (1,1) 161 times,
                        // the same first values the right-turn and left-turn routines send.
                        if(i<=160){
                            sendContorlCode(1,1,false,false,false);
                        }else{
                            sendContorlCode(2,1,false,false,false);
                        }
                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }
    //六字
    private void runliuzi(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 240 ticks take about 12 s.
                int i=240;
                while(i>0){
                    if(ispasue){
                        return;
                    }
                    i--;
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        // Same split point as the figure-eight routine, but shorter: i 239..161
                        // sends (2,1) 79 times, then i 160..0 sends (1,1) 161 times.
                        if(i<=160){
                            sendContorlCode(1,1,false,false,false);
                        }else{
                            sendContorlCode(2,1,false,false,false);
                        }
                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }
    //圆
    private void runquan(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 1200 ticks take about 60 s, the longest routine, so it usually ends by a pause
                // or a heard stop.
                int i=1200;
                while(i>0){
                    if(ispasue){
                        return;
                    }
                    i--;
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        // i never exceeds 1199 here, so (1,1) is sent on every tick.
                        if(i<=1200){
                            sendContorlCode(1,1,false,false,false);
                        }

                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }
    //自动
    private void runzidong(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 410 ticks take about 20.5 s.
                int i=410;
                while(i>0){
                    if(ispasue){
                        return;
                    }

                    i--;
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        // Ranges cover i 409..0 with no gaps, so every tick sends. Counts: 20 of
                        // (0,1), 40 of (2,1), 60 of (0,1), 40 of (1,1), 80 of (0,1), 40 of (2,1),
                        // 40 of (0,1), 40 of (2,1), 40 of (0,1), and a final 10 of (1,1).
                        if(i>=390&&i<410){
                            sendContorlCode(0,1,false,false,false);
                        }
                        if(i>=350&&i<390){
                            sendContorlCode(2,1,false,false,false);
                        }
                        if(i>=290&&i<350){
                            sendContorlCode(0,1,false,false,false);
                        }
                        if(i>=250&&i<290){
                            sendContorlCode(1,1,false,false,false);
                        }
                        if(i>=170&&i<250){
                            sendContorlCode(0,1,false,false,false);
                        }
                        if(i>=130&&i<170){
                            sendContorlCode(2,1,false,false,false);
                        }
                        if(i>=90&&i<130){
                            sendContorlCode(0,1,false,false,false);
                        }
                        if(i>=50&&i<90){
                            sendContorlCode(2,1,false,false,false);
                        }
                        if(i>=10&&i<50){
                            sendContorlCode(0,1,false,false,false);
                        }
                        if(i>=0&&i<10){
                            sendContorlCode(1,1,false,false,false);
                        }
                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }
    //前进
    private void runqianjin(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 80 ticks of (0,1), about 4 s.
                int i=80;
                while(i>0){
                    if(ispasue){
                        return;
                    }

                    i--;
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        // A single value pair each tick, with no phase checks, unlike the shaped
                        // routines.
                        sendContorlCode(0,1,false,false,false);
                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }
    //后退
    private void runhoutui(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 80 ticks, about 4 s, the same length as going forward.
                int i=80;
                while(i>0){
                    if(ispasue){
                        return;
                    }

                    i--;
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        // Differs from the forward routine only in the second value, 2 instead of
                        // 1.
                        sendContorlCode(0,2,false,false,false);
                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }
    //左转
    private void runzizuo(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 40 ticks, about 2 s, half the length of the forward and backward runs.
                int i=40;
                while(i>0){
                    if(ispasue){
                        return;
                    }

                    i--;
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        // The same (1,1) code the curve and circle routines send each tick.
                        sendContorlCode(1,1,false,false,false);
                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }
    //右转
    private void runziyoou(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 40 ticks, about 2 s, matching the left turn.
                int i=40;
                while(i>0){
                    if(ispasue){
                        return;
                    }

                    i--;
                    try {
                        Thread.sleep(50);
                        if(ispasue) return;
                        // Mirrors the left turn with first value 2, as the right-hand phases of
                        // the figure-eight and auto routines do.
                        sendContorlCode(2,1,false,false,false);

                    }catch (Exception e){

                    }

                }
            }
        }).start();
    }

}
