/*
 * Base activity that owns the BLE link for its subclasses: onResume binds BluetoothLEService,
 * starting it first on the main screen, and onPause unbinds it. Once bound on the main screen it
 * scans for DELAY_SCAN, connects to the first device whose name contains CHOICE_NAME, enables
 * notifications after services are discovered and reports each stage through empty hook methods
 * run on the UI thread. Subclasses send drive commands with sendContorlCode, which builds an
 * 8-byte packet, scrambles it with encrypt and writes it to the first connected peripheral. Button
 * and driving sounds play through two MediaPlayers gated by a settings flag.
 */
package com.privavio.carcarblue;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.eleven.app.bluetoothlehelper.BluetoothLEService;
import com.eleven.app.bluetoothlehelper.Peripheral;
import com.eleven.app.bluetoothlehelper.PeripheralCallback;
import com.privavio.carcarblue.SettingDialog.SettingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends AppCompatActivity{
    private final static String  TAG = "BaseActivity";
    /**
     * Created with the activity on the main thread, so everything posted to it runs there; the
     * scan, BLE and timer callbacks use it to get back onto that thread.
     */
    public Handler mHandler = new Handler();
    //蓝牙
    public BluetoothManager mBluetoothManager;
    public  BluetoothAdapter mBluetoothAdapter;
    public BluetoothLEService mBluetoothLEService;
    public static String SELECTAdress = "";
    /**
     * Set to the peripheral's address in onConnected and reset to empty in onDisconnected; static,
     * so every screen reads the same value.
     */
    public static String mAdress = "";
    public static boolean ishavechange = true;
    public Timer msendtimer;
    /**
     * Both lists are cleared by the timer in timersendTask.
     */
    List<Float> mShiduArarry = new ArrayList<>();
    List<Float> mWenduArarry = new ArrayList<>();
    /**
     * Latch that stops the scan callback from starting a second connection: set when a matching
     * device is picked, cleared only when stratScan(true) starts a new scan.
     */
    boolean isinconnect = false;

    MediaPlayer mediaPlayer,mediaPlayerdevrer;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The keep-screen-on flag is set only while B_DEBUG is false.
        if (!AppConfig.B_DEBUG)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

    }

    /**
     * Hooks for subclasses, empty here; this class calls them on the UI thread when a scan ends, a
     * scan starts, notifications are enabled and the link drops.
     */
    public void onStopscan(){//停止扫描回调

    };

    public void onScanCallback(){}//开始扫描回调
    public  void onConnectCallback(){}//连接成功回调
    public void onDisConnectCallback(){};//断开连接回调
    public void onGetPracticeCallback(){};//获取数据回调


    /**
     * Wraps an empty Intent with request code 1; the flags go straight to
     * PendingIntent.getActivity.
     */
    public PendingIntent getDefalutIntent(int flags){
        return PendingIntent.getActivity(this, 1, new Intent(), flags);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //初始化蓝牙
        mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter can return null on a device without Bluetooth; that case only shows a toast
        // and the service is still bound below.
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        //Check the bluetooth is exist or not
        if (mBluetoothAdapter == null ) {
            Toast.makeText(this, "make suer you Buletooth more than v4.0!", Toast.LENGTH_LONG).show();
        }

        Intent gattServiceIntent = new Intent(this, BluetoothLEService.class);
        // Only the main screen starts the service, so it keeps running after unbinding; other
        // screens just bind, which creates it if it is not running.
        if (AppMainManger.getmApp().getmNowactivit() == AppConfig.MAIN_ACTIVITY ) {
            startService(gattServiceIntent);
        }
        // Each bind here is matched by unbindService in onPause, so the service is bound only
        // while the activity is resumed.
        bindService(gattServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
        //隐藏状态栏和虚拟按键
        hideBottomUIMenu();



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the button-sound player when the activity is destroyed.
        stopplay();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unbindService(mServiceConnection);

    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG,"进入connection函数");
            // The binder is the service's local binder, so the service object is used directly in
            // this process.
            mBluetoothLEService  = ((BluetoothLEService.LocalBinder)iBinder).getService();
            if (mBluetoothLEService != null){
                List<Peripheral> peypherals = mBluetoothLEService.getConnectedPeripherals();

                // Points the callback of each already-connected peripheral at this activity, so a
                // screen opened after connecting still gets disconnect and notification events.
                for (Peripheral pre:peypherals
                     ) {
                        pre.setCallback(mPeripheralCallback);
                }
            }
            // Only the main screen scans automatically, and only here, where mBluetoothLEService
            // has just been set.
            if (AppMainManger.getmApp().getmNowactivit()  == AppConfig.MAIN_ACTIVITY ){
                stratScan(true);
                BaseActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onScanCallback();
                    }
                });
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };
    //开启扫描
    public void stratScan(boolean enable) {
        // Stopping first replaces a scan still running from an earlier call instead of starting a
        // second one; clearing isinconnect lets the next match connect. The service must already
        // be bound, or these calls throw.
        if (enable) {
            Log.d(TAG, "开始扫描");
            isinconnect = false;

            mBluetoothLEService.stopScan(mLeScanCallback);
            mBluetoothLEService.startScan(mLeScanCallback);
            // This delayed stop is not cancelled by stratScan(false), so onStopscan still fires
            // DELAY_SCAN (7000 ms) after every start, even when a device was found earlier.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBluetoothLEService.stopScan(mLeScanCallback);
                    BaseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onStopscan();
                        }
                    });
                }
            }, AppConfig.DELAY_SCAN);
        } else {
            mBluetoothLEService.stopScan(mLeScanCallback);
        }
    }
    //扫描回调
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {


        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            Log.d(TAG, "扫描到设备: " + device.getName());
            // The scan callback can arrive off the main thread; posting to mHandler moves the
            // filtering and the list and flag changes onto it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                // Drops unnamed devices, names under 8 characters and names without CHOICE_NAME; a
                // name of exactly "CarCarC" is 7 characters and fails the length test.
                if (device.getName() == null || device.getName().length() < 8 ||     !device.getName().contains(AppConfig.CHOICE_NAME)){
                    return;
                }
                    //加入到devicelist中并 判断是否已经存在了当前设备
                    if (!AppMainManger.getmApp().getmDeviceList().contains(device) && (!isinconnect)){  //如果不存在设备并且没有连接
                        if (!isinconnect) {
                            isinconnect = true;
                            AppMainManger.getmApp().getmDeviceList().add(device);
                            // stratScan(false) only stops the scan and leaves isinconnect set, so
                            // later results from this scan are ignored.
                            stratScan(false);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BaseActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            connectDevicebyAdress(device.getAddress());
                                        }
                                    });
                                }
                            },1000);

                        }
                    }else {
                        //自动连接
                        if (!isinconnect) {
                            isinconnect = true;
                            stratScan(false);
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    BaseActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            connectDevicebyAdress(device.getAddress());
                                        }
                                    });
                                }
                            },1000);

                        }
                    }
                }
            });


        }
    };
    //BLE通信回调
    private PeripheralCallback mPeripheralCallback = new PeripheralCallback() {
        private String TAG = PeripheralCallback.class.getSimpleName();
        @Override
        public void onConnected(Peripheral peripheral) {
            super.onConnected(peripheral);
            mAdress = peripheral.getAddress();
        }

        @Override
        public void onDisconnected(Peripheral peripheral) {
            super.onDisconnected(peripheral);


            Log.e(TAG, "onDisconnected");
            mAdress = "";
            BaseActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onDisConnectCallback();
                }
            });
        }

        @Override
        public void onConnecting(Peripheral peripheral) {
            super.onConnecting(peripheral);
        }



        @Override
        public void onServicesDiscovered(final Peripheral peripheral, int status) {
            super.onServicesDiscovered(peripheral, status);
            // Waits 500 ms after service discovery before enabling notifications on the notify
            // characteristic of the transfer service.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                   // onConnectCallback fires only when this first setNotify returns true; the
                   // single retry 200 ms later ignores its result, so a success there is not
                   // reported.
                   if (peripheral.setNotify(AppConfig.TRANSFER_SERVICE_UUID,
                           AppConfig.TRANSFER_NOTITY_UUID, true)){
                       BaseActivity.this.runOnUiThread(new Runnable() {
                           @Override
                           public void run() {
                               onConnectCallback();
                           }
                       });
                   }else {

                       mHandler.postDelayed(new Runnable() {
                           @Override
                           public void run() {
                               peripheral.setNotify(AppConfig.TRANSFER_SERVICE_UUID,
                                       AppConfig.TRANSFER_NOTITY_UUID, true);
                           }
                       },200);
                   }


                }
            }, 500);

        }


        @Override
        public void onCharacteristicChanged(final Peripheral peripheral, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(peripheral, characteristic);
            Log.d(TAG, "onCharacteristicChanged current time: " + System.currentTimeMillis());
            byte[] re = characteristic.getValue();

            // Java bytes are signed, so the first two are masked to 0..255: 0x99 read as a byte is
            // -103 and would never equal 0x99 unmasked. The third byte is compared to 1 as-is, and
            // the length check guards the three reads; any other packet is dropped without a
            // toast.
            if (re.length < 3 || (re[0] & 0xff) != 0x99 ||  (re[1] & 0xff) != 0xf1 || (re[2])  !=  1){
                return ;
            }

           BaseActivity.this.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                    showToast("小心碰撞");
               }
           });
        }


        @Override
        public void onCharacteristicRead(Peripheral peripheral, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(peripheral, characteristic, status);
        }
    };
    //通过mac地址连接蓝牙
    public void connectDevicebyAdress(String macAdress){
        // The request is refused with a toast if any bound peripheral reports state 0; otherwise
        // the service connects to the address, and the new peripheral gets this activity's
        // callback and is stored in AppMainManger.
        if (checkConnection()){
            showToast("Device have connected");
        }else {
            Peripheral peripheral = mBluetoothLEService.connect(macAdress);
            peripheral.setCallback(mPeripheralCallback);
            AppMainManger.getmApp().setMpre(peripheral);
        }
    }
    //判断当前蓝牙是否已经链接
    public boolean checkConnection(){
         // Returns false while the service is not bound; otherwise true as soon as one listed
         // peripheral has getState() equal to 0.
         if (mBluetoothLEService != null ) {
            List<Peripheral> peripherals = mBluetoothLEService.getConnectedPeripherals();
            for (int i = 0; i < peripherals.size(); i++) {
                Peripheral mConnPeripheral = peripherals.get(i);
                if (mConnPeripheral != null &&
                        mConnPeripheral.getState() == 0) {
                    return true;
                }
            }
         }
         return false;
    }
    public void showToast(final String mes){
        // Posting through mHandler lets BLE and timer threads call this, since the toast is built
        // on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this,mes,Toast.LENGTH_SHORT).show();
            }
        });
    }
   public Peripheral getPeripheral(){
       Peripheral pre = null;
       // Returns the first entry of the service's connected list, or null if the list is empty;
       // the service must be bound.
       List<Peripheral> list = mBluetoothLEService.getConnectedPeripherals();
       if (list.size() >0){
           pre = list.get(0);
       }
       return pre;
   }
   public void  timersendTask(){//计时发送数据
       // Cancelling any earlier timer first keeps at most one reset pending; the new one fires
       // once after 900000 ms (15 minutes).
       clancsendtimerTask();
       msendtimer = new Timer();
       msendtimer.schedule(new TimerTask() {
           @Override
           public void run() {
               // The Timer runs its task on its own thread, so the flag reset and the list
               // clearing are posted to the main thread.
               mHandler.post(new Runnable() {
                   @Override
                   public void run() {
                       ishavechange = true;
                       mShiduArarry.clear();
                       mWenduArarry.clear();
                   }
               });
           }
       },900000L);
   }
    public void clancsendtimerTask(){
       // Cancelling drops a pending reset; the field keeps the cancelled Timer, and cancelling it
       // again has no effect.
       if (msendtimer != null){
           msendtimer.cancel();
       }
    }
    protected void hideBottomUIMenu() {
        //隐藏状态栏
        //判断当前版本在4.0以上并且存在虚拟按键，否则不做操作
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
            //半透明导航栏
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
    /**
     * leftvalue 1 sets bit 0x02 and leftvalue 2 sets bit 0x01; other values set neither. headvalue 1
     * and 2 set 0x04 and 0x08.
     */
    public void sendContorlCode(int leftvalue, int headvalue ,boolean isswtich ,boolean isiconman ,boolean isopendoor){
        // Byte 0 is always 0x10 and byte 1 collects the flag bits: leftvalue 1, headvalue 0 with
        // isswtich and isopendoor gives 0x02 | 0x20 | 0x10 = 0x32, while leftvalue 2, headvalue 1
        // gives 0x05 and ignores the three booleans.
        byte[] sendCode = new byte[8];
        sendCode[0] = (byte)0x10;
        sendCode[1] = 0x00;
        if (leftvalue == 1){
            sendCode[1] = (byte)( sendCode[1] | 0x02);
        }else if (leftvalue == 2){
            sendCode[1] = (byte)( sendCode[1] | 0x01);
        }
        if(headvalue == 1){
            sendCode[1] = (byte)( sendCode[1] | 0x04);
        }else if(headvalue == 2){
            sendCode[1] = (byte)( sendCode[1] | 0x08);
        }
        // The mode bits are only sent when headvalue is 0.
        if (headvalue == 0){
            if (isswtich){
                sendCode[1] = (byte)( sendCode[1] | 0x20);
            }
            if (isiconman){
                sendCode[1] = (byte)( sendCode[1] | 0x40);
            }
            if (isopendoor){
                sendCode[1] = (byte)( sendCode[1] | 0x10);
            }
        }

        // Bytes 2 and 3 stay 0 and bytes 4 and 5 are fixed at 100.
        sendCode[2] = 0x00;
        sendCode[3] = 0x00;
        sendCode[4] = 100;
        sendCode[5] = 100;
        // Math.random() * 255 casts to 0..254, so byte 6 varies per packet; encrypt chains every
        // lower output byte through it, so the whole packet changes too.
        sendCode[6] = (byte)(Math.random() * 255);
        // The sum wraps modulo 256: 0x10 + 0x32 + 0 + 0 + 100 + 100 = 266, stored as 10.
        sendCode[7] = (byte)(sendCode[0] + sendCode[1]+ sendCode[2]+ sendCode[3] + sendCode[4]+ sendCode[5]);
        Peripheral peripheral = getPeripheral();
        byte[] sentBytes = new byte[8];
        // encrypt also rewrites byte 7 of sendCode; sentBytes is what goes out, and only when a
        // peripheral is connected.
        encrypt(sendCode, sendCode.length,sentBytes );
        if (peripheral != null) {
            peripheral.write(AppConfig.TRANSFER_SERVICE_UUID,
                    AppConfig.TRANSFER_CHARACTERISTIC_UUID,
                    sentBytes, false);
        }

    }
    /**
     * Scrambles buf into cbyte; both need at least length bytes, and length must be at least 2 for
     * the index reads below.
     */
    void encrypt(byte[] buf, int length,byte[] cbyte)
    {
        // Sum and XOR run over bytes 0 to length-2, and their wrapped sum replaces buf[length-1].
        byte checksum = buf[0];
        byte xor = buf[0];
        byte xor2;

        for (int i = 1; i < length - 1; i++)
        {
            checksum += buf[i];
            xor ^= buf[i];
        }

        buf[length - 1] = (byte)(checksum + xor);
        // The last two bytes are copied unchanged, so the random byte at length-2 is sent as-is.
        cbyte[length-1] = buf[length-1];

        cbyte[length-2] =buf[length-2] ;

        // Works downward because each output byte mixes its input with the output byte above it:
        // with c = cbyte[i+1], cbyte[i] = (((buf[i] ^ c) + c) ^ 0x17) + 0x27, wrapped to 8 bits.
        // For buf[i] = 0x10 and c = 0: 0x10 ^ 0x17 = 0x07, plus 0x27 gives 0x2E.
        for (int i = length - 3; i >= 0; i--)
        {
            xor = buf[i];
            xor2 = cbyte[i + 1];
            xor = (byte)(xor ^ xor2);
            xor += cbyte[i + 1];
            xor ^= 0x17;
            xor += 0x27;
            cbyte[i] = xor;
        }
    }


    /**
     * Releases the previous click player first, as playderver does, so only one is held.
     */
    public void playbtn(){
        if (SettingDialog.isvoiceopen) {
            stopplay();
            // MediaPlayer.create returns a prepared player, so start can follow directly.
            mediaPlayer = MediaPlayer.create(this, R.raw.button);
            mediaPlayer.start();
        }
    }
    public void playderver(){
        if (SettingDialog.isvoiceopen) {
            // Same sound-setting gate; the driving clip loops until stopplayderver releases it.
            stopplayderver();
            mediaPlayerdevrer = MediaPlayer.create(this, R.raw.drive_start);
            mediaPlayerdevrer.setLooping(true);
            mediaPlayerdevrer.start();
        }
    }
    public void stopplay(){
        // Stopping, releasing and nulling the field means a second call, or the next playbtn,
        // finds nothing left to free.
        if(mediaPlayer != null)  {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }
    public void stopplayderver(){
        if(mediaPlayerdevrer != null)  {
            mediaPlayerdevrer.stop();
            mediaPlayerdevrer.release();
            mediaPlayerdevrer = null;
        }

    }

}
