/*
 * Privacy consent dialog whose width depends on whether the app runs in landscape. The close
 * button stores isprivacy as false in the user_setting FastKV store and calls
 * U2SDKCore.onRequestPermissionsResult with code 1 and null arrays. It then dismisses and notifies
 * OnPrivacyResult.toLogin when a listener was given. The jump button ends the whole process.
 * initview turns fixed character ranges of the two layout texts into bold green links, each
 * opening FloatWebActivity with a title and URL.
 */
package com.u2.sdk.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKCore;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.floatwindow.FloatWebActivity;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.MResource;

import third.fastkv.FastKV;

public class  PrivacyDialog extends AlertDialog {
    private TextView detailes;
    private TextView detailes1;
    private TextView jump;
    private OnPrivacyResult result;
    private final Activity activity;
    private static final int PERMISSION_REQUESTCODE = 100;

    public PrivacyDialog(Activity context, OnPrivacyResult result) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
        this.result = result;
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(MResource.getIdByName(getContext(), "layout", "privacy_dialog"));
        FrameLayout fl_privacy = (FrameLayout) findViewById(MResource.getIdByName(getContext(), "id", "fl_privacy"));
        // Height wraps its content. Only the width is overridden below.
        ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Widths are given in dp and converted to pixels. For example, at density 2.0 landscape
        // gives 560 × 2 = 1120 px and portrait gives 320 × 2 = 640 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        if (U2SDKService.appIsLandscape) {
            layoutParams.width = (int) (560 * density) ;//设置当前控件布局的宽度
        } else {
            layoutParams.width = (int) (320 * density) ;//设置当前控件布局的宽度
        }


        fl_privacy.setLayoutParams(layoutParams);

        findViewById(MResource.getIdByName(getContext(), "id", "close")).setOnClickListener(view -> {
            new FastKV.Builder(getContext(), "user_setting").build().putBoolean("isprivacy", false).apply();
            // The preference is written before this call, and the listener is notified only after
            // dismiss.
            U2SDKCore.onRequestPermissionsResult(1, null, null);
            dismiss();
            if (this.result != null) {
                result.toLogin();
            }
        });
        initview();
        jump=findViewById(MResource.getIdByName(getContext(), "id", "jump"));
        jump.setOnClickListener(view -> {
          // Terminates the process outright without dismissing the dialog or calling the listener.
          System.exit(0);
        });
    }

    private void initview() {
        detailes = findViewById(MResource.getIdByName(getContext(), "id", "detailes"));
        detailes1 = findViewById(MResource.getIdByName(getContext(), "id", "detailes2"));

        // The span offsets below are tied to the exact layout strings. If the text is shortened so
        // that an end offset passes its length, setSpan throws IndexOutOfBoundsException.
        SpannableStringBuilder sb = new SpannableStringBuilder(detailes.getText().toString());
        SpannableStringBuilder sb1 = new SpannableStringBuilder(detailes1.getText().toString());
        // Opens the same page as userAgreement. A separate instance is used for the second text
        // view.
        ClickableSpan userAgreement1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", "U2game服务协议");
                intent.putExtra("url", U2Constants.URL_USER_AGREMENT);
                // NEW_TASK lets startActivity work whatever kind of Context getContext() returns.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        };
        ClickableSpan userAgreement = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", "U2game服务协议");
                intent.putExtra("url", U2Constants.URL_USER_AGREMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", "U2game隐私政策");
                intent.putExtra("url", U2Constants.URL_PRIVACY_POLICY);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        };
        ClickableSpan privacyPolicy2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", "儿童信息保护规则");
                intent.putExtra("url", U2Constants.URL_CHILDREN_PROTECTION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        };
        ClickableSpan privacyPolicy3 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), FloatWebActivity.class);
                intent.putExtra("title", "第三方服务共享清单");
                intent.putExtra("url", U2Constants.URL_THIRD_PARTY_LIST);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
        };

        // Ranges are end-exclusive. For example, 63 to 80 covers 17 characters, and the single
        // characters at 80, 93 and 118 between ranges stay plain text.
        sb.setSpan(userAgreement, 63, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(privacyPolicy, 81, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(privacyPolicy2, 94, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(privacyPolicy3, 119, 130, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Each linked range gets three spans: a click handler, a colour and bold style. Changing a
        // range means updating all three.
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#57BE69")), 63, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#57BE69")), 81, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#57BE69")), 94, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.parseColor("#57BE69")), 119, 130, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.setSpan(new StyleSpan(Typeface.BOLD), 63, 80, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 81, 93, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 94, 118, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new StyleSpan(Typeface.BOLD), 119, 130, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not deliver taps to ClickableSpan.
        detailes.setMovementMethod(LinkMovementMethod.getInstance());
        detailes.setText(sb);

        // Links the first 17 characters of the second text, the same length as the first range in
        // the main text.
        sb1.setSpan(userAgreement1, 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb1.setSpan(new ForegroundColorSpan(Color.parseColor("#57BE69")), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb1.setSpan(new StyleSpan(Typeface.BOLD), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        detailes1.setMovementMethod(LinkMovementMethod.getInstance());
        detailes1.setText(sb1);
    }


    /**
     * Callback invoked after the close button has saved the setting and dismissed the dialog.
     */
    public interface OnPrivacyResult {
        void toLogin();
    }

}
