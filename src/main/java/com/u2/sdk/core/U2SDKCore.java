/*
 * Acts as the singleton entry point a host game calls for login, payment, role reporting, the
 * floating window and logout, mostly by reading and writing static fields of U2SDKService.
 * getInstance must first receive an Activity; creating the instance detects screen orientation and
 * installs the crash handler, and initApi then stores the game and app ids and starts server
 * initialization on a pool thread. showLogin routes through the privacy dialog until it is
 * accepted, then requires U2SDKDelegate init success before opening LoginActivity. showPay needs a
 * login and a positive amount, then either builds an H5 checkout URL from a fetched pay-way list
 * or opens ChargeActivity. recycle records a logout time and reports the logout before clearing
 * login state.
 */
package com.u2.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.DisplayMetrics;

import com.u2.sdk.core.model.U2InitParams;
import com.u2.sdk.core.model.U2PayParams;
import com.u2.sdk.db.UserLoginInfoDao;
import com.u2.sdk.dialog.PrivacyDialog;
import com.u2.sdk.domain.RoleData;
import com.u2.sdk.domain.U2UserInfo;
import com.u2.sdk.emulator.U2XEListener;
import com.u2.sdk.emulator.U2XEmulator;
import com.u2.sdk.floatwindow.FloatViewImpl;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.ChargeActivity;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.ui.SignOutDialog;
import com.u2.sdk.ui.U2PayActivity;
import com.u2.sdk.util.CrashHandler;
import com.u2.sdk.util.Encrypt;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.NetUtil;
import com.u2.sdk.util.NumUtil;
import com.u2.sdk.util.QyDevice2;
import com.u2.sdk.util.SaveUserInfoManager;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2HttpCallback;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import third.emulator.EmulatorCheckUtil;
import third.fastkv.FastKV;
import third.toast.U2Toast;

/**
 * @类说明：显示同意协议和登录界面
 */
public class U2SDKCore {
    /**
     * Created once by getInstance from the first Activity passed in; later calls reuse it and
     * ignore their context.
     */
    private static U2SDKCore instance;  //天生懒汉式
    public Activity activity;
    /**
     * Sent unchanged as the discount extra to ChargeActivity in the native payment path.
     */
    private final double discount = 1;
    /**
     * Guards initChannel so the channel read runs at most once per instance.
     */
    private boolean isInitChannelFlag = false;
    /**
     * Static and true until the privacy dialog's toLogin callback fires or the dialog is turned
     * off by setting; while true, showLogin shows the dialog instead of logging in.
     */
    private static boolean isNotAgreePrivacy = true; // 是否未同意用户协议
    private static final boolean isFirstOpen = true; // 是否第一次运行本程序

    private U2SDKCore() {
    }

    /**
     * Sets U2SDKService.appIsLandscape by comparing display width to height, so 1920 by 1080 gives
     * landscape and 1080 by 1920 portrait. Only when the metrics are null does it fall back to the
     * launch activity's declared screenOrientation, where any portrait variant means portrait and
     * everything else, including unspecified, counts as landscape.
     */
    private void prepareInit() {
        if (activity == null) {
            return;
        }
        try {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            if (dm != null) {
                if (dm.widthPixels > dm.heightPixels) {
                    U2SDKService.appIsLandscape = true;
                } else {
                    U2SDKService.appIsLandscape = false;
                }
                System.out.println("横竖屏1 : " + (U2SDKService.appIsLandscape ? "横屏" : "竖屏"));
            } else {
                PackageManager pm = activity.getPackageManager();
                Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
                if (intent != null && intent.getComponent() != null) {
                    ActivityInfo info = pm.getActivityInfo(intent.getComponent(), 0);
                    if (info != null) {
                        U2SDKService.appIsLandscape = !(info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                || info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                || info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                                || info.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                        System.out.println("横竖屏 : " + (U2SDKService.appIsLandscape ? "横屏" : "竖屏"));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        // Runs whichever orientation branch was taken, and also after a swallowed
        // NameNotFoundException.
        init();
    }

    //获得上下文 获得 U2SDK
    public static U2SDKCore getInstance(Context context) {
        if (instance == null) {
            // Only an Activity context creates the instance; any other context, including null,
            // leaves instance null, so null is returned until an Activity is passed.
            if (null != context && context instanceof Activity) {
                instance = new U2SDKCore();
                instance.activity = (Activity) context;
                instance.prepareInit();
                // U2SDKService.context is set only after prepareInit has finished.
                U2SDKService.context = context;
            }
        }
        return instance;
    }

    // 权限请求结果回调 (空实现)
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    private void init() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(activity, "");
    }

    /**
     * Uses activity for the settings store and the emulator check, so it needs getInstance to have
     * run with an Activity. The ids become strings by concatenation, and the network
     * initialization is queued on a pool thread so the caller returns at once.
     */
    protected void initApi(U2InitParams u2InitParams) {
        //setappid
        U2SDKService.gameId = "" + u2InitParams.gameID;
        U2SDKService.appId = "" + u2InitParams.appID;
        FastKV kv = new FastKV.Builder(activity, "user_setting").build();
        // Quick login defaults to on when the user_setting store has no isquicklogin key.
        U2SDKService.isQuickLogin = kv.getBoolean("isquicklogin", true);
        U2XEmulator.doCheck(activity, new U2XEListener() {
            @Override
            public void onResult(boolean isEmulator) {
                // Whenever the check reports, its result overwrites U2SDKService.isEmulator.
                U2SDKService.isEmulator = isEmulator;
            }
        });
        ThreadPoolManager.getInstance().addTask(() -> {
            U2HttpApi.getInstance(activity).initApi(u2InitParams);
        });
    }

    private void showPrivacyDialog(Activity activity) {
        Logger.msg("隐私调用");
        //是否开启隐私弹窗 默认开启
        FastKV kv = new FastKV.Builder(activity, "user_setting").build();
        // The isprivacy key defaults to true, so the dialog is shown unless the setting was stored
        // as false.
        if (kv.getBoolean("isprivacy", true)){
            PrivacyDialog pd = new PrivacyDialog(activity, new PrivacyDialog.OnPrivacyResult() {
                @Override
                public void toLogin() {
                    isNotAgreePrivacy = false;
                    showLogin(activity);
                }
            });
            // Back and outside touches cannot dismiss the dialog, so login continues only through
            // toLogin.
            pd.show();
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
        }else {
            // A Handler built without a looper argument binds to the calling thread's Looper, so
            // this path must run on a thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                onRequestPermissionsResult(1, null, null);
            },1000);
            // Clearing the flag before showLogin keeps showLogin from routing back into this
            // method.
            isNotAgreePrivacy = false;
            showLogin(activity);
        }

    }

    //登录页面
    public void showLogin(Context context) {
        // Checked first, so an unaccepted privacy dialog takes precedence over the init and
        // network checks.
        if (isNotAgreePrivacy) {
            showPrivacyDialog(activity); // 显示用户协议
            return;
        }

        if (!U2SDKDelegate.get().hasInitSuccess) {
            // On this path a failed login is reported to the bridge with empty fields, and no
            // screen is opened.
            U2BridgeDelegate.bridge.login(false, "", "", "", "请先初始化或等待初始化结束");
            return;
        }

        // When offline, a toast is shown and the login screen still opens, but with quick login
        // hidden.
        if (!U2HttpApi.isNetWorkConneted(context)) {
            new U2Toast().showLong("网络连接错误，请检查查网络连接!");
            Intent login_int = new Intent(context, LoginActivity.class);
            login_int.putExtra("isShowQuikLogin", false);
            // NEW_TASK is needed when the context passed in is not an Activity.
            login_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(login_int);
            return;
        }

        Intent login_int = new Intent(context, LoginActivity.class);
        login_int.putExtra("isShowQuikLogin", U2SDKService.isQuickLogin);
        login_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(login_int);
    }

    //充值页面
    public void showPay(Context context, U2PayParams u2PayParams) {
        // The checks run in the order network, login, amount, and each failure returns early; only
        // the amount failure reports through the pay bridge.
        if (!U2HttpApi.isNetWorkConneted(context)) {
            new U2Toast().showLong("网络连接错误，请检查查网络连接!");
            return;
        }
        if (!U2SDKService.isLogin) {
            new U2Toast().showLong("请先登录!");
            return;
        }
        double d = NumUtil.stringToDouble(u2PayParams.money);
        // Rejects amounts that parse to zero or below, such as "0" or "-5".
        if (0 >= d) {
            U2BridgeDelegate.bridge.pay(false, "金额错误");
            return;
        }
        // Chooses between the H5 web checkout and the native ChargeActivity.
        if (U2Constants.PAY_TYPE_H5) {
            getPayWay(u2PayParams.money, new U2HttpCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // An empty pay-way result is handled like a network failure and reported to
                    // the pay bridge.
                    if(!TextUtils.isEmpty(result)) {
                        Logger.msg("支付方式 : " + result);

                        // Builds PAY_H5_URL?infoData=...&payDic=..., where each value is
                        // Base64-URL encoded and then URL-encoded so it can travel as a query
                        // parameter.
                        StringBuilder data = new StringBuilder();
                        data.append(U2Constants.PAY_H5_URL);
                        data.append("?");

                        try {
                            String infoDataValue = URLEncoder.encode(createPayInfoData(u2PayParams), "UTF-8");
                            data.append("infoData=").append(infoDataValue);

                            String payDicValue = URLEncoder.encode(Encrypt.base64UrlEncode(result), "UTF-8");

                            data.append("&");
                            data.append("payDic=").append(payDicValue);

                        } catch (UnsupportedEncodingException e) {
                            // Every Java platform must support UTF-8, so this wrapper is not
                            // expected to run.
                            throw new RuntimeException(e);
                        }

                        U2PayActivity.launch(activity, data.toString(), true);
                    } else {
                        U2BridgeDelegate.bridge.pay(false, "网络异常,获取支付方式失败");
                        new U2Toast().showShort("网络异常!");
                    }
                }

                @Override
                public void onFail(Exception e) {
                    U2BridgeDelegate.bridge.pay(false, "网络异常,获取支付方式失败 - " + e.getLocalizedMessage());
                    new U2Toast().showShort("网络异常!" + e.getLocalizedMessage());
                }
            });
        } else {
            // Money travels as the parsed double, not the original string, and the callback URL is
            // left empty.
            Intent pay_int = new Intent(context, ChargeActivity.class);
            pay_int.putExtra("discount", discount);
            pay_int.putExtra("roleid", u2PayParams.roleid);
            pay_int.putExtra("money", d);
            pay_int.putExtra("serverid", u2PayParams.serverid);
            pay_int.putExtra("productname", u2PayParams.productname);
            pay_int.putExtra("productdesc", u2PayParams.productdesc);
            pay_int.putExtra("fcallbackurl", "");
            pay_int.putExtra("attach", u2PayParams.attach);
            pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(pay_int);
        }

    }

    private void getPayWay(String money, U2HttpCallback<String> cb) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("appid", U2SDKService.appId);
        // Reads userinfo.username directly, so it depends on userinfo being set once showPay's
        // login check has passed.
        map.put("username", U2SDKService.userinfo.username);
        map.put("gameid", U2SDKService.gameId);
        map.put("cpsId", U2SDKService.agentId);
        map.put("money", money);
        NetUtil.getInstance().requestEncrypt(U2Constants.URL_GET_PAYWAY, map, cb);
    }

    /**
     * Gathers user, real-name, game and order fields into one JSON object and returns it
     * Base64-URL encoded. User fields are left out when userinfo is null, and after a
     * JSONException the partial object is still encoded. Each call gets a fresh order id from
     * Util.getOutTradeNo.
     */
    private String createPayInfoData(U2PayParams u2PayParams) {
        JSONObject jo = new JSONObject();
        U2UserInfo userInfo = U2SDKService.userinfo;
        try {
            if (null != userInfo) {
                jo.put("mobile", userInfo.phone);
                jo.put("imeil", userInfo.imeil);
                jo.put("userName", userInfo.username);
                jo.put("uid", userInfo.trumpetId);
                jo.put("smallName", userInfo.trumpetusername);
            }
            jo.put("age_status", U2SDKService.RealNameState);
            jo.put("isOpenRz", U2SDKService.RealNameType);
            jo.put("isMustRz", U2SDKService.RealNameForce);
            jo.put("appId", U2SDKService.appId);
            jo.put("gameId", U2SDKService.gameId);
            jo.put("cpsId", U2SDKService.agentId);
            jo.put("phoneType", "2");
            // The device API level is sent as text, for example "30".
            jo.put("andSysVersion", "" + Build.VERSION.SDK_INT);
            jo.put("andSdkVersion", "1.0.1-241012");
            jo.put("attach", u2PayParams.attach);
            jo.put("money", u2PayParams.money);
            jo.put("productDesc", u2PayParams.productdesc);
            jo.put("productName", u2PayParams.productname);
            jo.put("roleId", u2PayParams.roleid);
            jo.put("serverId", u2PayParams.serverid);
            // The cloud flag is sent as 1 or 0, not as a boolean.
            jo.put("cloud", U2SDKService.isVeGameEngine ? 1 : 0);
            jo.put("orderId", Util.getOutTradeNo());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Encrypt.base64UrlEncode(jo.toString());
    }

    //设置角色信息
    public void setRoleDate(Context context
            , String roleId
            , String roleName
            , String roleLevel
            , String serverId
            , String serverName
            , String power
            , JSONObject ext
    ) {
        // Without a login nothing is sent; only a toast is shown.
        if (U2SDKService.isLogin) {
            // The player who reports the role; a logout before the reply clears userinfo.
            U2UserInfo user = U2SDKService.userinfo;
            new U2Task<JSONObject>(new U2TaskCore<JSONObject>() {
                @Override
                public JSONObject doInBackground() {
                    return U2HttpApi.getInstance(context).setRoleDate(roleId, roleName, roleLevel, serverId, serverName, power, ext);
                }

                @Override
                public void onPostExecute(JSONObject json) {
                    // With a null reply, U2SDKService.roleData keeps its previous value.
                    if (null == json) {
                        Logger.msg("角色上报接口炸了!!!");
                        return;
                    }
                    Logger.msg("设置角色信息返回onPostExecute:::" + json);
                    try {
                        // roleData is replaced even when code is not 1; only a JSONException, such
                        // as a missing code key, skips the update.
                        if (1 == json.getInt("code")) {
                            Logger.msg("角色信息设置成功!");
                        }
                        // Built from the arguments of this call, not from the server reply.
                        RoleData roleData = new RoleData();
                        roleData.roleid = roleId;
                        roleData.roleLevel = roleLevel;
                        roleData.roleName = roleName;
                        roleData.servername = serverName;
                        roleData.serverid = serverId;
                        roleData.gid = U2SDKService.gameId;
                        roleData.trname = user.trumpetusername;
                        roleData.username = user.username;
                        U2SDKService.roleData = roleData;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }).execute();
        } else {
            new U2Toast().showLong("请先登录!");
        }
    }

    //消息通道初始化
    public static void InitMessageChannel(Application context) {
        U2CloudTool.init(context);
    }

    // 显示浮标
    public void showFloatView() {
        // Both flags must be true. The float view appears two seconds later on the handler's
        // thread, while contact info is fetched on a pool thread.
        if (U2SDKService.isLogin && U2SDKService.isOpenFloat) {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                Logger.msg("浮点启动");
                FloatViewImpl.getInstance(activity);
                FloatViewImpl.ShowFloat();
            }, 2000);
            ThreadPoolManager.getInstance().addTask(() -> {
                U2HttpApi.getInstance(activity).getTeliphoneAndQQ();
            });
        }
    }

    //回收资源
    public void recycle() {
        // Takes the username from the live session when logged in, otherwise from the last stored
        // login, and saves it with the current time under logout_time. An empty name skips only
        // that save, while a null name ends recycle before the server logout.
        Logger.msg("回收资源");
        //判断有没有登录记录，有则记录退出
        String username = "";
        String timeStr = "";
        //设置日期格式
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        timeStr = formatter.format(curDate);
        if (U2SDKService.isLogin) {
            if (U2SDKService.userinfo.username != null){
                username = U2SDKService.userinfo.username;
            }
        } else {
            if (UserLoginInfoDao.getInstance(activity).getUserInfoLast() != null) {
                username = UserLoginInfoDao.getInstance(activity).getUserInfoLast().username;
            }
        }
        if (username == null){
            return;
        }
        if (!username.isEmpty()){
            JSONObject jsonStr = new JSONObject();
            try {
                jsonStr.put("username",username);
                jsonStr.put("time",timeStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SaveUserInfoManager.getInstance(activity).save("logout_time",jsonStr.toString());
        }

        // Without userinfo there is no session to report, so login state and the service are left
        // as they are.
        if (U2SDKService.userinfo == null) {
            return;
        }
        new U2Task<>(new U2TaskCore<Object>() {
            @Override
            public Object doInBackground() {
                // userinfo is read when the task runs, not when recycle was called.
                JSONObject json = U2SDKService.userinfo.outInfoToJson();
                U2HttpApi.getInstance(activity).loginOut(json.toString());
                return null;
            }

            @Override
            public void onPostExecute(Object json) {
                // Login state is cleared only once the logout request has returned; then the float
                // view is hidden and the service stopped.
                U2SDKService.isLogin = false;
                U2SDKService.userinfo = null;
                FloatViewImpl.hidFloat();
                Intent intent = new Intent(activity, U2SDKService.class);
                activity.stopService(intent);
            }
        }).execute();
    }

    // 退出账号弹窗
    public void showdialog() {
        // Shows the sign-out dialog and starts recycle right away, without waiting for any choice
        // in the dialog.
        SignOutDialog dialog = new SignOutDialog(activity);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        recycle();
    }

    // 已登录时延迟重新启动服务
    public void reStartServer() {
        // Only a session that is logged in at call time gets the service restarted, two seconds
        // later, with a login_success extra.
        if (U2SDKService.isLogin) {
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                Intent app_intent = new Intent(activity, U2SDKService.class);
                app_intent.putExtra("login_success", "login_success");
                activity.startService(app_intent);
            }, 2000);
        }
    }

    // 权限检测
    public void permissionCheck() {
        U2Permission.requestPermission(activity);
    }

    // 手机信息检测
    public void deviceCheck() {
        QyDevice2.initDevice(activity);
    }

    // 模拟器检测
    public void emulatorCheck() {
        // Both this check and the one in initApi write U2SDKService.isEmulator, so whichever
        // reports last decides the value.
        ThreadPoolManager.getInstance().addTask(() -> {
            EmulatorCheckUtil.getSingleInstance().readSysProperty(activity, (isEmulator, resultMap) -> {
                U2SDKService.isEmulator = isEmulator;
            });
        });
    }

    // 环境检测
    public static void domainCheck(Application app) {
        // Static and takes an Application, so it needs neither the singleton nor an Activity.
        U2HostTool.init(app);
    }

    // 初始化渠道
    public void initChannel() {
        // The instance is shared, so the channel is read at most once while it lives.
        if (isInitChannelFlag) return;
        isInitChannelFlag = true;
        U2ChannelTool.read(activity);
    }
}
