/*
 * Drives the car by tilting the phone, with head and down buttons and the same three toggles as
 * ContorlActivity. The orientation sensor's values[1] sets intleft: 1 above 20, 2 below -20, else
 * 0. Touching head or down sets inthead to 1 or 2, and back to 0 on release. A Timer sends intleft
 * and inthead every 60 ms whether or not anything is pressed, and this is the only path that sends
 * them. Toggles edit ContorlActivity's static flags and send at once, so both screens share that
 * state.
 */
package com.privavio.carcarblue;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class G_SenceActivity extends BaseActivity implements View.OnClickListener {

    /**
     * left and right are arrow images that the sensor listener shows for the current tilt side.
     */
    ImageButton back,carswtich,carswticjdor,iconmanswtch,left,right,head,down;
    ImageView animateline;
    AnimationDrawable annima;

    MySensorEventListener mySensorEventListener;
    private static final String TAG = "GsenceActivity";
    private SensorManager mSensorManager;
    Sensor mOrientation;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_g__sence);
        animateline=findViewById(R.id.line1);
        back=findViewById(R.id.back);
        carswtich=findViewById(R.id.carswtch);
        iconmanswtch=findViewById(R.id.iconmanswtch);
        carswticjdor=findViewById(R.id.carswtchdoor);
        left=findViewById(R.id.left);
        right=findViewById(R.id.right);
        head=findViewById(R.id.head);
        down=findViewById(R.id.down);

        left.setVisibility(View.GONE);
        right.setVisibility(View.GONE);

        back.setOnClickListener(this);
        carswtich.setOnClickListener(this);
        iconmanswtch.setOnClickListener(this);
        carswticjdor.setOnClickListener(this);
        // Holding head sets inthead to 1 and plays the line animation; release or cancel sets 0.
        // Nothing is sent here; the next timer tick carries the change within 60 ms.
        head.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        animateline.setImageResource(R.drawable.head);
                        annima = (AnimationDrawable) animateline.getDrawable();
                        annima.start();
                        playderver();
                        inthead=1;
                        head.setBackgroundResource(R.mipmap.contorl_grity_head_select);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        annima.stop();

                        stopplayderver();
                        inthead=0;
                        head.setBackgroundResource(R.mipmap.contorl_grity_head_norml);
                        break;
                }
                // Returning false keeps the button's own handling, which, for a clickable view,
                // still delivers the later UP or CANCEL.
                return false;
            }
        });

        down.setOnTouchListener(new View.OnTouchListener() {
            // Same as head, with inthead 2 and the down animation.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        animateline.setImageResource(R.drawable.down);
                        annima = (AnimationDrawable) animateline.getDrawable();
                        annima.start();
                        playderver();
                        inthead=2;
                        down.setBackgroundResource(R.mipmap.contorl_grity_back_s);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        annima.stop();

                        inthead=0;
                        stopplayderver();
                        down.setBackgroundResource(R.mipmap.contorl_grity_back_n);
                        break;
                }
                return false;
            }
        });


        // A single listener instance, made once, so the unregisterListener in onPause removes the
        // same object that onResume registered.
        mySensorEventListener = new MySensorEventListener();

    }

    @Override
    protected void onResume() {
        AppMainManger.getmApp().setmNowactivit(AppConfig.GSENCE_ACTIVITY);
        super.onResume();
        timersendTask();
        // The sensor service and orientation sensor are fetched on each resume. onPause relies on
        // the mSensorManager set here, which holds because onPause only follows onResume.
        // SENSOR_DELAY_GAME gives frequent updates for steering.
        mSensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        mOrientation = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        mSensorManager.registerListener(mySensorEventListener, mOrientation,SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sensor updates, the repeat send and any already-posted sends while the screen is
        // not in front.
        mSensorManager.unregisterListener(mySensorEventListener);
        clancsendtimerTask();
        mhanler.removeCallbacksAndMessages(null);
        stopplayderver();
    }

    public Timer mSendTimer=null;
    Handler mhanler=new Handler();
    /**
     * Cancels any earlier Timer first so only one runs, then starts a new one, since a cancelled
     * Timer cannot be reused. The first tick comes at 60 ms, then one every 60 ms.
     */
    @Override
    public void timersendTask() {
        //发送数据控制;

        clancsendtimerTask();
        mSendTimer=new Timer();
        mSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick moves to the main thread through mhanler, so the send reads intleft
                // and inthead on the same thread as the touch listeners that write inthead. There
                // is no ison check as in ContorlActivity, so zeros are sent too when idle.
                mhanler.post(new Runnable() {
                    @Override
                    public void run() {

                        sendContorlCode(intleft,inthead,ContorlActivity.isswtich,ContorlActivity.isiconman,ContorlActivity.isopendoor);
                    }
                });
            }
        },60,60);
    }

    public void clancsendtimerTask() {
        if(mSendTimer!=null){
            mSendTimer.cancel();
        }
    }

    class MySensorEventListener implements SensorEventListener {

        /**
         * For the orientation sensor, values[1] is pitch and values[2] is roll, in degrees. A
         * pitch beyond plus or minus 20 picks the side, which leaves a 40-degree band in between.
         * For example, y = -25 sets intleft 2 and shows right; y = 27.8 sets intleft 1, shows left
         * and stores 27 in mydu; y = 10 sets 0 and hides both arrows.
         */
        public void onSensorChanged(SensorEvent event) {
            float y = event.values[1];
            float z = event.values[2];
            if (y < -20) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        right.setVisibility(View.VISIBLE);
                        left.setVisibility(View.GONE);
                    }
                });

                intleft=2;

            }else if(y > 20) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        right.setVisibility(View.GONE);
                        left.setVisibility(View.VISIBLE);
                    }
                });
                mydu=(int)y;

               intleft=1;

            }else {
                left.setVisibility(View.GONE);
                right.setVisibility(View.GONE);

                intleft=0;

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (z < 0 && y < 0) {



                    } else if (z < 0 && y > 0) {


                    } else if (z > 0 && y < 0 ) {




                    } else if (z > 0 && y > 0 ) {


                    } else if (z < 0 && y == 0) {

                    } else if (z > 0 ) {


                    }
                }
            });
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}
    }
    /**
     * Same toggle logic as ContorlActivity.onClick, applied to that class's static flags, so a
     * change made here is carried into that screen's sends and the reverse.
     */
    @Override
    public void onClick(View v){
        playbtn();
        switch (v.getId()){

            case R.id.carswtch:
                // Turning isswtich on clears isiconman; the iconmanswtch case below clears
                // isswtich the same way.
                ContorlActivity.isswtich=!ContorlActivity.isswtich;
                if(ContorlActivity.isswtich){
                    carswtich.setBackgroundResource(R.mipmap.contorl_car);
                    iconmanswtch.setBackgroundResource(R.mipmap.contorl_iron_man);
                    ContorlActivity.isiconman=false;
                }else {
                    carswtich.setBackgroundResource(R.mipmap.contorl_car_);
                }
                sendContorlCode(intleft,inthead,ContorlActivity.isswtich,ContorlActivity.isiconman,ContorlActivity.isopendoor);
                break;
            case R.id.carswtchdoor:
                ContorlActivity.isopendoor=!ContorlActivity.isopendoor;

                if(ContorlActivity.isopendoor){
                    carswticjdor.setBackgroundResource(R.mipmap.stwtic_open);
                }else {
                    carswticjdor.setBackgroundResource(R.mipmap.swtich_close);
                }
               sendContorlCode(intleft,inthead,ContorlActivity.isswtich,ContorlActivity.isiconman,ContorlActivity.isopendoor);
                break;
            case R.id.iconmanswtch:
                ContorlActivity.isiconman=!ContorlActivity.isiconman;
                if(ContorlActivity.isiconman){
                    carswtich.setBackgroundResource(R.mipmap.contorl_car_);
                    iconmanswtch.setBackgroundResource(R.mipmap.contorl_swtich_select);
                    ContorlActivity.isswtich=false;
                }else {
                    iconmanswtch.setBackgroundResource(R.mipmap.contorl_iron_man);
                }
                sendContorlCode(intleft,inthead,ContorlActivity.isswtich,ContorlActivity.isiconman,ContorlActivity.isopendoor);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * mydu keeps the last y above 20, truncated to int. intleft and inthead hold 0, 1 or 2 and are
     * read by each timer tick.
     */
    int mydu=0,mCarstate=0;
    int intleft=0,inthead=0;
}
