/*
 * Main screen that wires four mode buttons, a settings button and a Bluetooth button to one click
 * handler, which highlights the chosen mode and opens its own activity. On creation it asks for
 * runtime permissions and shows a loading overlay with a frame animation. The overlay stays up
 * until the inherited scan-stop or connect callbacks hide it. onResume marks this screen as
 * current in AppMainManger and sets the Bluetooth icon from checkConnection(). The connect and
 * disconnect callbacks post their view changes through runOnUiThread.
 */
package com.privavio.carcarblue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;

import com.privavio.carcarblue.SettingDialog.SettingDialog;

/**
 * Scanning, connection checks, click sounds, hiding the bottom UI menu and the scan and connection
 * callbacks overridden below all come from BaseActivity.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {


    ImageView mGritybtn;

    ImageButton Settingbtn;
    ImageButton mBluebtn;

    ImageView yuying_btn;
    ImageView guiji_btn;
    ImageView shoudong_btn;

    RelativeLayout loadingbg;

    /**
     * annimateimage shows the frame animation held in annima; onCreate and the Bluetooth click
     * start it, and onConnectCallback and onStopscan stop it.
     */
    ImageView annimateimage;
    AnimationDrawable annima;
    /**
     * Request code used only by verifyStoragePermissions; requestPermissions passes 0x0010
     * instead, so the two requests carry different codes.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Holds the same five permissions that verifyStoragePermissions checks one by one, so a
     * missing one is requested together with the other four.
     */
    private static String[] PERMISSIONS_STORAGE = {

            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mGritybtn = findViewById(R.id.grity_btn);
        Settingbtn = findViewById(R.id.msettings_btn);
        mBluebtn = findViewById(R.id.mbuluebtn);
        yuying_btn = findViewById(R.id.yuying_btn);
        guiji_btn = findViewById(R.id.guiji_btn);
        shoudong_btn = findViewById(R.id.shoudong_btn);

        mGritybtn.setOnClickListener(this);
        Settingbtn.setOnClickListener(this);

        yuying_btn.setOnClickListener(this);
        guiji_btn.setOnClickListener(this);
        shoudong_btn.setOnClickListener(this);
        mBluebtn.setOnClickListener(this);


        // Runs before the overlay is shown, so the permission prompt appears while the loading
        // animation is starting.
        requestPermissions();
        annimateimage = findViewById(R.id.loadingbg);
        annimateimage.setImageResource(R.drawable.animate);
        // The cast only works if R.drawable.animate is an animation-list drawable; any other
        // drawable type throws ClassCastException here.
        annima = (AnimationDrawable) annimateimage.getDrawable();
        loadingbg = findViewById(R.id.loadingview);

        // The overlay is visible from launch and is hidden only by onConnectCallback or
        // onStopscan.
        loadingbg.setVisibility(View.VISIBLE);
        annima.start();


    }

    @Override
    protected void onResume() {
        AppMainManger.getmApp().setmNowactivit(AppConfig.MAIN_ACTIVITY);
        super.onResume();
        // Rechecking on every resume keeps the icon in step with connection changes that happened
        // while another activity was in front.
        if (checkConnection()) {
            mBluebtn.setBackgroundResource(R.mipmap.blueconnect);
        } else {
            mBluebtn.setBackgroundResource(R.mipmap.bluedisconnect);
        }

    }


    @Override
    public void onClick(View v) {

        // The click sound plays for every click, before the view id is matched.
        playbtn();
        switch (v.getId()) {
            case R.id.msettings_btn:


                SettingDialog setdia = new SettingDialog(MainActivity.this);
                // Closing the settings dialog hides the bottom UI menu again.
                setdia.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideBottomUIMenu();
                    }
                });
                setdia.show();


                break;

            case R.id.mbuluebtn:
                // Starts a scan and shows the overlay again; a later connect or scan-stop callback
                // hides it.
                stratScan(true);
                loadingbg.setVisibility(View.VISIBLE);
                annima.start();

                break;


            // Each mode case shows its own button with the _2 image and the other three with the
            // _4 image, then opens that mode's activity. onResume does not reset these images, so
            // the last choice stays highlighted when the user returns.
            case R.id.grity_btn:
                mGritybtn.setImageResource(R.mipmap.main_grity_2);
                yuying_btn.setImageResource(R.mipmap.mainyuying_4);
                guiji_btn.setImageResource(R.mipmap.main_guji_4);
                shoudong_btn.setImageResource(R.mipmap.main_shoudong4);

                startActivity(new Intent(this, G_SenceActivity.class));

                break;


            case R.id.guiji_btn:

                mGritybtn.setImageResource(R.mipmap.main_grity_4);
                yuying_btn.setImageResource(R.mipmap.mainyuying_4);
                guiji_btn.setImageResource(R.mipmap.main_guiji_2);
                shoudong_btn.setImageResource(R.mipmap.main_shoudong4);

                startActivity(new Intent(this, DarwActivity.class));


                break;
            case R.id.shoudong_btn:

                mGritybtn.setImageResource(R.mipmap.main_grity_4);
                yuying_btn.setImageResource(R.mipmap.mainyuying_4);
                guiji_btn.setImageResource(R.mipmap.main_guji_4);
                shoudong_btn.setImageResource(R.mipmap.main_shoudong2);
                startActivity(new Intent(this, ContorlActivity.class));


                break;


            case R.id.yuying_btn:

                mGritybtn.setImageResource(R.mipmap.main_grity_4);
                yuying_btn.setImageResource(R.mipmap.mainyuying_2);
                guiji_btn.setImageResource(R.mipmap.main_guji_4);
                shoudong_btn.setImageResource(R.mipmap.main_shoudong4);

                startActivity(new Intent(this, VoiceActivity.class));

                break;
        }
    }

    /**
     * 申请存储、定位和录音权限
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Each permission is checked separately, and the request fires if any one of the five is
        // not granted.
        try {
            //检测是否已有所需权限
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);


            int writePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            int coarsePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION);
            int recorderPermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);

            int finePermission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);

            // If any one of the five is missing, the whole PERMISSIONS_STORAGE array is requested
            // again, including ones already granted.
            if (recorderPermission != PackageManager.PERMISSION_GRANTED || finePermission != PackageManager.PERMISSION_GRANTED
                    || coarsePermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED
                    || permission != PackageManager.PERMISSION_GRANTED) {
                //缺少任一权限就申请
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);

            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so a failed check ends without any permission
            // request.
            e.printStackTrace();

        }

    }

    /**
     * Runs only on API 23 and above, and only the write-storage grant decides whether to ask. If
     * write storage is already granted, none of the other eight permissions is requested, even
     * when some are missing.
     */
    private void requestPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                int writePermission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (writePermission != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.LOCATION_HARDWARE,
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.WRITE_SETTINGS,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_CONTACTS};
                    ActivityCompat.requestPermissions(this, permissions, 0x0010);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override
    public void onScanCallback() {
        // Only passes the call to BaseActivity; this screen adds nothing when a scan result
        // arrives.
        super.onScanCallback();


    }

    @Override
    public void onConnectCallback() {
        super.onConnectCallback();


        // The icon change, overlay hiding and animation stop are posted to the UI thread as one
        // runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBluebtn.setBackgroundResource(R.mipmap.blueconnect);
                loadingbg.setVisibility(View.GONE);
                annima.stop();
            }
        });

    }


    @Override
    public void onDisConnectCallback() {
        super.onDisConnectCallback();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A disconnect only swaps the icon; the overlay and animation are left as they
                // are.
                mBluebtn.setBackgroundResource(R.mipmap.bluedisconnect);
            }
        });

    }


    @Override
    public void onStopscan() {
        super.onStopscan();

        // Hides the overlay and stops the animation whether or not a device was connected; the
        // Bluetooth icon is not changed here.
        loadingbg.setVisibility(View.GONE);
        annima.stop();
    }

}
