/*
 * Base for fragment dialogs whose layout is inflated by name through ResourceHelper. onCreateView
 * builds the root view and styles the window, then calls the subclass's setupViews; onStart sizes
 * the root view from the screen's shorter side; onDismiss tells the optional listener. Subclasses
 * supply getLayoutName and setupViews, and may change sizeRatio or fillHeightLandscape before
 * onStart runs.
 */
package com.cydator.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.cydator.resource.ResourceHelper;
import com.cydator.sdk.common.base.inerface.GmtBoxViewListener;

/**
 * 对话框基类
 * 提供通用的对话框功能和自适应布局管理
 */
public abstract class BaseDialog extends DialogFragment {

    // 视图相关变量
    public View rootView;
    public Context context;
    
    // 尺寸相关变量
    public int dialogWidth;
    public int minScreenSide;
    /**
     * Fraction of the shorter screen side used for the width, and also for the height when it is
     * filled; with 0.9 on a 1080x2340 screen the width is 972 px.
     */
    public double sizeRatio = 0.9;
    /**
     * When true, any orientation other than portrait also gets a height equal to the width, so the
     * dialog becomes square.
     */
    public boolean fillHeightLandscape = false;
    
    // 工具类和监听器
    public ResourceHelper resourceHelper;
    public GmtBoxViewListener listener;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        context = getActivity();
        resourceHelper = ResourceHelper.getInstance(context);
        rootView = resourceHelper.inflateLayout(getLayoutName());
        getDialog().getWindow().setBackgroundDrawable(resourceHelper.getDrawable("gamehelper_layout_main_accelerate"));
        getDialog().setCanceledOnTouchOutside(true);
        // Clearing this flag lets the dialog window work with the soft keyboard.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs after rootView is set, so subclasses can look up their child views from it.
        setupViews();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // 计算对话框尺寸，设置宽度和高度
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;
        final int screenHeight = displayMetrics.heightPixels;
        minScreenSide = Math.min(screenWidth, screenHeight);
        final ViewGroup.LayoutParams params = rootView.getLayoutParams();
        // Based on the smaller side, so the width is the same in portrait and in landscape.
        dialogWidth = (int) (minScreenSide * sizeRatio);
        params.width = dialogWidth;
        if (fillHeightLandscape && resourceHelper != null) {
            final int orientation = ResourceHelper.context.getResources().getConfiguration().orientation;
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                params.height = (int) (minScreenSide * sizeRatio);
            }
        }
        rootView.setLayoutParams(params);
    }

    /**
     * 获取布局资源名称，需要在子类中实现
     * 
     * @return 布局资源名称
     */
    public abstract String getLayoutName();

    /**
     * 设置视图，需要在子类中实现
     * 用于初始化UI组件和设置事件监听器
     */
    public abstract void setupViews();

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onPanelDismiss();
        }
    }

}
