package com.u2.sdk.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

/**
 * 类的作用:倒计时
 */

public class CountDownTimerUtils extends CountDownTimer {

    private final Button button;
    private final Context context;

    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public CountDownTimerUtils(Context context, Button button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // onTick fires every interval, so the button stays unclickable for the whole countdown.
        // Only onFinish makes it clickable again.
        button.setClickable(false);
        // Whole seconds, truncated: 59999 ms left shows 59.
        button.setText("剩余" + (millisUntilFinished / 1000) + "秒");
        SpannableString spannableString = new SpannableString(button.getText().toString());
        int colorId = MResource.getIdByName(context, "color", "red");
        // the span needs the resolved color value, not the resource id
        ForegroundColorSpan span = new ForegroundColorSpan(colorId != 0 ? context.getResources().getColor(colorId) : colorId);
        // Only the first two characters, the fixed prefix before the number, get the color. When
        // the "red" resource is missing, colorId is 0 and that value is passed as the color
        // itself.
        spannableString.setSpan(span, 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        button.setText(spannableString);
    }

    @Override
    public void onFinish() {
        button.setText("重新获取");
        button.setClickable(true);
    }
}
