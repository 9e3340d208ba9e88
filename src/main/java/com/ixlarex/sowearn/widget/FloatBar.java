/*
 * A draggable floating bar that inflates a three-button layout into itself and follows the finger
 * once a drag passes a small threshold. onInterceptTouchEvent records where the finger grips the
 * bar and decides when to take the gesture from the buttons. onTouchEvent then moves the bar and
 * rotates it between a bottom-docked horizontal state and a right-docked vertical state, chosen by
 * which side of the parent's diagonal the finger is on. On release it snaps the bar to the
 * matching edge, using the parent size read once in onLayout. hide slides the bar out and a timer
 * brings it back.
 */
package com.ixlarex.sowearn.widget;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import com.ixlarex.sowearn.R;
import com.ixlarex.sowearn.utils.LogUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description  : 悬浮Bar
 */
public class FloatBar extends FrameLayout {


    /**
     * Restricts status values to the two byte constants below; the check is for lint only, since
     * the annotation is not kept at runtime.
     */
    @IntDef({STATUS_VERTICAL, STATUS_HORIZONTAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusType {
    }

    /**
     * 横向显示
     */
    public static final byte STATUS_HORIZONTAL = 0;

    /**
     * 纵向显示
     */
    public static final byte STATUS_VERTICAL = 1;

    private boolean isDebug = false;
    /**
     * Offset from the bar's top-left corner to the finger, in screen pixels, captured on each down
     * event so dragging keeps the same grip point.
     */
    private int lastX, lastY;
    private FrameLayout btnRelease;
    private FrameLayout btnHome;
    private FrameLayout btnMine;
    private View.OnClickListener btnReleaseListener;
    private View.OnClickListener btnHomeListener;
    private View.OnClickListener btnMineListener;
    // Parent View 的高度
    private int containerHeight;
    // Parent View 的宽度
    private int containerWidth;
    /**
     * 状态（横向、纵向）
     */
    private byte status = STATUS_HORIZONTAL;

    /**
     * Set once a move drifts more than 5 px from the down point; while true, touches go to this
     * bar instead of its buttons.
     */
    private boolean isInterceptTouchEvent = false;
    /**
     * Parent height divided by width; zero means not yet measured.
     */
    private float ratio;
    private Timer mTimer;
    /**
     * Remaining 300 ms timer ticks before a hidden bar comes back.
     */
    private int mDelay;
    /**
     * True from the start of hide until the timer's restore runs on the UI thread.
     */
    private boolean isHide = false;

    public FloatBar(Context context) {
        this(context, null);
    }

    public FloatBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FloatBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloatBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * 根据Context导入布局
     *
     * @param context Context
     */
    private void init(Context context) {
        // Attaches the layout's children directly to this FrameLayout, so findViewById on this
        // view finds the buttons.
        LayoutInflater.from(context).inflate(R.layout.float_bar, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after this bar is inflated from XML, by which time the constructor's inflate has
        // already added the buttons.
        initView();
    }

    private void initView() {
        btnRelease = (FrameLayout) findViewById(R.id.btnRelease);

        btnHome = (FrameLayout) findViewById(R.id.btnHome);
        btnMine = (FrameLayout) findViewById(R.id.btnMine);

        // Listeners given before the buttons were looked up are held in fields and attached here.
        if (null != btnReleaseListener && null != btnRelease) {
            btnRelease.setOnClickListener(btnReleaseListener);
        }
        if (null != btnHomeListener && null != btnHome) {
            btnHome.setOnClickListener(btnHomeListener);
        }
        if (null != btnMineListener && null != btnMine) {
            btnMine.setOnClickListener(btnMineListener);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // ratio 为 0 时，获取 Parent View 的宽高。
        if (0 == ratio) {
            // Assumes the parent is a ViewGroup; these sizes also drive the snap and hide
            // positions. On a 1080x1920 parent the ratio is about 1.78.
            ViewGroup parentView = (ViewGroup) getParent();
            containerHeight = parentView.getHeight();
            containerWidth = parentView.getWidth();
            ratio = (float) containerHeight / containerWidth;
            LogUtil.v(isDebug, "size", "height:" + containerHeight + ",width:" + containerWidth + ",k:" + ratio);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                LogUtil.v(isDebug, "onTouchEvent()", "DOWN");
                return handled;
            case MotionEvent.ACTION_MOVE:
                LogUtil.v(isDebug, "onTouchEvent()", "MOVE");
                // 获取纵向方向状态
                if (getStatus() == STATUS_HORIZONTAL) {
                    // case: 横向
                    if (event.getRawY() / event.getRawX() < ratio) {
                        // 从横向变向纵向
                        setStatus(STATUS_VERTICAL);
                        // 旋转自身
                        ObjectAnimator.ofFloat(this, "rotation", 0f, 90f).setDuration(200).start();
                        // 旋转子元素
                        RotateAnimation rotateAnimation = new RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // The home and mine buttons turn -90 degrees about their own centres
                        // against the bar's +90, so their icons stay upright; fill-after keeps
                        // that end state. The release button is not counter-rotated.
                        rotateAnimation.setDuration(200);
                        rotateAnimation.setFillAfter(true);
                        btnHome.startAnimation(rotateAnimation);
                        btnMine.startAnimation(rotateAnimation);
                        LogUtil.v(isDebug, String.valueOf(ratio), (event.getRawY() / event.getRawX()) + "，我要变成垂直的喇");
                    }
                } else if (STATUS_VERTICAL == getStatus()) {
                    // case: 纵向
                    if (event.getRawY() / event.getRawX() > ratio) {
                        // 从纵向变向横向
                        setStatus(STATUS_HORIZONTAL);
                        // 旋转自身
                        ObjectAnimator.ofFloat(this, "rotation", 90f, 0f).setDuration(200).start();
                        // 旋转子元素
                        RotateAnimation rotateAnimation = new RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        // Undoes the counter-rotation, ending the buttons at 0 degrees.
                        rotateAnimation.setDuration(200);
                        rotateAnimation.setFillAfter(true);
                        btnHome.startAnimation(rotateAnimation);
                        btnMine.startAnimation(rotateAnimation);
                        LogUtil.v(isDebug, String.valueOf(ratio), (event.getRawY() / event.getRawX()) + "，我要变成水平的喇");
                    }
                }

                // Places the bar so the grip point recorded on down stays under the finger.
                setX(event.getRawX() - lastX);
                setY(event.getRawY() - lastY);
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.v(isDebug, "onTouchEvent()", "UP");

                // Clearing the flag lets the next gesture's taps reach the buttons again, and
                // makes this up event return false.
                if (isInterceptTouchEvent) {
                    isInterceptTouchEvent = false;
                }

                PropertyValuesHolder propertyValuesHolder0;
                PropertyValuesHolder propertyValuesHolder1;

                // Horizontal bars centre on the bottom edge. Rotation is about the view centre, so
                // a vertical bar spans getHeight() across; x = containerWidth - width/2 - height/2
                // puts its right side on the parent's right edge, and y centres it vertically.
                if (getStatus() == STATUS_HORIZONTAL) {
                    // 水平
                    propertyValuesHolder0 = PropertyValuesHolder.ofFloat("x", getX(), containerWidth / 2 - getWidth() / 2);
                    propertyValuesHolder1 = PropertyValuesHolder.ofFloat("y", getY(), containerHeight - getHeight());
                } else {
                    // 纵向
                    propertyValuesHolder0 = PropertyValuesHolder.ofFloat("x", getX(), containerWidth - getWidth() / 2 - getHeight() / 2);
                    propertyValuesHolder1 = PropertyValuesHolder.ofFloat("y", getY(), containerHeight / 2 - getHeight() / 2);
                }
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, propertyValuesHolder0, propertyValuesHolder1);
                objectAnimator.setDuration(200).start();

                break;
            default:
                break;
        }
        // Reports true only while a drag is under way.
        handled = isInterceptTouchEvent;
        return handled;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //getRawX是触摸位置相对于屏幕的坐标，getX是本View在父容器中的坐标
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // These hold the finger's position inside the bar, later compared with each move.
                lastX = (int) event.getRawX() - (int) getX();
                lastY = (int) event.getRawY() - (int) getY();
                LogUtil.v(isDebug, "onInterceptTouchEvent()", "DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                // How far the finger has slid relative to the bar since down; the bar itself has
                // not moved yet, because touches still go to the buttons.
                int dx = lastX - ((int) event.getRawX() - (int) getX());
                int dy = lastY - ((int) event.getRawY() - (int) getY());
                if (!isInterceptTouchEvent) {
                    if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                        isInterceptTouchEvent = true;
                    }
                }
                LogUtil.v(isDebug, "onInterceptTouchEvent()", "MOVE");
                break;
            case MotionEvent.ACTION_UP:
                LogUtil.v(isDebug, "onInterceptTouchEvent()", "UP");
                break;
        }
        // Returning true hands the rest of the gesture to onTouchEvent and sends a cancel to the
        // touched button.
        return isInterceptTouchEvent;
    }

    public
    @StatusType
    byte getStatus() {
        return status;
    }

    /**
     * Only records the state; unlike a drag it runs no rotation.
     */
    public void setStatus(@StatusType byte status) {
        this.status = status;
    }

    /**
     * If the button is already found the listener is attached at once, otherwise it is kept for
     * initView.
     */
    public void setReleaseOnClickListener(OnClickListener listener) {
        if (null != btnRelease) {
            btnRelease.setOnClickListener(listener);
        } else {
            btnReleaseListener = listener;
        }
    }

    public void setBtnHomeListener(OnClickListener listener) {
        if (null != btnHome) {
            btnHome.setOnClickListener(listener);
        } else {
            btnHomeListener = listener;
        }
    }

    public void setBtnMineListener(OnClickListener listener) {
        if (null != btnMine) {
            btnMine.setOnClickListener(listener);
        } else {
            btnMineListener = listener;
        }
    }

    /**
     * Both selection methods assume initView has already found the buttons.
     */
    public void setBtnHomeSelected() {
        btnHome.setBackgroundResource(R.mipmap.home_sel);
        btnMine.setBackgroundResource(R.mipmap.mine);
    }

    public void setBtnMineSelected() {
        btnHome.setBackgroundResource(R.mipmap.home);
        btnMine.setBackgroundResource(R.mipmap.mine_sel);
    }

    /**
     * Keeps the bar out for sec ticks of 300 ms; calling again while hidden only resets the count,
     * so hide(10) keeps it out for roughly three seconds after the last call.
     */
    public void hide(int sec) {
        if (!isHide) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer's thread, so the restore animation is posted to the UI
                    // thread.
                    if (--mDelay == 0) {
                        mTimer.cancel();
                        post(new Runnable() {
                            @Override
                            public void run() {
                                isHide = false;
                                // Restore targets differ from the hide targets by exactly the
                                // bar's height, so a vertical bar moves back by its turned width.
                                if (status == STATUS_HORIZONTAL)
                                    ObjectAnimator.ofFloat(FloatBar.this, "translationY", 0)
                                            .setDuration(200).start();
                                else
                                    ObjectAnimator.ofFloat(FloatBar.this, "translationX", containerWidth / 2 - getHeight() / 2)
                                            .setDuration(200).start();
                            }
                        });
                    }
                }
            }, 0, 300);
            isHide = true;
            // Horizontal bars drop down by their height; vertical bars shift right to a
            // translationX one bar height beyond the restore value.
            if (status == STATUS_HORIZONTAL)
                ObjectAnimator.ofFloat(this, "translationY", getHeight()).setDuration(200).start();
            else
                ObjectAnimator.ofFloat(this, "translationX", containerWidth / 2 + getHeight() / 2).setDuration(200).start();

        }
        // Set after scheduling, so each call restarts the countdown.
        mDelay = sec;

    }
}
