/*
 * Settings panel that reads static flags from U2SDKService and QyFloatState once, when it is
 * created. Those flags decide which rows are visible and which icons and check marks are shown.
 * The float row asks for confirmation through a TipsDialog before closing the float and hiding
 * itself. The translation toggle flips fyOPEN, shows or hides the language list and saves the
 * state. Each language row leaves exactly one check mark visible and calls setLang. setLang saves
 * the choice with source "zh" and asks the live FloatViewImpl to show its translate float. The GMT
 * toggle flips gmtOPEN and saves it.
 */
package com.u2.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.floatwindow.FloatViewImpl;
import com.u2.sdk.fytapi.QyFloatState;
import com.u2.sdk.util.MResource;

import java.util.Objects;

import third.dm.utils.HttpUtils;

public class SettingsDialog extends AlertDialog {

    public SettingsDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
    }

    /*
     * 获取内容布局
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Row visibility below reflects the static flags at this moment. Later changes made
        // elsewhere only show when the dialog is created again.
        setContentView(MResource.getIdByName(getContext(), "layout", "u2_settings_dialog"));
        LinearLayout llRoot = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llRoot"));
        // For example, landscape at density 3.0 gives 360 × 3 = 1080 px, and portrait gives 320 ×
        // 3 = 960 px.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        float density = getContext().getResources().getDisplayMetrics().density;
        if(U2SDKService.appIsLandscape){
            layoutParams.width = (int) (360 * density);//设置当前控件布局的宽度
        } else {
            layoutParams.width = (int) (320 * density);//设置当前控件布局的宽度
        }

        llRoot.setLayoutParams(layoutParams);


        findViewById(MResource.getIdByName(getContext(), "id", "back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        LinearLayout llFloat = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llFloat"));
        llFloat.setVisibility((U2SDKService.isOpenFloat ? View.VISIBLE : View.GONE));
        findViewById(MResource.getIdByName(getContext(), "id", "ivFloat")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 selects the tips_dialog_float layout. The lambda runs only when the user
                // taps sure; cancel leaves the float open.
                TipsDialog tipsDialog = new TipsDialog(getContext(), () -> {
                    U2SDKService.isOpenFloat = false;
                    FloatViewImpl.CloseFloat();
                    llFloat.setVisibility(View.GONE);
                }, 0);
                tipsDialog.show();
                // Done after show() so the window already exists. Clearing these flags lets the
                // window take focus and keyboard input. If the window were null, requireNonNull
                // would throw.
                Objects.requireNonNull(tipsDialog.getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                // The user must choose one of the two buttons to close the prompt.
                tipsDialog.setCancelable(false);
                tipsDialog.setCanceledOnTouchOutside(false);
            }
        });

        LinearLayout llFyBox = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llFyBox"));
        // The whole translation box depends on isFYOPEN. The language list additionally needs
        // fyOPEN.
        llFyBox.setVisibility((QyFloatState.isFYOPEN ? View.VISIBLE : View.GONE));
        LinearLayout llFyItems = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llFyItems"));
        llFyItems.setVisibility((QyFloatState.fyOPEN && QyFloatState.isFYOPEN ? View.VISIBLE : View.GONE));
        ImageView ivFanyi = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "ivFanyi"));
        ivFanyi.setImageResource(MResource.getIdByName(getContext(), "drawable", QyFloatState.fyOPEN ? "u2_float_open" : "u2_float_off"));


        LinearLayout llGMT = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llGMT"));
        // The GMT row appears only when the box has been initialised and the feature is enabled.
        llGMT.setVisibility(U2SDKService.isGmtBoxInit && QyFloatState.isGMTOPEN ? View.VISIBLE : View.GONE);
        ImageView ivGMT =  (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "ivGMT"));
        ivGMT.setImageResource(MResource.getIdByName(getContext(), "drawable", QyFloatState.gmtOPEN ? "u2_float_open" : "u2_float_off"));
        ivGMT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static flag changes first, so the icon and the saved state both follow the
                // new value.
                QyFloatState.gmtOPEN = !QyFloatState.gmtOPEN;
                ivGMT.setImageResource(MResource.getIdByName(getContext(), "drawable", QyFloatState.gmtOPEN ? "u2_float_open" : "u2_float_off"));
                QyFloatState.saveGmtBox(getContext());
            }
        });

        LinearLayout llFyTC = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llFyTC"));
        ImageView ivFyTC = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "ivFyTC"));
        LinearLayout llFyUS = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llFyUS"));
        ImageView ivFyUS = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "ivFyUS"));
        LinearLayout llFyVI = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llFyVI"));
        ImageView ivFyVI = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "ivFyVI"));
        LinearLayout llFyJP = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llFyJP"));
        ImageView ivFyJP = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "ivFyJP"));
        LinearLayout llFyKR = (LinearLayout) findViewById(MResource.getIdByName(getContext(), "id", "llFyKR"));
        ImageView ivFyKR = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "ivFyKR"));
        ivFanyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QyFloatState.fyOPEN = !QyFloatState.fyOPEN;
                ivFanyi.setImageResource(MResource.getIdByName(getContext(), "drawable", QyFloatState.fyOPEN ? "u2_float_open" : "u2_float_off"));
                llFyItems.setVisibility(QyFloatState.fyOPEN ? View.VISIBLE : View.GONE);
                QyFloatState.saveFanyiState(getContext());
            }
        });

        llFyTC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each language row hides the other four check marks, keeping exactly one visible,
                // then persists its code through setLang.
                ivFyTC.setVisibility(View.VISIBLE);
                ivFyUS.setVisibility(View.INVISIBLE);
                ivFyVI.setVisibility(View.INVISIBLE);
                ivFyJP.setVisibility(View.INVISIBLE);
                ivFyKR.setVisibility(View.INVISIBLE);
                setLang("cht");
            }
        });

        llFyUS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFyTC.setVisibility(View.INVISIBLE);
                ivFyUS.setVisibility(View.VISIBLE);
                ivFyVI.setVisibility(View.INVISIBLE);
                ivFyJP.setVisibility(View.INVISIBLE);
                ivFyKR.setVisibility(View.INVISIBLE);
                setLang("en");
            }
        });

        llFyVI.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFyTC.setVisibility(View.INVISIBLE);
                ivFyUS.setVisibility(View.INVISIBLE);
                ivFyVI.setVisibility(View.VISIBLE);
                ivFyJP.setVisibility(View.INVISIBLE);
                ivFyKR.setVisibility(View.INVISIBLE);
                setLang("vie");
            }
        });

        llFyJP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFyTC.setVisibility(View.INVISIBLE);
                ivFyUS.setVisibility(View.INVISIBLE);
                ivFyVI.setVisibility(View.INVISIBLE);
                ivFyJP.setVisibility(View.VISIBLE);
                ivFyKR.setVisibility(View.INVISIBLE);
                setLang("jp");
            }
        });

        llFyKR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivFyTC.setVisibility(View.INVISIBLE);
                ivFyUS.setVisibility(View.INVISIBLE);
                ivFyVI.setVisibility(View.INVISIBLE);
                ivFyJP.setVisibility(View.INVISIBLE);
                ivFyKR.setVisibility(View.VISIBLE);
                setLang("kor");
            }
        });

        // All check marks start hidden, then the one for QyFloatState.TO is shown. Any
        // unrecognised code falls back to the "en" row, and a null TO would throw
        // NullPointerException in the string switch.
        ivFyTC.setVisibility(View.INVISIBLE);
        ivFyUS.setVisibility(View.INVISIBLE);
        ivFyVI.setVisibility(View.INVISIBLE);
        ivFyJP.setVisibility(View.INVISIBLE);
        ivFyKR.setVisibility(View.INVISIBLE);
        switch (QyFloatState.TO){
            case "cht":
                ivFyTC.setVisibility(View.VISIBLE);
                break;
            case "en":
                ivFyUS.setVisibility(View.VISIBLE);
                break;
            case "vie":
                ivFyVI.setVisibility(View.VISIBLE);
                break;
            case "jp":
                ivFyJP.setVisibility(View.VISIBLE);
                break;
            case "kor":
                ivFyKR.setVisibility(View.VISIBLE);
                break;
            default:
                ivFyUS.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void setLang(String lang) {
        // The source language is fixed at "zh". The chosen code is passed as both the third and
        // fourth arguments.
        QyFloatState.savingTranslateOptions(
                getContext(),
                "zh",
                lang,
                lang
        );

        // Posted to the UI thread because it touches the float view. When no FloatViewImpl
        // instance exists, only the saved options change.
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FloatViewImpl instance = FloatViewImpl.getInstance();
                if (instance != null) {
                    instance.showTranslateFloat();
                }
            }
        });
    }

}
