/*
 * Shows a waiting screen with a rocket animation while a payment result is polled from shared SDK
 * state. When the dialog is shown, the animation starts and a task queued on ThreadPoolManager
 * waits 500 ms, then calls getpayway every 3 seconds for as long as isSure stays true. Once
 * U2SDKService.PayResult equals 1, getpayway posts the success view through the handler, and that
 * posted step also clears isSure to end the loop. Dismissing the dialog clears isSure and
 * U2SDKService.PaySure, so the loop stops after its current sleep.
 */
package com.u2.sdk.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.Util;

public class WaitConfirmationDialog extends AlertDialog implements View.OnClickListener {

    public static String paytype = "zfb";
    public static double money;
    public static String productdesc;
    public static String order;
    private TextView wait_daozhang_text;
    private ImageView wait_rocketImage;
    private TextView wait_fanli_text;
    private TextView wait_cancle_text;
    private AnimationDrawable animationDrawable;
    /**
     * This flag keeps the polling loop running; it is written on the main thread and read on the
     * pool thread, so it is volatile.
     */
    private volatile boolean isSure = true;
    /**
     * Polling task built in onCreate and queued by the show listener, so it must be assigned
     * before the dialog is shown.
     */
    private Runnable runnable;
    /**
     * Shared by every instance; it runs the success view update through the handler instead of on
     * the polling thread.
     */
    private static final Handler handler = new Handler();

    public WaitConfirmationDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "MyDialogPriva"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(getContext(), "layout", "u2_activity_top_up_wait"));

        wait_rocketImage = (ImageView) findViewById(MResource.getIdByName(getContext(), "id", "wait_rocketImage"));
        wait_rocketImage.setBackgroundResource(MResource.getIdByName(getContext(), "drawable", "rocket_thrust"));
        animationDrawable = (AnimationDrawable) wait_rocketImage.getBackground();

        wait_daozhang_text = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "wait_daozhang_text"));
        wait_fanli_text = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "wait_fanli_text"));
        wait_cancle_text = (TextView) findViewById(MResource.getIdByName(getContext(), "id", "wait_cancle_text"));
        wait_daozhang_text.setOnClickListener(this);
        wait_fanli_text.setOnClickListener(this);
        wait_cancle_text.setOnClickListener(this);

        // The cancel option stays hidden for the first 2 seconds and is then made visible.
        wait_cancle_text.postDelayed(new Runnable() {
            @Override
            public void run() {
                wait_cancle_text.setVisibility(View.VISIBLE);
            }
        }, 2000);

        runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // An interrupt during a sleep is only logged, and the loop keeps going until
                // isSure turns false. Because isSure is cleared inside the posted step, getpayway
                // may run and post again before an earlier post has run.
                while (isSure) {
                    try {
                        getpayway();
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // Tapping the rocket starts the frame animation again.
        wait_rocketImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                animationDrawable.start();
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                isSure = false;
                U2SDKService.PaySure = false;
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                animationDrawable.start();
                ThreadPoolManager.getInstance().addTask(runnable);
            }
        });
    }

    /**
     * Checks the shared result once and returns; any value other than 1 leaves the dialog and the
     * loop as they are. It runs on the pool thread, so every view change is posted rather than
     * made here.
     */
    public void getpayway() {


        if (1 == U2SDKService.PayResult) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.stop();
                    wait_rocketImage.setVisibility(View.INVISIBLE);
                    wait_daozhang_text.setVisibility(View.VISIBLE);
                    isSure = false;
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel closes the dialog, which also stops polling through the dismiss listener. Fanli
        // sends a bundle with actionId 6 through Util.sendmessage and leaves the dialog open.
        if (v.getId() == wait_cancle_text.getId()) {
            dismiss();
        }
        if (v.getId() == wait_fanli_text.getId()) {
            Bundle bundle = new Bundle();
            bundle.putInt("actionId", 6);
            Util.sendmessage(getContext(), bundle);
        }
    }
}
