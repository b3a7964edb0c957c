/*
 * Puts a draggable, half-transparent icon into the activity's window through WindowManager, and
 * can also place a toolbox overlay and a translation overlay full-size on the activity's decor
 * view. The icon's touch listener moves the window with the finger. A short press that barely
 * moves opens the WindowHomePage panel, and a release near either side snaps the icon to that
 * edge. Opening the panel takes the icon off the window manager, and the panel's callback adds it
 * back. The window manager, layout and params are static so the static show, hide and remove
 * methods act on the one instance, which getInstance(Activity) must create before getInstance()
 * returns anything.
 */
package com.u2.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydator.app.sdk.GMTBOX;
import com.cydator.sdk.common.base.inerface.GmtFeature;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.fytapi.QyFanyiFloatView;
import com.u2.sdk.fytapi.QyFloatState;
import com.u2.sdk.fytapi.QyGameScreenShotEntry;
import com.u2.sdk.sideview.WindowHomePage;
import com.u2.sdk.util.DimensionUtil;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.view.QyGmtBoxFloatView;

public class FloatViewImpl {
    protected static final String TAG = "FloatView";
    private static WindowManager mWindowManager;
    private static RelativeLayout mFloatLayout;
    private static WindowManager.LayoutParams wmParams;
    /**
     * Built once: later getInstance(Activity) calls ignore their activity until removeFloat sets
     * this back to null.
     */
    private static FloatViewImpl instance = null;
    private String flag = "other";
    private LayoutInflater inflater;
    private Activity mContext;
    private final int counter = 0;
    private Handler handler;
    private Runnable runnable;

    boolean isOne = true;
    private int heightst = 0;
    private ImageView mFloatView;
    private QyFanyiFloatView mFyFloat;
    private QyGmtBoxFloatView mGmtFloat;

    private FloatViewImpl(Activity context) {
        this.init(context);
    }

    /**
     * An exception during construction is swallowed and instance stays null, so callers can get
     * null back.
     */
    public synchronized static FloatViewImpl getInstance(Activity context) {
        try {
            if (instance == null) {
                instance = new FloatViewImpl(context);
            }
        } catch (Exception e) {

        }

        return instance;
    }

    public synchronized static FloatViewImpl getInstance() {
        return instance;
    }

    protected void init(Activity context) {
        this.mContext = context;
        this.createFloatView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void createFloatView() {

        wmParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        Log.e(TAG, "mWindowManager--->" + mWindowManager);
        wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;
        // The overlay never takes key focus, so input keeps going to the game activity
        // underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With left-top gravity, x and y are pixel offsets from the top-left corner, so the icon
        // starts at the left edge, 400 px down.
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;
        wmParams.x = 0;
        wmParams.y = 400;
        wmParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wmParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mFloatLayout = (RelativeLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "u2_float_layout"), null);

        LinearLayout layout = (LinearLayout) inflater.inflate(MResource.getIdByName(mContext, "layout", "fragment_server"), null);

        // The layout was inflated with no parent and is attached here as its own window; it has a
        // window-manager parent only while attached.
        mWindowManager.addView(mFloatLayout, wmParams);

        // Read once and subtracted from every raw touch y below, so the icon is centred under the
        // finger.
        heightst = getStatusBarHeight();

        init();

        // The toolbox overlay is only considered when the SDK has set its init flag; the
        // translation overlay is always checked.
        if (U2SDKService.isGmtBoxInit) initGmtBoxFloat();

        initTranslationFloat();
    }

    private void init() {
        mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(mContext, "id", "iv_float"));
        mFloatView.setImageAlpha(125);
        // Measuring with no constraints makes getMeasuredWidth/Height usable for centring before
        // the first layout pass.
        mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        mFloatView.setOnTouchListener(new View.OnTouchListener() {

            private int lastX;
            private int lastY;
            private long last;

            public boolean onTouch(View v, MotionEvent event) {
                wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wmParams.alpha = 10.0f;
                // Centres the window on the finger: rawX 500 with a 100 px icon gives x 450; rawY
                // 800, height 100 and a 60 px status bar give y 690.
                wmParams.x = (int) event.getRawX() - mFloatView.getMeasuredWidth() / 2;
                wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - heightst;

                //更新浮动窗口位置参数
                mWindowManager.updateViewLayout(mFloatLayout, wmParams);

                // Edge zones are a sixth of the screen width: on a 1080 px screen, rawX 950 leaves
                // a = 130 < 180, so RIGHT; rawX 100 gives LEFT; between them flag stays "other".
                double a = DimensionUtil.getWidth(mContext) - event.getRawX();

                // Recomputed on every event, so on ACTION_UP the flag reflects where the finger
                // was released.
                flag = "other";
                if (a < (DimensionUtil.getWidth(mContext) / 6.0)) {
                    flag = "RIGHT";
                }
                if (event.getRawX() < (DimensionUtil.getWidth(mContext) / 6f)) {
                    flag = "LEFT";
                }

                switch (event.getAction()) {
                    // The press time and position recorded here are what ACTION_UP compares
                    // against to tell a tap from a drag.
                    case MotionEvent.ACTION_DOWN: {
                        last = System.currentTimeMillis();
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        mFloatView.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_fload"));
                        mFloatView.setImageAlpha(255);

                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // A tap means under 300 ms and under 20 px of movement on each axis; only
                        // then is the panel opened.
                        if (System.currentTimeMillis() - last < 300
                                && Math.abs(event.getRawY() - lastY) < 20 && Math.abs(event.getRawX() - lastX) < 20) {
                            Logger.msg("click web ...");
                            web();
                        }

                        mFloatView.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_fload"));
                        if ("LEFT".equals(flag)) {
                            // A negative x pushes part of the icon past the left edge so only a
                            // tab shows.
                            wmParams.x = -25;
                            wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - heightst;
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            mFloatView.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_fload_left"));
                            mFloatView.setImageAlpha(125);

                            // Returning false from a snap still lets the view queue its click, but
                            // web() above has detached the icon, which cancels it: web() runs once.
                            return false;
                        }

                        if ("RIGHT".equals(flag)) {
                            // The right-edge case sets x to the full screen width, then swaps in
                            // the right-hand image at half opacity.
                            wmParams.x = DimensionUtil.getWidth(mContext);
                            wmParams.y = (int) event.getRawY() - mFloatView.getMeasuredHeight() / 2 - heightst;
                            mWindowManager.updateViewLayout(mFloatLayout, wmParams);
                            mFloatView.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_fload_right"));
                            mFloatView.setImageAlpha(125);

                            return false;
                        }

                    }
                    break;
                    default:
                        break;
                }

                return false;
            }
        });

        //点击事件

        mFloatView.setOnClickListener(onclick);
        // Long presses are consumed with no action.
        mFloatView.setOnLongClickListener(v -> true);
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name; returns 0 when the resource
     * is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = mContext.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = mContext.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Hides the icon; if the panel exists it is dismissed and the icon re-added to the window
     * manager, still GONE, so ShowFloat is needed to display it.
     */
    public static void hidFloat() {

        if (mFloatLayout != null)
            mFloatLayout.setVisibility(View.GONE);
        if (WindowHomePage.instance != null) {
            WindowHomePage.GoneView();
            mWindowManager.addView(mFloatLayout, wmParams);
        }
    }

    /**
     * Only hides the icon: it stays attached and the instance is kept, so ShowFloat can bring it
     * back.
     */
    public static void CloseFloat() {

        if (mFloatLayout != null)
            mFloatLayout.setVisibility(View.GONE);

    }

    /**
     * Clearing instance means the next getInstance(Activity) inflates and attaches a fresh icon.
     */
    public static void removeFloat() {
        if (WindowHomePage.instance != null) {
            WindowHomePage.GoneView();
        }
        // The icon is off the window manager while the panel is open, and after an earlier call.
        if (mFloatLayout != null && mFloatLayout.getParent() != null) {
            mWindowManager.removeView(mFloatLayout);
        }
        instance = null;
    }

    public static void ShowFloat() {
        if (mFloatLayout != null) {
            mFloatLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The panel is created first with a callback that re-attaches the icon; the icon is then taken
     * off the window manager while the panel is open.
     */
    public void web() {
        WindowHomePage.getInstance(mContext, message -> mWindowManager.addView(mFloatLayout, wmParams));
        mWindowManager.removeView(mFloatLayout);
    }

    /**
     * Reloads the saved toolbox state, then shows the overlay only if that state has it open.
     */
    private void initGmtBoxFloat() {
        if (mContext != null) {
            QyFloatState.resumeGmtBox(mContext);
            if (QyFloatState.gmtOPEN) {
                showGmtBoxFloat();
            }

        }
    }

    public void hideGmtBoxFloat() {
        if (mGmtFloat != null) {
            mGmtFloat.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the toolbox overlay at most once per instance, and only when its class flag says none
     * is already added; later calls just make the existing view visible.
     */
    public void showGmtBoxFloat() {
        if (mContext != null) {
            if (mGmtFloat == null && !QyGmtBoxFloatView.isAddGameFloat) {
                mGmtFloat = new QyGmtBoxFloatView(mContext, null, true);
                View dv = mContext.getWindow().getDecorView();
                if (dv != null && dv instanceof FrameLayout) {
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ((FrameLayout) dv).addView(mGmtFloat, flp);


                    // 工具箱点击事件 打开工具箱
                    mGmtFloat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.out.println("click -");
                            open();
                        }
                    });
                }
            }
            if (mGmtFloat != null) {
                mGmtFloat.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the toolbox with these five features.
     */
    private void open() {
        GMTBOX.openBox(new GmtFeature[]{GmtFeature.SPEED, GmtFeature.SIMULATE_CLICK, GmtFeature.PIP, GmtFeature.SCREEN_RECORD, GmtFeature.SIMULATE_CLICK_REMOTE_PLAN});
    }

    /**
     * Two flags gate this: isFYOPEN turns the feature off entirely, and fyOPEN decides whether the
     * overlay is shown.
     */
    private void initTranslationFloat() {
        if (mContext != null) {
            QyFloatState.resumeTranslateOptions(mContext);
            if (!QyFloatState.isFYOPEN) {
                return;
            }

            if (QyFloatState.fyOPEN) {
                showTranslateFloat();
            }
        }
    }

    public void hideTranslateFloat() {
        if (mFyFloat != null) {
            mFyFloat.setVisibility(View.GONE);
        }
    }

    public void showTranslateFloat() {
        if (mContext != null) {
            // A new translation overlay is built only under the same conditions as the toolbox; an
            // existing one is refreshed through update() instead.
            if (mFyFloat == null && !QyFanyiFloatView.isAddGameFloat) {
                mFyFloat = new QyFanyiFloatView(mContext, null, true);
                View dv = mContext.getWindow().getDecorView();
                if (dv != null && dv instanceof FrameLayout) {
                    FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    ((FrameLayout) dv).addView(mFyFloat, flp);

                    //悬浮窗点击事件
                    mFyFloat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap creates a new screenshot entry and starts a translation
                            // with the activity.
                            QyGameScreenShotEntry translation = new QyGameScreenShotEntry();
                            translation.startTranslate(mContext);

                        }
                    });
                }
            } else {
                mFyFloat.update();
            }
            if (mFyFloat != null) {
                mFyFloat.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 供activity生命周期调用
     */
    public void floatResume() {
        if (QyFloatState.fyOPEN) {
            //暂停后再次显示
            if (mFyFloat != null) {
                mFyFloat.setVisibility(View.VISIBLE);
            }
        }
        if (QyFloatState.gmtOPEN) {
            //暂停后再次显示
            if (mGmtFloat != null) {
                mGmtFloat.setVisibility(View.VISIBLE);
            }
        }

        if (U2SDKService.isOpenFloat) {
            //暂停后再次显示
            if (mFloatLayout != null) {
                mFloatLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 供activity生命周期调用
     */
    public void floatHideShort() {
        if (mFyFloat != null) {
            //暂停 UI 消失
            mFyFloat.setVisibility(View.GONE);
        }
        if (mGmtFloat != null) {
            //暂停 UI 消失
            mGmtFloat.setVisibility(View.GONE);
        }

        if (U2SDKService.isOpenFloat) {
            //暂停 UI 消失
            if (mFloatLayout != null) {
                mFloatLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The id check limits this listener to the icon view.
     */
    private final View.OnClickListener onclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mFloatView.getId()) {
                web();
            }
        }
    };
}
