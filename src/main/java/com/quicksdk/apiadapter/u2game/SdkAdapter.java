/*
 * Starts the channel SDK and sends the callbacks it registers back into the QuickSDK notifiers.
 * init reads the channel app ID, game ID and debug flag from AppConfig. It registers one
 * U2Callback whose init, login, logout and pay methods forward to this class and to the
 * UserAdapter and PayAdapter singletons, and only then calls requestInit. Exit is handled here
 * with no channel dialog. printThrowableInfo is the stack-trace logger that the other adapters
 * also use.
 */
package com.quicksdk.apiadapter.u2game;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.ISdkAdapter;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.utility.AppConfig;
import com.u2.sdk.core.U2Callback;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.core.model.U2InitParams;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SdkAdapter implements ISdkAdapter {

    private static String TAG = ActivityAdapter.TAG;

    // 是否有退出界面
    private boolean channelHasExitDialog = false;

    /**
     * 获取支持的子版本
     */
    @Override
    public String getSdkSubVersion() {
        return "1";
    }

    /**
     * 获取SDK的版本信息
     */
    @Override
    public String getChannelSdkVersion() {
        //渠道等提供的SDK版本信息,如无请自定义
        return "2.3";
    }

    /**
     * 检查更新
     */
    @Override
    public void checkUpdate(Activity act) { }

    /**
     * @desc   初始化
     * @param activity
     */
    @Override
    public void init(final Activity activity) {
        Log.d(TAG, "init");
        try {
            // All three keys must be present. A missing or non-numeric app ID or game ID makes
            // Integer.valueOf throw, and a missing debug value makes isDebug.equals throw; each of
            // these ends in initFailed through the catch block.
            String appId = AppConfig.getInstance().getConfigValue("channel_appid");
            String gameId = AppConfig.getInstance().getConfigValue("channel_gameid");
            String isDebug = AppConfig.getInstance().getConfigValue("channel_debug");
            // The constructor takes the game ID first and the app ID second, the reverse of the
            // order they are read above.
            U2InitParams params = new U2InitParams(Integer.valueOf(gameId), Integer.valueOf(appId));

            // This is registered before requestInit so the init result, and later login, logout
            // and pay results, have a receiver. One callback object serves all four flows.
            U2SDKDelegate.get().registerCallback(new U2Callback() {
                @Override
                public void init(boolean isSuc, String msg) {
                    if(isSuc){
                        // SDK初始化成功的回调
                        SdkAdapter.this.initSuccessed();
                    }else{
                        // SDK初始化失败
                        SdkAdapter.this.initFailed(msg);
                    }
                }

                @Override
                public void login(boolean isSuc, String username, String timestamp, String realNameType, String msg) {
                    // The channel username is passed as both uid and userName, and the timestamp
                    // is used as the token for the QuickSDK login. realNameType is not passed on,
                    // and activity is the one captured when init ran.
                    UserAdapter userAdapter = UserAdapter.getInstance();
                    if(isSuc){
                        //登录成功
                        userAdapter.loginSuccessed(activity,username,username,timestamp);
                    }else{
                        // SDK登录失败
                        userAdapter.loginFailed(msg);
                    }
                }

                // Any channel logout is treated as a success whatever msg says, and it clears the
                // user stored in UserAdapter.
                @Override
                public void logout(String msg) {
                    // 退出成功的回调
                    UserAdapter.getInstance().logoutSuccessed();
                }

                @Override
                public void pay(boolean isSuc, String msg) {
                    // This goes through the PayAdapter singleton so the result is matched with the
                    // order stored by the last pay call. On failure, msg goes to
                    // payFailed(String).
                    PayAdapter payAdapter = PayAdapter.getInstance();
                    if(isSuc){
                        // 支付成功
                        payAdapter.paySuccessed();
                    }else{
                        // 支付失败
                        payAdapter.payFailed(msg);
                    }
                }
            });

            // Debug is on only for the exact string "1"; any other value, such as "true", turns it
            // off.
            U2SDKDelegate.get().requestInit(activity, params, isDebug.equals("1"));
        } catch (Exception ex) {
            // The error is recorded under the INIT node, then the exception message goes to the
            // init notifier.
            ExCollector.reportError(ex, ExNode.INIT);
            initFailed(ex);
        }
    }

    /**
     * @desc   退出
     * @param activity
     */
    @Override
    public void exit(final Activity activity) {
        Log.d(TAG, "exit");
        try {
            // No channel exit dialog is shown, so exit reports success at once.
            exitSuccessed();
        } catch (Exception e) {
            // The error is recorded under the EXIT node before success is reported a second time.
            ExCollector.reportError(e, ExNode.EXIT);
            Log.e(TAG, "ex " + e.toString());
            //失败时也返回成功
            exitSuccessed();
        }
    }

    /**
     * @desc   判断是否有退出界面
     * @return
     */
    @Override
    public boolean isShowExitDialog() {
        // Always false, because this private field is assigned only where it is declared. QuickSDK
        // is therefore told the channel has no exit screen of its own.
        return channelHasExitDialog;
    }

    /**
     * 以下代码为cp参考所需
     */

    /**
     * @desc   初始化成功回调接口
     */
    public void initSuccessed() {
        Log.d(TAG, "init successed");
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            // Does nothing if the game has not registered an init notifier. The same null check
            // comes before every notifier call in this class.
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    /**
     * @desc   初始化失败回调接口
     */
    public void initFailed(Throwable ex) {
        Log.e(TAG, "init failed");
        printThrowableInfo(ex);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            QuickSDK.getInstance().getInitNotifier().onFailed(ex.getMessage(), "");
        }
    }

    public void initFailed(String content) {
        Log.e(TAG, "init failed:" + content);
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            // Null content becomes an empty string before it reaches the notifier.
            QuickSDK.getInstance().getInitNotifier().onFailed(content == null ? "" : content, "");
        }
    }

    /**
     * @desc   退出回调接口
     */
    public void exitSuccessed() {
        Log.d(TAG, "exit successed");
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onSuccess();
        }
    }

    /**
     * @desc   退出回调接口
     */
    public void exitFailed(Throwable ex) {
        Log.e(TAG, "exit failed");
        printThrowableInfo(ex);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(ex.getMessage(), "");
        }
    }

    public void exitFailed(String content) {
        Log.e(TAG, "exit failed :" + content);
        if (QuickSDK.getInstance().getExitNotifier() != null) {
            QuickSDK.getInstance().getExitNotifier().onFailed(content == null ? "" : content, "");
        }
    }

    /**
     * @desc   打印异常
     * @param ex
     */
    public static void printThrowableInfo(Throwable ex) {
        Log.e(TAG, "====printThrowableInfo begin====");
        // The stack trace is written into a StringWriter through a PrintWriter so it can be logged
        // as one error entry between begin and end markers. ex must not be null.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        Log.e(TAG, sw.toString());
        Log.e(TAG, "====printThrowableInfo end====");
    }

    /**
     * @desc   返回单例对象
     * @return
     */
    public static SdkAdapter getInstance() {
        // Holder-idiom singleton, created on the first getInstance call.
        return SdkAdapter.AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static SdkAdapter adapter = new SdkAdapter();
    }
}
