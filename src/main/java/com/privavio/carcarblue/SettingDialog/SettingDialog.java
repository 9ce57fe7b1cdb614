/*
 * Shows a centered settings dialog with four tabs (voice, language, help, about), where each tab
 * reveals its own panel and hides the other three. The voice and language panels each hold a pair
 * of buttons that swap highlight backgrounds and write the static flags isvoiceopen and isch.
 * These flags are shared by every instance and outlive the dialog. The help panel pages through
 * HelpViewPagerAdapter's pages, and four dot images track the selected page. Every click handler
 * and every page change calls playbtn, which plays a sound only while isvoiceopen is true.
 */
package com.privavio.carcarblue.SettingDialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.privavio.carcarblue.R;
import com.privavio.carcarblue.adapters.HelpViewPagerAdapter;

public class SettingDialog extends Dialog {

    private Listener mListener;
    /**
     * Set only by the one-argument constructor. onCreate passes it to HelpViewPagerAdapter and
     * playbtn passes it to MediaPlayer.create, so the dialog expects to be built through that
     * constructor.
     */
    Context mycontext;
    private ViewPager  vp_bg_big;
    TextView mshengy,myuyan,mbangzhu,mguanyu;
    RelativeLayout mshengylayout,myyuyanlayout,mshengybangzhu,mshengyguanyu;
    TextView textViewshengyopen,textViewshengyclose,textViewzhognwen,textViewyingwen;
    /**
     * 修改点击不同的点
     *
     */
    ImageView Imagepoint1,Imagepoint2,Imagepoint3,Imagepoint4;

    public SettingDialog() {
        super(null);
    }

    public SettingDialog(Context context) {
        // Applies the PickerDialogTheme2 style, then records the context, which the two-argument
        // constructor does not store.
        this(context, R.style.PickerDialogTheme2);
        this.mycontext = context;
    }

    public SettingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public SettingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public interface Listener
    {
        void onJumpOther(int item);
    }

    /**
     * Static, so the sound choice is shared by all SettingDialog instances and persists after the
     * dialog closes. It starts true, so sounds play until the close button is tapped.
     */
    public static boolean isvoiceopen=true;

     /**
      * Set true by the zhongwen button and false by the yignwen button. Like isvoiceopen it is
      * static and starts true, and nothing in this class reads it.
      */
     public static boolean isch=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_dialog);

        // Edits to lp take effect only when window.setAttributes(lp) runs at the end of onCreate.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

        mshengy = findViewById(R.id.voice);
        myuyan = findViewById(R.id.yuyan);
        mbangzhu = findViewById(R.id.bangzhu);
        mguanyu = findViewById(R.id.guanyu);

        mshengylayout = findViewById(R.id.voicelayout);
        myyuyanlayout = findViewById(R.id.yuyanlayout);
        mshengybangzhu = findViewById(R.id.bangzhulayout);
        mshengyguanyu = findViewById(R.id.guanyulayout);

          textViewshengyopen = findViewById(R.id.open_btn);
         textViewshengyclose = findViewById(R.id.close_btn);
         textViewzhognwen = findViewById(R.id.zhongwen_btn);
         textViewyingwen = findViewById(R.id.yignwen_btn);
         Imagepoint1 = findViewById(R.id.point1);
        Imagepoint2 = findViewById(R.id.point2);
        Imagepoint3 = findViewById(R.id.point3);
        Imagepoint4 = findViewById(R.id.point4);
        // The flag is set before playbtn runs, so this tap itself makes a sound, confirming that
        // sound is on.
        textViewshengyopen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewshengyopen.setBackgroundResource(R.mipmap.main_set2);
                textViewshengyclose.setBackgroundResource(R.mipmap.main_setnorml);
                isvoiceopen=true;
                playbtn();
            }
        });
        // Here the flag is cleared before playbtn runs, so the close tap is silent: with
        // isvoiceopen false, playbtn skips playback.
        textViewshengyclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewshengyopen.setBackgroundResource(R.mipmap.main_setnorml);
                textViewshengyclose.setBackgroundResource(R.mipmap.main_set2);
                isvoiceopen=false;
                playbtn();
            }
        });
        // The two language buttons act as a pair: each puts main_set2 on itself and main_setnorml
        // on the other, so exactly one looks selected after any tap.
        textViewzhognwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewzhognwen.setBackgroundResource(R.mipmap.main_set2);
                textViewyingwen.setBackgroundResource(R.mipmap.main_setnorml);
                isch=true;
                playbtn();
            }
        });
        textViewyingwen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewzhognwen.setBackgroundResource(R.mipmap.main_setnorml);
                textViewyingwen.setBackgroundResource(R.mipmap.main_set2);
                isch=false;
                playbtn();
            }
        });
        // Each of the four tab handlers plays the sound, gives its own tab mainset_4 and the other
        // three main_set4_n, then shows its panel and sets the other three to GONE, leaving one
        // panel visible.
        mshengy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbtn();
                mshengy.setBackgroundResource(R.mipmap.mainset_4);
                myuyan.setBackgroundResource(R.mipmap.main_set4_n);
                mbangzhu.setBackgroundResource(R.mipmap.main_set4_n);
                mguanyu.setBackgroundResource(R.mipmap.main_set4_n);

                mshengylayout.setVisibility(View.VISIBLE);
                myyuyanlayout.setVisibility(View.GONE);
                mshengybangzhu.setVisibility(View.GONE);
                mshengyguanyu.setVisibility(View.GONE);
            }
        });
        myuyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbtn();
                mshengy.setBackgroundResource(R.mipmap.main_set4_n);
                myuyan.setBackgroundResource(R.mipmap.mainset_4);
                mbangzhu.setBackgroundResource(R.mipmap.main_set4_n);
                mguanyu.setBackgroundResource(R.mipmap.main_set4_n);

                mshengylayout.setVisibility(View.GONE);
                myyuyanlayout.setVisibility(View.VISIBLE);
                mshengybangzhu.setVisibility(View.GONE);
                mshengyguanyu.setVisibility(View.GONE);
            }
        });
        mbangzhu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playbtn();
                mshengy.setBackgroundResource(R.mipmap.main_set4_n);
                myuyan.setBackgroundResource(R.mipmap.main_set4_n);
                mbangzhu.setBackgroundResource(R.mipmap.mainset_4);
                mguanyu.setBackgroundResource(R.mipmap.main_set4_n);

                mshengylayout.setVisibility(View.GONE);
                myyuyanlayout.setVisibility(View.GONE);
                mshengybangzhu.setVisibility(View.VISIBLE);
                mshengyguanyu.setVisibility(View.GONE);
            }
        });
        mguanyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               playbtn();
                mshengy.setBackgroundResource(R.mipmap.main_set4_n);
                myuyan.setBackgroundResource(R.mipmap.main_set4_n);
                mbangzhu.setBackgroundResource(R.mipmap.main_set4_n);
                mguanyu.setBackgroundResource(R.mipmap.mainset_4);

                mshengylayout.setVisibility(View.GONE);
                myyuyanlayout.setVisibility(View.GONE);
                mshengybangzhu.setVisibility(View.GONE);
                mshengyguanyu.setVisibility(View.VISIBLE);

            }
        });

        vp_bg_big=findViewById(R.id.vp_bg_big);

        // The adapter's page count is the length of its four-entry titles array, matching the four
        // dot images.
        HelpViewPagerAdapter adapter1 = new HelpViewPagerAdapter(mycontext);
        vp_bg_big.setAdapter(adapter1);

        vp_bg_big.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // All dots are reset first, then only the dot for the selected position gets
               // setpoint2. For example, selecting page 2 highlights point3 and leaves the other
               // three plain, while a position outside 0..3 would leave all four plain.
               Imagepoint1.setBackgroundResource(R.mipmap.setpoint);
                Imagepoint2.setBackgroundResource(R.mipmap.setpoint);
                Imagepoint3.setBackgroundResource(R.mipmap.setpoint);
                Imagepoint4.setBackgroundResource(R.mipmap.setpoint);
                // Page swipes also play the click sound while isvoiceopen is true.
                playbtn();
               switch (position){
                   case 0:
                       Imagepoint1.setBackgroundResource(R.mipmap.setpoint2);
                       break;
                   case 1:
                       Imagepoint2.setBackgroundResource(R.mipmap.setpoint2);
                       break;
                   case 2:
                       Imagepoint3.setBackgroundResource(R.mipmap.setpoint2);
                       break;
                   case 3:
                       Imagepoint4.setBackgroundResource(R.mipmap.setpoint2);
                       break;
               }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

       // Applies the centered gravity, wrap-content width and full height set above.
       window.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setListener(Listener listener)
    {
        this.mListener = listener;
    }

    /**
     * Plays the button sound only while isvoiceopen is true. A new MediaPlayer is created on every
     * call and released when its sound has played.
     */
    public void playbtn(){
       if (isvoiceopen){
           MediaPlayer player = MediaPlayer.create(mycontext, R.raw.button);
           player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
               @Override
               public void onCompletion(MediaPlayer mp) {
                   mp.release();
               }
           });
           player.start();
       }
    }
}
