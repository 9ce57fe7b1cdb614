package com.privavio.carcarblue.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.privavio.carcarblue.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves four help pages, each a title and body taken from string resources.
 */
public class HelpViewPagerAdapter extends PagerAdapter {

    private List<TextView> titleViewList = new ArrayList<>();
    private List<TextView> bodyViewList = new ArrayList<>();

    private Context context;
    /**
     * titles and bodies are read with the same position, so they must have equal length. Page i
     * shows title titles[i] and body bodies[i]. For example, page 0 shows helptext1 over
     * helptext2, and page 3 shows helptext7 over helptext8.
     */
    private int[] titles = {R.string.helptext1, R.string.helptext3,R.string.helptext5,R.string.helptext7};
    private int[] bodies = {R.string.helptext2,R.string.helptext4,R.string.helptext6,R.string.helptext8};

    public HelpViewPagerAdapter(Context context) {
        this.context = context;
        // The lists are built without a notify because no pager is attached yet.
        updata(false);
    }


    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are
        // identical.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The two lists hold titles.length entries each, so position is always in range. The page
        // view is removed last to match the addView in instantiateItem.
        container.removeView(titleViewList.get(position));
        container.removeView(bodyViewList.get(position));
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated with attachToRoot set to false so it can be added explicitly and
        // returned as the page key.
        View view= LayoutInflater.from(context).inflate(R.layout.item_layout_course_outline, container, false);
        TextView texttiete=view.findViewById(R.id.texttiete);
        TextView textvalue=view.findViewById(R.id.textvalue);

       texttiete.setText(titles[position]);
        textvalue.setText(bodies[position]);
        container.addView(view);
        return view;
    }

    /**
     * 重建视图列表，参数为true时通知数据已改变
     *
     * @param isNotify 是否调用notifyDataSetChanged
     */
    public void updata(boolean isNotify) {
        titleViewList.clear();
        bodyViewList.clear();
        // One entry is created per page in each list, keeping both lists the same size as titles.
        for (int i = 0; i < titles.length; i++) {
            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin=60;
            textView.setLayoutParams(lp);
            titleViewList.add(textView);

            TextView textvalue = new TextView(context);

            RelativeLayout.LayoutParams bodyLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin=60;
            textvalue.setLayoutParams(bodyLp);
            bodyViewList.add(textvalue);
        }
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

}
