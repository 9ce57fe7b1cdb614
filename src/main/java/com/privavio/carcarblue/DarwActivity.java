/*
 * Hosts DarwView and turns each selected angle into a steering send, using the toggle flags kept
 * in ContorlActivity's static fields.
 */
package com.privavio.carcarblue;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.privavio.carcarblue.customview.DarwView;

public class DarwActivity extends BaseActivity implements DarwView.Listener{
    ImageButton imageButton;
    DarwView darwView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_darw);
        imageButton=findViewById(R.id.back);
        darwView=findViewById(R.id.mydrawview);
        darwView.setListener(this);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  playbtn();
                finish();
            }
        });
    }

    @Override
    public void onmyStop() {

    }

    @Override
    public void onSelected(double selectedAngle) {
           // curthead is always 1, and only the sign of the angle picks the side: -30 gives
           // curtleft 2, while 0 or 30 gives 1.
           int curtleft,curthead=1;

           if(selectedAngle<0){
               curtleft=2;
           }else {
               curtleft=1;
           }

        sendContorlCode(curtleft,curthead,ContorlActivity.isswtich,ContorlActivity.isiconman,ContorlActivity.isopendoor);
    }

    /**
     * Registers Darw_ACTIVITY as the current screen before super.onResume, like the other screens.
     */
    @Override
    protected void onResume() {
        AppMainManger.getmApp().setmNowactivit(AppConfig.Darw_ACTIVITY);
        super.onResume();
    }
}
