/*
 * Drives the car through hold-to-press controls and three on/off toggles, and passes every change
 * to sendContorlCode from BaseActivity. Touch listeners on head and down set myheadvalue to 1 or
 * 2, and back to 0 on release. The lefttouch and righttouch listeners set myleftvalue the same
 * way, and each listener sends at once. While a press is held (ison), a Timer started in onResume
 * posts a resend to the main thread every 60 ms, and onPause stops it. The toggle flags are public
 * static, so the tilt and drawing screens read and change the same state.
 */
package com.privavio.carcarblue;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

public class ContorlActivity extends BaseActivity implements View.OnClickListener {

    /**
     * left and right are arrow images, shown only while lefttouch or righttouch is held; head and
     * down are both the press targets and the images whose background marks the pressed state.
     */
    ImageButton back,carswtich,carswticjdor,iconmanswtch,head,down,left,right,lefttouch,righttouch;
    /**
     * The toggle flags are static, so they outlive this screen; DarwActivity reads them and
     * G_SenceActivity toggles them too. onClick keeps isswtich and isiconman exclusive, so at most
     * one is true after any click.
     */
    public static  boolean isswtich=false,isiconman=false,isopendoor=false;
    ImageView animateline,mcontorlbtn;
    AnimationDrawable annima;
    boolean isfirst=true;
   @Override
    protected void onCreate(Bundle savedInstanceState){
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_contorl);

       mcontorlbtn=findViewById(R.id.contorl_btn1);

       animateline=findViewById(R.id.line1);
       back=findViewById(R.id.back);
       carswtich=findViewById(R.id.carswtch);
       iconmanswtch=findViewById(R.id.iconmanswtch);
       carswticjdor=findViewById(R.id.carswtchdoor);

       head=findViewById(R.id.head);
       down=findViewById(R.id.down);
       left=findViewById(R.id.left);
       right=findViewById(R.id.right);
       lefttouch=findViewById(R.id.lefttouch);
       righttouch=findViewById(R.id.righttouch);
       left.setVisibility(View.GONE);
       right.setVisibility(View.GONE);

       back.setOnClickListener(this);
       carswtich.setOnClickListener(this);
       iconmanswtch.setOnClickListener(this);
       carswticjdor.setOnClickListener(this);

       head.setOnTouchListener(new View.OnTouchListener() {
           // Pressing head starts the line animation and sets myheadvalue to 1; releasing or
           // cancelling stops it and sets 0. Both edges send at once, so the new value goes out
           // without waiting for the next 60 ms timer tick.
           @Override
           public boolean onTouch(View v, MotionEvent event) {

               switch (event.getAction()){
                   case MotionEvent.ACTION_DOWN:
                       ison=true;
                       animateline.setImageResource(R.drawable.head);
                       // getDrawable is cast to AnimationDrawable, so R.drawable.head must be an
                       // animation list; the release branch stops this same annima.
                       annima = (AnimationDrawable) animateline.getDrawable();
                       myheadvalue=1;
                       annima.start();
                       playderver();
                       head.setBackgroundResource(R.mipmap.contorl_grity_head_select);
                       sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);

                       break;
                   case MotionEvent.ACTION_CANCEL:
                   case MotionEvent.ACTION_UP:

                       ison=false;
                       annima.stop();

                       myheadvalue=0;
                       stopplayderver();
                       head.setBackgroundResource(R.mipmap.contorl_grity_head_norml);
                       sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);
                       break;
               }
               // Returning false leaves the event to the button's own touch handling; because the
               // button is clickable, it still receives the later UP or CANCEL that resets the
               // value.
               return false;
           }
       });

       down.setOnTouchListener(new View.OnTouchListener() {
           // Same pattern as head, with myheadvalue 2 and the down animation.
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()){
                   case MotionEvent.ACTION_DOWN:
                       ison=true;
                       animateline.setImageResource(R.drawable.down);
                       annima = (AnimationDrawable) animateline.getDrawable();
                       annima.start();
                        myheadvalue=2;
                       playderver();
                       down.setBackgroundResource(R.mipmap.contorl_grity_back_s);

                       sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);

                       break;
                   case MotionEvent.ACTION_CANCEL:
                   case MotionEvent.ACTION_UP:
                       ison=false;
                       myheadvalue=0;
                       stopplayderver();
                      down.setBackgroundResource(R.mipmap.contorl_back_n);
                       annima.stop();
                       sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);

                       break;
               }
               return false;
           }
       });

       lefttouch.setOnTouchListener(new View.OnTouchListener() {
           // While lefttouch is held, myleftvalue is 1, the left arrow is shown and the control
           // image turns to -45 degrees over 150 ms; release turns it back to 0 degrees and sets
           // the value to 0.
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()){
                   case MotionEvent.ACTION_DOWN:
                       ison=true;
                       myleftvalue=1;
                       left.setVisibility(View.VISIBLE);

                       mcontorlbtn.animate().rotation(-45f).setDuration(150);
                       sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);
                       break;
                   case MotionEvent.ACTION_CANCEL:
                   case MotionEvent.ACTION_UP:
                       ison=false;
                       myleftvalue=0;
                        left.setVisibility(View.GONE);
                       mcontorlbtn.animate().rotation(0f).setDuration(150);
                       sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);

                       break;
               }
               return false;
           }
       });

       righttouch.setOnTouchListener(new View.OnTouchListener() {
           // Mirror of lefttouch: myleftvalue 2 and +45 degrees.
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               switch (event.getAction()){
                   case MotionEvent.ACTION_DOWN:
                       ison=true;
                       myleftvalue=2;
                       mcontorlbtn.animate().rotation(45f).setDuration(150);
                       right.setVisibility(View.VISIBLE);

                       sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);
                       break;
                   case MotionEvent.ACTION_CANCEL:
                   case MotionEvent.ACTION_UP:
                       ison=false;
                       myleftvalue=0;
                       mcontorlbtn.animate().rotation(0f).setDuration(150);
                       right.setVisibility(View.GONE);
                       sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);

                       break;
               }
               return false;
           }
       });
    }

    /**
     * Offsets the control image 30 px right and a third of its height down, e.g. 30 px for a view
     * 90 px tall. This runs after layout, when getHeight is no longer 0, and because the
     * translations are absolute, repeated focus changes leave the image in the same place.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mcontorlbtn.animate().translationX(30).setDuration(50);
        mcontorlbtn.animate().translationY(mcontorlbtn.getHeight()/3).setDuration(50);
    }

    @Override
    public void onClick(View v) {
         playbtn();
        switch (v.getId()){

            case R.id.carswtch:
                  // Turning isswtich on also clears isiconman and resets the iconmanswtch image;
                  // turning it off leaves isiconman alone. Either way the new flags are sent at
                  // once.
                  isswtich=!isswtich;
                if(isswtich){
                    carswtich.setBackgroundResource(R.mipmap.contorl_car);
                    iconmanswtch.setBackgroundResource(R.mipmap.contorl_iron_man);
                    isiconman=false;
                }else {
                    carswtich.setBackgroundResource(R.mipmap.contorl_car_);
                }
                sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);
                break;
            case R.id.carswtchdoor:
                isopendoor=!isopendoor;

                if(isopendoor){
                    carswticjdor.setBackgroundResource(R.mipmap.stwtic_open);
                }else {
                    carswticjdor.setBackgroundResource(R.mipmap.swtich_close);
                }
                sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);
                break;
            case R.id.iconmanswtch:
                // Mirror of the carswtch case: turning isiconman on forces isswtich off.
                isiconman=!isiconman;
                if(isiconman){
                    carswtich.setBackgroundResource(R.mipmap.contorl_car_);
                    iconmanswtch.setBackgroundResource(R.mipmap.contorl_swtich_select);
                    isswtich=false;
                }else {
                    iconmanswtch.setBackgroundResource(R.mipmap.contorl_iron_man);
                }
                sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        // Each screen passes its own AppConfig id before super.onResume().
        AppMainManger.getmApp().setmNowactivit(AppConfig.Contorl_Activity);
        super.onResume();
        timersendTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the repeat timer and drops already-posted sends; onResume starts a new timer.
        clancsendtimerTask();
        mhanler.removeCallbacksAndMessages(null);
        stopplayderver();
    }

    public Timer mSendTimer=null;
    Handler mhanler=new Handler();
    /**
     * Cancels any earlier Timer first, so a second onResume does not leave two running. It then
     * makes a new Timer, since a cancelled Timer cannot schedule again. The first run comes after
     * 60 ms, then one every 60 ms.
     */
    @Override
    public void timersendTask() {
        //发送数据控制;

        clancsendtimerTask();
        mSendTimer=new Timer();
        mSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the Timer's own thread. Posting to mhanler, which was
                // created with the activity on the main thread, moves the send and its field reads
                // onto the UI thread, where the listeners write those fields.
                mhanler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Resends only while a press is held; a toggle change alone is sent once,
                        // from onClick.
                        if(ison){
                            sendContorlCode(myleftvalue,myheadvalue,isswtich,isiconman,isopendoor);
                        }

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

    /**
     * ison is set on every press and cleared on every release. myleftvalue is 0 for none, 1 for
     * lefttouch and 2 for righttouch; myheadvalue is 0 for none, 1 for head and 2 for down.
     */
    boolean  ison=false  ;
    int myleftvalue=0,myheadvalue=0;
}
