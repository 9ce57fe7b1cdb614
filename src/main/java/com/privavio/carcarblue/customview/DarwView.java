/*
 * Draws a background image, the finger stroke over it, and then replays that stroke as a moving
 * dot. Touch events collect points into mMypointList and reset the two Paths. onDraw smooths
 * consecutive points into quadratic curves and draws the dot at offsetx/offsety while flycout is
 * not negative. Lifting the finger starts a Timer whose ticks are posted to mHandler; each tick
 * advances flycout, moves the dot, computes a heading toward the next point and reports it to the
 * Listener, until the last point stops the replay and clears the list. With a background drawable,
 * the view takes that drawable's intrinsic size.
 */
package com.privavio.carcarblue.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.privavio.carcarblue.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class DarwView extends View{
    private Context mcontext;
    private Paint paintQ;
    // 定义 Path 类对象
    private Path path,path2;
    /**
     * Replay timer, replaced on each finger lift and cancelled by clancsendtimerTask.
     */
    public Timer mSendTimer;
    /**
     * Milliseconds between replay steps; read only when timersendTask schedules, so a change
     * applies from the next replay.
     */
    public long detely=100;
    /**
     * Coordinates of the previous touch event, updated after every event and used as the reference
     * for the move threshold.
     */
    private int mstarx = 0;
    private int mstary = 0;
    private int mendx = 0;
    private int mendy = 0;
    private ArrayList<MyPoint> msave = new ArrayList<>();
    /**
     * Built with no Looper argument, so its runnables run on the thread that constructed the view;
     * posting timer ticks through it keeps list and field changes off the Timer thread.
     */
    Handler mHandler = new Handler();
    /**
     * Index of the point the dot is on during replay; -1 means no replay and no dot.
     */
    int flycout = -1;
    int offsetx = 0;
    int offsety = 0;
    /* 记录粗略飞行角度*/
    double mFlyangle = 0;
    private Drawable mMyprobgDrawable;
    // 背景图的位置和尺寸
    private int mMyprobgLeft;
    private int mMyprobgRight;
    private int mMyprobgTop;
    private int mMyprobgBottom;
    private int mMyprobgWidth;
    private int mMyprobgHeigh;
    private int mMyflyLeft;
    private int mMyflyRight;
    private int mMyflyTop;
    private int mMyflyBottom;
    private int mMyflyWidth;
    private int mMyflyHeigh;
    /**
     * Stroke points in touch order; setPointList swaps in a caller's list, which the view then
     * clears on touch-down and can clear at the end of a replay.
     */
    public List<MyPoint> mMypointList;
    private Listener mListener;

    /**
     * onSelected gets each step's angle in radians from Math.atan2, between -π and π, for strokes
     * of more than three points; onmyStop fires once when the last point is reached.
     */
    public interface Listener {
        void onSelected(double angle);
        void onmyStop();
    }
    public double getmFlyangle() {
        return mFlyangle;
    }

    public void setmFlyangle(double mFlyangle) {
        this.mFlyangle = mFlyangle;
    }

    public DarwView(Context context) {
        super(context);

    }

    public DarwView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    Bitmap bbgbmp;
    Canvas mcavas;
    public DarwView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        setSoundEffectsEnabled(true);
        mcontext = context;
        // Index 0 of the DarwView attributes is taken as the background drawable; without it
        // onMeasure keeps default sizing and onDraw draws nothing of its own.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DarwView);
        mMyprobgDrawable = a.getDrawable(0);//设置背景
        if (mMyprobgDrawable!=null)
            mMyprobgDrawable.setCallback(this);
        if (mMypointList==null)
            mMypointList = new ArrayList<>();
        //Drawable对象转Bitmap
        if (mMyprobgDrawable!=null) {
            bbgbmp = Bitmap.createBitmap(mMyprobgDrawable.getIntrinsicWidth(),
                    mMyprobgDrawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            mcavas = new Canvas(bbgbmp);
        }
        // Software layer so the BlurMaskFilter on the shadow paint is drawn.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        invalidate();
        a.recycle();
        // 准备一个空 Path 对象，位于坐标系原点
        path = new Path();
        path2 = new Path();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mMyprobgDrawable==null){invalidate();return;}
        // Paints are rebuilt on every frame: a blurred 5 px stroke for the shadow and a sharp 7 px
        // stroke over it, both in colorAccent.
        Paint backGroundPaint = new Paint();
        backGroundPaint.setAntiAlias(true);
        backGroundPaint.setColor(mcontext.getResources().getColor(R.color.colorAccent));
        backGroundPaint.setStyle(Paint.Style.STROKE);
        backGroundPaint.setStrokeWidth(5);
        backGroundPaint.setStrokeCap(Paint.Cap.ROUND);//设置画笔样式
        backGroundPaint.setStrokeJoin(Paint.Join.ROUND);
        backGroundPaint.setStyle(Paint.Style.STROKE);
        BlurMaskFilter mMaskFilter;// 实例化滤镜
        mMaskFilter = new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL);//--样式为NORMAL半径为10
        backGroundPaint.setMaskFilter(mMaskFilter);//添加滤镜
        Paint backGroundPaint2 = new Paint();
        backGroundPaint2.setAntiAlias(true);
        backGroundPaint2.setColor(mcontext.getResources().getColor(R.color.colorAccent));
        backGroundPaint2.setStyle(Paint.Style.STROKE);
        backGroundPaint2.setStrokeCap(Paint.Cap.ROUND);//设置画笔样式
        backGroundPaint2.setStrokeJoin(Paint.Join.ROUND);
        backGroundPaint2.setStrokeWidth(7);


        canvas.save();
        // Bounds come from onMeasure, so the drawable fills the measured view from the origin.
        mMyprobgDrawable.setBounds(mMyprobgLeft, mMyprobgTop, mMyprobgRight, mMyprobgBottom);
        mMyprobgDrawable.draw(canvas);
        canvas.restore();
        // Midpoint smoothing: each pair of neighbouring points gives a curve from the previous
        // midpoint, bent by the shared point, to the new midpoint. Example: points (0,0), (10,0),
        // (20,10) give midpoints (5,0) and (15,5), and the second pass curves from (5,0) through
        // control (10,0) to (15,5).
        for (int ii = 0; ii < (mMypointList.size()-1) ; ii++) {
            int i = ii+1;
            float bx = mMypointList.get(i).m_x;
            float by = mMypointList.get(i).m_y;
            float ax = mMypointList.get(ii).m_x;
            float ay = mMypointList.get(ii).m_y;
            float dx = Math.abs(bx - ax);
            float dy = Math.abs(by - ay);
            float a = (ax + bx) / 2;
            float b = (ay + by) / 2;
            // Pairs less than 3 px apart on both axes are skipped, and the paths stay at the last
            // midpoint.
            if (dx >= 3 || dy >= 3) {
                //--阴影
                path.quadTo(ax, ay, a, b);
                // The first curve of each frame starts wherever the path was left, the touch-down
                // point or the previous frame's last midpoint, so it is built but not drawn.
                if (ii!=0)
                    canvas.drawPath(path, backGroundPaint);
                //-亮线
                path2.quadTo(ax, ay, a, b);
                if (ii!=0)
                    canvas.drawPath(path2, backGroundPaint2);
                // Restart at the midpoint and draw a curve bent toward the later point and back,
                // so the line reaches past the midpoint while the path still ends there for the
                // next pair.
                path.reset();
                path.moveTo(a, b);
                path.quadTo(bx, by, a, b);

                canvas.drawPath(path, backGroundPaint);
                path2.reset();
                path2.moveTo(a, b);
                path2.quadTo(bx, by, a, b);
                canvas.drawPath(path2, backGroundPaint2);
            }
        }


        canvas.save();

        // flycout is -1 outside a replay, so the 15 px dot shows only while one runs.
        if (flycout>=0){
            Paint rectPaint = new Paint();
            rectPaint.setColor(mcontext.getResources().getColor(R.color.colorAccent));
            canvas.drawCircle(offsetx,offsety,15,rectPaint);
        }
        canvas.restore();
        // Redrawing every frame moves the dot as the timer changes offsetx and offsety, with no
        // other invalidate.
        invalidate();
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //---动态变化背景图片
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mMyprobgDrawable==null) return;
        // With a background, the view always takes its intrinsic size and ignores the measure specs.
        int mHeigt = mMyprobgDrawable.getIntrinsicHeight();
        int mWeigt = mMyprobgDrawable.getIntrinsicWidth();
        mMyprobgWidth = mWeigt;
        mMyprobgHeigh = mHeigt;
        mMyprobgLeft = 0;
        mMyprobgRight = mMyprobgLeft + mWeigt;
        mMyprobgTop = 0;
        mMyprobgBottom = mMyprobgTop + mHeigt;
        setMeasuredDimension(mWeigt,mHeigt);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke stops the replay still running, drops the old points and stops
                // showing the dot.
                clancsendtimerTask();
                // Removes ticks the timer already posted, which cancel alone leaves queued.
                mHandler.removeCallbacksAndMessages(null);
                mMypointList.clear();
                path.reset();
                // Both paths start at the touch-down point; onDraw's first curve continues from
                // here.
                path.moveTo(event.getX(), event.getY());
                path2.reset();
                path2.moveTo(event.getX(), event.getY());
                flycout = -1;

                break;
            case MotionEvent.ACTION_MOVE:
                mendx = (int) event.getX();
                mendy = (int) event.getY();
                // A point is kept only when the finger moved more than 2 px on an axis since the
                // previous event, not the previous kept point: from (100,100), (102,101) is
                // dropped and (103,100) kept, so a drag of 2 px per event adds nothing.
                if (Math.abs(mendx - mstarx) > 2 || Math.abs(mendy - mstary) > 2) {
                    MyPoint point2 = new MyPoint();
                    point2.m_x = (int)x;
                    point2.m_y = (int)y;
                    mMypointList.add(point2);
                }
                break;
            case MotionEvent.ACTION_UP:
                //////---上面是画图 下面是发送信号
                timersendTask();

                break;
            default:
                break;
        }
        // 上一次触点 x,y 坐标
        mstarx = (int) event.getX();
        mstary = (int) event.getY();
        return true;
    }
    /**
     * 获取点坐标
     */
    public List<MyPoint> getPointList(){
        // Returns the list the view keeps using, so the caller sees later changes.
        return mMypointList;
    }
    public void setPointList(List<MyPoint> mMypointList){
        this.mMypointList = mMypointList;
    }
    public void clearpoint(){
        mMypointList.clear();
        msave.clear();
    }

    public int getmywith(){
        // Returns the background height recorded by onMeasure, 0 before measuring or with no
        // background.
        return mMyprobgHeigh;
    }
    public Listener getListener() {
        return mListener;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Cancels any running replay, then schedules ticks after 100 ms and every detely ms. Example
     * with 5 points: flycout goes 0 to 4, angles are computed at 1, 2 and 3, onSelected fires 5
     * times, and the fifth tick ends the replay.
     */
    public void timersendTask() {
        clancsendtimerTask();
        mSendTimer = new Timer();
        mSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // With an empty list flycout reaches 0, the end check below sees 0 >= -1
                        // and stops at once.
                        flycout ++ ;
                        if (mMypointList.size()>0){
                            offsetx = mMypointList.get(flycout).m_x;
                            offsety = mMypointList.get(flycout).m_y;
                        }
                        // At the first and last step no new angle is computed, so the previous
                        // value is sent again.
                        if(mMypointList.size()>3) {
                            /* 飞行起始位置*/
                            if (flycout >= 1 &&
                                    /*飞行结束位置*/
                                    flycout <= mMypointList.size()-2){
                                // Angle of the vector from the next point back to the current one:
                                // current (100,100), next (110,100) gives atan2(0,-10) = π.
                                mFlyangle = Math.atan2(mMypointList.get(flycout).m_y-mMypointList.get(flycout+1).m_y,
                                        mMypointList.get(flycout).m_x -mMypointList.get(flycout+1).m_x);
                            }
                            if (mListener != null) {
                                mListener.onSelected(mFlyangle);
                            }
                        }
                        // The list is cleared only when a listener is set; otherwise the stroke
                        // stays drawn.
                        if(flycout >= mMypointList.size()-1){
                            flycout  = -1 ;
                            mFlyangle = 0;
                            clancsendtimerTask();
                            if (mListener != null) {
                                mListener.onmyStop();
                                mMypointList.clear();
                            }

                        }

                    }
                });
            }
        }, 100,detely);
    }
    public void clancsendtimerTask() {
        if (mSendTimer != null) {
            mSendTimer.cancel();
        }
    }
}
