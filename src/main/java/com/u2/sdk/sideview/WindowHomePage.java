/*
 * Fetches the signed-in user's home data in the background and shows it as a floating panel added
 * straight to the WindowManager. The panel does not exist until the first reply whose code is "1"
 * arrives. At that point the window is created and its views are bound once; later refreshes only
 * update the labels and the message badge. Sub-panels opened from the home page are stacked in
 * ViewData and added with the same static layout params. remove() pops the top one, and when the
 * stack is empty the whole page closes and hamePageMessage is sent false. The static fields
 * (instance, containerView, mWindowManager, wmParams) are shared by the static methods, so those
 * methods assume a page has already been shown.
 */
package com.u2.sdk.sideview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.SettingsDialog;
import com.u2.sdk.dialog.TipsDialog;
import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.MainfragmentResult;
import com.u2.sdk.domain.U2UserInfo;
import com.u2.sdk.floatwindow.FloatViewImpl;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.KefuUrlHelper;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.Md5Util;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import third.fastkv.FastKV;

/**
 * Buttons registered with setOnClickListener(this) are dispatched in onClick by comparing view
 * ids. The back, close, settings, quick-login and refresh buttons use their own lambdas instead.
 */
public class WindowHomePage implements View.OnClickListener {
    /**
     * getInstance replaces this with each new page, and both close methods set it to null, so the
     * static helpers act on the newest page.
     */
    public static WindowHomePage instance;
    /**
     * Set by initWindow and read by the static close methods, which remove it after any stacked
     * sub-panels.
     */
    private static LinearLayout containerView;
    /**
     * Stack of sub-panel views shown above the home view; the last element is the one on top,
     * which remove() pops first.
     */
    private final List<LinearLayout> ViewData = new ArrayList<>();
    private final Handler handler = new Handler();
    private final Context mContext;
    private TextView gone_float;
    private ImageView ptb_refer;
    private LinearLayout sum_lin;
    private TextView user_name, user_djq, user_ptb;
    private TextView switch_text, page_setting, activity_text, gift_text, coupon_text, message_text
            , kefu_text, task_text, month_text, charge_ptb, fanli_text;
    private ImageView quick_open_close;
    private ImageView user_icon;
    private Animation an_in, an_out;
    /**
     * Makes sure initWindow and initview run only on the first successful fetch, so refreshing
     * with ptb_refer does not add a second container window.
     */
    private boolean isfrist = true;
    /**
     * Shared with addView so that each sub-panel is added with the same size, gravity and flags as
     * the home view.
     */
    private static WindowManager mWindowManager;
    private static LayoutParams wmParams;
    /**
     * Static so that GoneViewshowFloat, which is static, can send false to it when the page
     * closes.
     */
    private static HamePageMessage hamePageMessage;
    /**
     * Latest successful response, null until the first one arrives. The onClick branches and
     * redshow read it without a null check.
     */
    private MainfragmentResult datas;
    private View red_activity, red_setting, red_message, red_gift, red_coupon, red_kefu;
    private FastKV kv;

    /**
     * The fetch starts right away, but no view exists until its reply arrives, so no view field
     * can be used before then.
     */
    WindowHomePage(Context context, HamePageMessage homepagemessage) {
        hamePageMessage = homepagemessage;
        mContext = context;
        getMainDatas();
    }

    /**
     * Always builds a new page and starts another fetch. The earlier object is only dropped from
     * the static reference; its windows are not removed here.
     */
    public static WindowHomePage getInstance(Context context, HamePageMessage homepagemessage) {
        if (instance != null) {
            instance = null;
        }
        instance = new WindowHomePage(context, homepagemessage);
        return instance;
    }

    /**
     * Removes the sub-panels in the order they were added, then the home view, then clears
     * instance. Unlike GoneViewshowFloat it sends nothing to hamePageMessage.
     */
    public static void GoneView() {
        for (int i = 0; i < instance.ViewData.size(); i++) {
            mWindowManager.removeView(instance.ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        instance = null;
    }

    /**
     * Same teardown as GoneView, plus sendMessage(false) before instance is cleared. The back and
     * close buttons use it, and so does remove() when no sub-panel is left.
     */
    public static void GoneViewshowFloat() {
        for (int i = 0; i < instance.ViewData.size(); i++) {
            mWindowManager.removeView(instance.ViewData.get(i));
        }
        mWindowManager.removeView(containerView);
        hamePageMessage.sendMessage(false);
        instance = null;
    }

    // "0" selects the standard layout, anything else the alternative one
    private void initWindow(String gone) {
        // The attached-dialog type and FLAG_NOT_TOUCH_MODAL let touches outside the panel's bounds
        // pass through to the windows behind it.
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wmParams = new LayoutParams();
        wmParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.CENTER;
        // Sizes are given in dp and converted with the display density. In landscape at density
        // 2.0, 500x280 dp becomes 1000x560 px; in portrait, 320x400 dp becomes 640x800 px.
        final float scale = mContext.getResources().getDisplayMetrics().density;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Orientation and the gone flag together pick one of four layouts: the two landscape names
        // first, the two portrait names second.
        if (U2SDKService.appIsLandscape) {
            wmParams.width = (int) (500f * scale);
            wmParams.height = (int) (280f * scale);
            containerView = (LinearLayout) inflater
                    .inflate(MResource.getIdByName(mContext, "layout", "0".equals(gone) ? "home_page" : "home_page_l_c"), null);
        } else {
            wmParams.width = (int) (320f * scale);
            wmParams.height = (int) (400f * scale);
            containerView = (LinearLayout) inflater
                    .inflate(MResource.getIdByName(mContext, "layout", "0".equals(gone) ? "home_page_p" : "home_page_p_c"), null);
        }
        // The panel appears as soon as it is added; initview must run after this because it looks
        // views up inside containerView.
        mWindowManager.addView(containerView, wmParams);
    }

    /**
     * Binds the badge views and shows each one according to its stored flag. A flag that was never
     * written defaults to true, so a badge stays visible until its section is opened. The message
     * badge is set separately by redshow.
     */
    private void initview() {
        gone_float = containerView.findViewById(MResource.getIdByName(mContext, "id", "gone_float"));
        red_activity = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_activity"));
        red_setting = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_setting"));
        red_message = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_message"));
        red_gift = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_gift"));
        red_coupon = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_coupon"));
        red_kefu = containerView.findViewById(MResource.getIdByName(mContext, "id", "red_kefu"));

        // The same "user_setting" store also holds isquicklogin and red_message1, which init and
        // onClick write.
        kv = new FastKV.Builder(mContext, "user_setting").build();

        red_kefu.setVisibility(kv.getBoolean("red_kefu", true) ? View.VISIBLE : View.GONE);
        red_activity.setVisibility(kv.getBoolean("red_activity", true) ? View.VISIBLE : View.GONE);
        red_setting.setVisibility(kv.getBoolean("red_setting", true) ? View.VISIBLE : View.GONE);
        red_gift.setVisibility(kv.getBoolean("red_gift", true) ? View.VISIBLE : View.GONE);
        red_coupon.setVisibility(kv.getBoolean("red_coupon", true) ? View.VISIBLE : View.GONE);
        init();
    }

    /**
     * Shows the message badge only when the server's last_new_id is above the stored red_message1,
     * which defaults to 0. For example, server 12 and stored 10 shows the badge; once messages are
     * opened, 12 is stored and the badge hides until a higher id arrives.
     */
    private void redshow() {
        MainfragmentResult.CBean.OtherBean other = datas.getC().getOther();
        red_message.setVisibility(other != null && other.getLast_new_id() > kv.getInt("red_message1", 0) ? View.VISIBLE : View.GONE);
    }


    /**
     * Binds the remaining views and wires their handlers; it is called only from initview, after
     * the window exists.
     */
    public void init() {
        containerView.findViewById(
                MResource.getIdByName(mContext, "id", "back")).setOnClickListener(view -> GoneViewshowFloat());

        containerView.findViewById(
                MResource.getIdByName(mContext, "id", "close")).setOnClickListener(view -> GoneViewshowFloat());

        user_name = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "user_name"));
        user_djq = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "user_djq"));
        user_ptb = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "user_ptb"));
        user_icon = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "user_icon"));
        quick_open_close = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "quick_open_close"));

        // The icon mirrors the process-wide isQuickLogin flag at the moment of binding.
        if (U2SDKService.isQuickLogin) {
            quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_safe_open"));
        } else {
            quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_safe_close"));
        }

        // Clears FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM after show() so the settings dialog
        // can take focus and keyboard input. requireNonNull throws if the dialog has no window.
        gone_float.setOnClickListener(view -> {
            SettingsDialog settingsDialog = new SettingsDialog(mContext);
            settingsDialog.show();
            Objects.requireNonNull(settingsDialog.getWindow()).clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            settingsDialog.setCancelable(false);
            settingsDialog.setCanceledOnTouchOutside(false);
        });
        // Flips isQuickLogin, swaps the icon to match and stores the new value under isquicklogin.
        // This one write uses commit, while the badge flags in onClick use apply.
        quick_open_close.setOnClickListener(view -> {
            if (U2SDKService.isQuickLogin) {
                U2SDKService.isQuickLogin = false;
                quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_safe_close"));
            } else {
                U2SDKService.isQuickLogin = true;
                quick_open_close.setImageResource(MResource.getIdByName(mContext, "drawable", "u2_safe_open"));
            }
            kv.putBoolean("isquicklogin", U2SDKService.isQuickLogin);
            kv.commit();
        });
        switch_text = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "switch_text"));
        // Under the cloud game engine the switch button is hidden and gets no listener.
        if (!U2SDKService.isVeGameEngine) {
            switch_text.setVisibility(View.VISIBLE);
            switch_text.setOnClickListener(this);
        } else {
            switch_text.setVisibility(View.GONE);
        }

        ptb_refer = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "ptb_refer"));

        // Spins the icon twice (720 degrees) around its centre over 1500 ms, slowing toward the
        // end, then refetches. Because isfrist is false by then, only the labels and message badge
        // change.
        ptb_refer.setOnClickListener(view -> {
            RotateAnimation rotateAnim = new RotateAnimation(0.0f, 720.0f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnim.setDuration(1500);
            rotateAnim.setRepeatCount(0);
            rotateAnim.setFillAfter(true);
            rotateAnim.setInterpolator(new DecelerateInterpolator());
            ptb_refer.setAnimation(rotateAnim);
            ptb_refer.startAnimation(rotateAnim);
            getMainDatas();
        });

        page_setting = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "page_setting"));
        page_setting.setOnClickListener(this);

        activity_text = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "activity_text"));
        activity_text.setOnClickListener(this);

        gift_text = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "gift_text"));
        gift_text.setOnClickListener(this);

        coupon_text = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "coupon_text"));
        coupon_text.setOnClickListener(this);

        message_text = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "message_text"));
        message_text.setOnClickListener(this);

        kefu_text = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "kefu_text"));
        kefu_text.setOnClickListener(this);

        task_text = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "task_text"));
        task_text.setOnClickListener(this);


        month_text = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "month_text"));
        month_text.setOnClickListener(this);

        charge_ptb = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "charge_ptb"));
        charge_ptb.setOnClickListener(this);

        fanli_text = containerView.findViewById(
                MResource.getIdByName(mContext, "id", "fanli_text"));
        fanli_text.setOnClickListener(this);

    }

    /**
     * Pushes the panel onto the stack and shows it with the shared wmParams, so it covers the same
     * box as the home view. This needs a shown page, since instance and mWindowManager must be
     * set.
     */
    public static void addView(LinearLayout linearLayout) {
        instance.ViewData.add(linearLayout);
        mWindowManager.addView(linearLayout, wmParams);
    }

    /**
     * With stack [setting, gift], gift is removed and setting stays. With an empty stack the whole
     * page closes and the float is notified.
     */
    public static void remove() {
        if (instance.ViewData.isEmpty()) {
            GoneViewshowFloat();
        } else {
            mWindowManager.removeView(instance.ViewData.get(instance.ViewData.size() - 1));
            instance.ViewData.remove(instance.ViewData.size() - 1);
        }
    }

    /**
     * The network call runs off the main thread; an exception is printed and turned into null.
     * onPostExecute ignores null and any code other than "1".
     */
    public void getMainDatas() {
        new U2Task<MainfragmentResult>(new U2TaskCore<MainfragmentResult>() {
            @Override
            public MainfragmentResult doInBackground() {
                MainfragmentResult respon = null;
                try {
                    respon = U2HttpApi.getInstance(mContext).GetMainDatas();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return respon;
            }

            @Override
            public void onPostExecute(MainfragmentResult respon) {
                if (mContext == null) {
                    return;
                }
                if (respon == null) {
                    return;
                }
                if ("1".equals(respon.getA())) {
                    if (isfrist) {
                        // The layout variant comes from pure_version_android in the first
                        // successful reply only; later replies do not change it.
                        initWindow(respon.getC().getGinfo().getPure_version_android());
                        initview();
                        isfrist = false;
                    }
                    datas = respon;
                    redshow();
                    U2UserInfo userinfo = U2SDKService.userinfo;
                    if (userinfo != null) {
                        String username = userinfo.username;
                        if (!TextUtils.isEmpty(username)) {
                            // Usernames that start with "test" show fixed text instead of the
                            // name; an empty name leaves the label unchanged.
                            if (username.startsWith("test")) {
                                user_name.setText(" : v2.3");
                            } else {
                                user_name.setText(" : " + U2SDKService.userinfo.username);
                            }
                        }
                    }
                    user_ptb.setText(" : " + datas.getC().getUinfo().getMoney());
                    user_djq.setText(" : " + datas.getC().getUinfo().getStarcoin());
                    // The avatar is loaded only when its URL is non-null and non-empty; otherwise
                    // the layout's default image stays.
                    if (datas.getC().getUinfo().getAvatar() != null
                            && !"".equals(datas.getC().getUinfo().getAvatar())) {
                        Util.loadImage(datas.getC().getUinfo().getAvatar(),
                                user_icon, 1);
                    }
                }
            }
        }).execute();
    }

    /**
     * Each branch tests the clicked id on its own. The sub-panel branches push a panel with
     * addView, store false for their badge and hide it, so the badge stays hidden on later pages.
     */
    @Override
    public void onClick(View v) {
        if (switch_text.getId() == v.getId()) {
            // The host's logout callback runs only if one is registered. The login state is then
            // cleared, the float hidden and isCloseQuick set in every case.
            if (U2SDKDelegate.get().isRegisterCallback()) {
                U2BridgeDelegate.bridge.logout(U2SDKService.userinfo.username);
                Logger.msg("已回调退出登录");
            } else {
                Logger.msg("logoutlistener为空");
            }
            U2SDKService.isLogin = false;
            U2SDKService.userinfo = null;
            FloatViewImpl.hidFloat();
            U2SDKService.isCloseQuick = true;
        }
        if (page_setting.getId() == v.getId()) {
            addView(WindowSetting.getInstance(mContext, datas.getC().getUinfo()));
            kv.putBoolean("red_setting", false);
            kv.apply();
            red_setting.setVisibility(View.GONE);
        }
        if (activity_text.getId() == v.getId()) {
            addView(WindowActivity.getInstance(mContext, datas.getC().getNews(),datas.getC().getPlatform_news()));
            kv.putBoolean("red_activity", false);
            kv.apply();
            red_activity.setVisibility(View.GONE);
        }
        if (gift_text.getId() == v.getId()) {
            addView(WindowGift.getInstance(mContext));
            kv.putBoolean("red_gift", false);
            kv.apply();
            red_gift.setVisibility(View.GONE);
        }
        if (coupon_text.getId() == v.getId()) {
            addView(WindowCoupon.getInstance(mContext));
            kv.putBoolean("red_coupon", false);
            kv.apply();
            red_coupon.setVisibility(View.GONE);
        }
        // Stores the current last_new_id so that redshow keeps the badge hidden until the server
        // reports a higher one. If other is null nothing is stored.
        if (message_text.getId() == v.getId()) {
            addView(WindowMessage.getInstance(mContext));
            if (datas.getC().getOther() != null) {
                kv.edit().putInt("red_message1", datas.getC().getOther().getLast_new_id()).apply();
            }
            red_message.setVisibility(View.GONE);
        }
        // The support badge is hidden only on this page; red_kefu is never written here, so
        // initview shows it again next time.
        if (kefu_text.getId() == v.getId()) {
            if (mContext != null && mContext instanceof Activity) {
                KefuUrlHelper.getInstance().jumpWebKefu(mContext);
            }
            red_kefu.setVisibility(View.GONE);
        }
        // Task, month and charge follow the same steps. Under the cloud engine they jump to a
        // U2CloudTool target. Otherwise they open the server-supplied URL, or, when it is empty, a
        // non-cancelable TipsDialog whose confirm sends a bundle with its own id.
        if (task_text.getId() == v.getId()) {
            if (U2SDKService.isVeGameEngine) {
                U2CloudTool.jump(U2CloudTool.TASK);
                return;
            }
            // A null CBean or OtherBean ends the click silently with no dialog.
            MainfragmentResult.CBean c = datas.getC();
            if (c == null) {
                return;
            }
            MainfragmentResult.CBean.OtherBean other = c.getOther();
            if (other == null) {
                return;
            }
            String url_gold_center = other.getUrl_gold_center();
            if (!TextUtils.isEmpty(url_gold_center)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url_gold_center);
                intent.setData(content_url);
                // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity; without it,
                // startActivity from such a context fails.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mContext != null) {
                    mContext.startActivity(intent);
                }
                return;
            }
            // Confirming sends issdk, id "2" and the username through Util.sendmessage. This reads
            // U2SDKService.userinfo when the dialog is confirmed, not when it is created.
            TipsDialog tipsDialog = new TipsDialog(mContext, () -> {
                Bundle bundle = new Bundle();
                bundle.putBoolean("issdk", true);
                bundle.putString("id", "2");
                bundle.putString("username", U2SDKService.userinfo.username);
                Util.sendmessage(mContext, bundle);
            }, 1);
            tipsDialog.show();
            tipsDialog.setCancelable(false);
            tipsDialog.setCanceledOnTouchOutside(false);
        }
        // Same flow as the task branch, with the save-card URL, the VIP cloud target and id "3".
        if (month_text.getId() == v.getId()) {
            if (U2SDKService.isVeGameEngine) {
                U2CloudTool.jump(U2CloudTool.VIP);
                return;
            }
            MainfragmentResult.CBean c = datas.getC();
            if (c == null) {
                return;
            }
            MainfragmentResult.CBean.OtherBean other = c.getOther();
            if (other == null) {
                return;
            }
            String url_save_card = other.getUrl_save_card();
            if (!TextUtils.isEmpty(url_save_card)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url_save_card);
                intent.setData(content_url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mContext != null) {
                    mContext.startActivity(intent);
                }
                return;
            }
            TipsDialog tipsDialog = new TipsDialog(mContext, () -> {
                Bundle bundle = new Bundle();
                bundle.putBoolean("issdk", true);
                bundle.putString("id", "3");
                bundle.putString("username", U2SDKService.userinfo.username);
                Util.sendmessage(mContext, bundle);
            }, 1);
            tipsDialog.show();
            tipsDialog.setCancelable(false);
            tipsDialog.setCanceledOnTouchOutside(false);
        }
        // Same flow, with the recharge URL, the RECHARGE cloud target and id "5".
        if (charge_ptb.getId() == v.getId()) {
            if (U2SDKService.isVeGameEngine) {
                U2CloudTool.jump(U2CloudTool.RECHARGE);
                return;
            }
            MainfragmentResult.CBean c = datas.getC();
            if (c == null) {
                return;
            }
            MainfragmentResult.CBean.OtherBean other = c.getOther();
            if (other == null) {
                return;
            }
            String url_recharge_page = other.getUrl_recharge_page();
            if (!TextUtils.isEmpty(url_recharge_page)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse(url_recharge_page);
                intent.setData(content_url);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (mContext != null) {
                    mContext.startActivity(intent);
                }
                return;
            }
            TipsDialog tipsDialog = new TipsDialog(mContext, () -> {
                Bundle bundle = new Bundle();
                bundle.putBoolean("issdk", true);
                bundle.putString("id", "5");
                bundle.putString("username", U2SDKService.userinfo.username);
                Util.sendmessage(mContext, bundle);
            }, 1);
            tipsDialog.show();
            tipsDialog.setCancelable(false);
            tipsDialog.setCanceledOnTouchOutside(false);
        }
        // Opens the rebate panel; unlike the other sub-panels it has no badge to clear.
        if (fanli_text.getId() == v.getId()) {
            addView(WindowRabate.getInstance(mContext));
        }
    }

    /**
     * Appends gameid, username, logintime and sign after a "?", so the url passed in must not
     * already carry a query. The app key goes into the signature but not into the query string.
     */
    public String url(String url) {
        String appkey = "YOUR_APP_KEY";
        String time = String.valueOf(System.currentTimeMillis());
        // Drops the last three digits of the millisecond clock to get whole seconds, for example
        // 1234567890123 becomes "1234567890".
        String timeStr = time.substring(0, time.length() - 3);
        String sign = "username=" + U2SDKService.userinfo.username + "&appkey="
                + appkey + "&logintime=" + timeStr;
        // The sign is the MD5 of the username, appkey and logintime string, in that fixed order.
        sign = Md5Util.md5(sign);
        return url + "?gameid=" + U2SDKService.gameId + "&username="
                + U2SDKService.userinfo.username + "&logintime=" + timeStr
                + "&sign=" + sign;
    }

    /**
     * Single-method callback interface for a confirm action.
     */
    public interface TipsLinener {
        void sure();
    }

}
