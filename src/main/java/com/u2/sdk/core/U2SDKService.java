/*
 * Runs a started Android service that begins background loops when the game reports a login or a
 * payment, and keeps the SDK's session state in public static fields. A start with the extra
 * "payResult" polls GetPayWay a bounded number of times. A start with "login_success" fetches ttb
 * and starts one online-time loop that calls sendtime. Results come back through U2Task's
 * onPostExecute; a -2 sendtime code is also posted to a main-thread Handler that shows a blocking
 * StopDialog. The loops and dialogs read static context, appId, gameId and userinfo, so these need
 * values before a login start.
 */
package com.u2.sdk.core;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.EditText;

import com.u2.sdk.domain.DeviceMsg;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.RoleData;
import com.u2.sdk.domain.U2UserInfo;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.ui.StopDialog;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.NumUtil;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.view.IdentifyDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

/**
 * 登录后的轮询服务
 */
public class U2SDKService extends Service {
    public static String appId = "0";//应用ID
    public static String agentId = "cps001";//渠道ID
    public static String channel = "";//附属ID
    public static String cfrom = "raw";//开发环境或发布环境标识
    public static boolean isLogin = false;//是否登录
    public static boolean isGmtBoxInit = false; //悬浮窗是否已经初始化
    public static boolean isOpenFloat = true;//是否开启悬浮窗
    public static int isgift = 1;//是否有礼包
    public static boolean sms_flag = true;//短信查询红色标识、
    public static String HUM_ID;//服务器编号
    public static String lastOrderId;//记录最后一次充值的订单id
    public static boolean appIsLandscape = true;//当前应用横竖屏
    public static boolean isQuickLogin = true;//上次是否是一键秒登  true:秒登   false:普通登陆
    public static boolean isCloseQuick = false;//是否关闭秒登
    public static U2UserInfo userinfo;//用户信息类
    public static RoleData roleData;//角色信息类
    public static String serverId;//服务器编号
    public static int RealNameForce;//强制实名开关
    public static int RealNameState;//游客状态
    public static int RealNameType;//实名认证类型
    public static boolean isVeGameEngine = false;//是否是VeGame引擎
    public static boolean isEmulator = false;//是否是模拟器
    public static String goneAUTH = "0";
    public static int registerLimit = 5;//注册限制
    public static long ctime = 0;//验证码时间剩余
    /**
     * timeStart and timeNow hold System.currentTimeMillis values as doubles for the online-time
     * loop: timeStart marks the last report and timeNow the latest sample.
     */
    public static double timeStart = 0;
    public static double timeNow = 0;
    public static double timeEnd = 0;
    public static double djq = 0;
    /**
     * Static context used by sendtime and by the Handler's dialogs; nothing in this class assigns
     * it.
     */
    public static Context context;
    public static double startCoin;//游戏启动赠送token数;
    public static int floatType;//悬浮窗种类
    public static int capp;

    public static String gameId = "0";//游戏ID
    public static DeviceMsg dm; //设备信息类
    public static Boolean IS_CHINA_MAINLAND = true; //客户端所在区域是否中国大陆

    public static String service_tel, service_qq, service_wx, service_wx1;

    public static int flb;//悬浮窗是否多选
    /**
     * True while the payment poll loop should keep running; cleared on the sixth request or when
     * GetPayWay returns code 1.
     */
    public static boolean PaySure;
    /**
     * Set to 1 when GetPayWay reports code 1; this class never resets it.
     */
    public static int PayResult;
    /**
     * Set once sendtime returns -2, so later login starts on this service instance do not start
     * another online-time loop.
     */
    private boolean isStop;
    /**
     * Keeps the online-time loop running; cleared by onDestroy, startService and a -2 result.
     */
    public static boolean isReadSend;
    /**
     * Last value returned by getTTB for the logged-in username.
     */
    public static double ttb;
    public static String notice;
    /**
     * Raised from 0 to 1 when a login start begins the online-time loop and reset by onDestroy, so
     * at most one loop starts per service lifetime.
     */
    public static int isRunNumber = 0;
    public static int ttbrate;

    /**
     * Number of GetPayWay requests sent in the current payment poll; set back to 0 when each poll
     * begins.
     */
    public static int selectNumber = 0;

    //判断服务是否运行
    public static boolean isServiceRunning(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null || services.isEmpty()) {
            return false;
        }
        for (int i = 0; i < services.size(); i++) {
            String serviceName = U2SDKService.class.getName();
            if (serviceName.equals(services.get(i).service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    //启动服务
    public static void startService(Context ctx) {
        // Starts the service only when it is not already listed as running, so a repeated call
        // sends no further onStartCommand. This intent carries no login_success extra, so the
        // start runs neither loop.
        boolean serviceRunning = U2SDKService.isServiceRunning(ctx);
        if (!serviceRunning) {
            Intent intent_service = new Intent(ctx, U2SDKService.class);
            intent_service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startService(intent_service);
            isReadSend = false;
        } else {
            Logger.msg("startService:::U2服务在运行");
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        Logger.msg("U2服务：：：：：onDestroy");
        // Undoes the increment in onStartCommand, if a login start made one: the count is only
        // ever 0 or 1, so a service started for a payment check alone leaves it at zero.
        isRunNumber = 0;
        isReadSend = false;
        super.onDestroy();
    }

    //指令启动后执行
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.msg("U2服务：：：：：onStartCommand");
        // The extra picks the work: "payResult" or "login_success". Any other value, or none, only
        // keeps the service alive. A null intent, which START_STICKY can deliver after the system
        // restarts the service, throws inside the try and leaves succ empty.
        String succ = "";
        try {
            succ = intent.getStringExtra("login_success");
        } catch (Exception e) {
            succ = "";
            e.printStackTrace();
        }

        String finalSucc = succ;
        if ("payResult".equals(finalSucc)) {
            // 轮询支付结果，最多查询6次
            ThreadPoolManager.getInstance().addTask(() -> {
                PaySure = true;
                long time = 7000;
                selectNumber = 0;
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                while (PaySure) {
                    selectNumber++;
                    // The counter is checked before the request is sent, so the sixth request
                    // still goes out and the loop exits after the following sleep.
                    if (6 == selectNumber) PaySure = false;
                    Logger.msg("aaapay : 123");
                    new U2Task<>(new U2TaskCore<ResultCode>() {
                        @Override
                        public ResultCode doInBackground() {
                            try {
                                return U2HttpApi.getInstance(U2SDKService.this).GetPayWay();
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }

                        @Override
                        public void onPostExecute(ResultCode rc) {
                            if (rc != null) {
                                if (1 == rc.code) {
                                    PayResult = 1;
                                    PaySure = false;
                                }
                            }
                        }
                    }).execute();
                    try {
                        Thread.sleep(time);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if ("login_success".equals(finalSucc)) {
            Logger.msg("succ  ==  " + succ);
            // Fetches ttb in the background with appId under key z and the username under b. If
            // userinfo is null, the NullPointerException is caught here and ttb keeps its old
            // value.
            ThreadPoolManager.getInstance().addTask(() -> {
                JSONObject data;
                try {
                    data = new JSONObject();
                    data.put("z", appId);
                    data.put("b", userinfo.username);
                    ttb = U2HttpApi.getInstance(U2SDKService.this).getTTB(data.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });
            // Starts the online-time loop only when none has started in this service lifetime and
            // no -2 stop has been seen on this instance.
            if (0 == isRunNumber && !isStop) {
                isRunNumber++;
                // 每隔两分钟上报一次在线时长
                ThreadPoolManager.getInstance().addTask(new Runnable() {
                    @Override
                    public void run() {
                        // Each pass samples the time, sleeps 10 s, then compares with a strict
                        // greater-than against 120000 ms. The first report goes out about 140 s
                        // after start (sample taken at 130 s), and later ones about every 130 s.
                        long time = 10000;
                        isReadSend = true;
                        timeNow = System.currentTimeMillis();
                        timeStart = timeNow;
                        while (isReadSend) {
                            timeNow = System.currentTimeMillis();
                            try {
                                Thread.sleep(time);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            if (2 * 60 * 1000 < timeNow - timeStart) {
                                timeStart = timeNow;
                                new U2Task<>(new U2TaskCore<ResultCode>() {
                                    @Override
                                    public ResultCode doInBackground() {
                                        // Uses the static context rather than the service
                                        // instance.
                                        return U2HttpApi.getInstance(context).sendtime();
                                    }

                                    @Override
                                    public void onPostExecute(ResultCode result) {
                                        // Code -2 posts message 2 to show StopDialog; the loop
                                        // then ends at its next check and cannot restart on this
                                        // instance.
                                        if (-2 == result.code) {
                                            Message message = new Message();
                                            message.what = 2;
                                            handler.sendMessage(message);
                                            isReadSend = false;
                                            isStop = true;
                                        }
                                    }
                                }).execute();
                            }
                        }
                    }
                });
            }
        }
        return Service.START_STICKY;
    }

    /**
     * Bound to the main Looper, so the dialogs are built on the UI thread whichever thread posts
     * the message; both dialogs use the static context.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 2:
                    StopDialog stopDialog = new StopDialog(context);
                    // The stop dialog cannot be closed by an outside touch or by Back, and
                    // clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear in its window.
                    stopDialog.setCanceledOnTouchOutside(false);
                    stopDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    stopDialog.setCancelable(false);
                    stopDialog.show();
                    break;
                case 1:
                    IdentifyDialog identifyDialog = new IdentifyDialog(context);
                    identifyDialog.setCanceledOnTouchOutside(false);
                    // Same setup as the stop dialog, so the identity form stays up until doCancel
                    // or a submission, and the keyboard can open for its fields.
                    identifyDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    identifyDialog.setView(new EditText(context));
                    identifyDialog.setCancelable(false);
                    identifyDialog.show();

                    identifyDialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
                        @Override
                        public void doCancel() {
                            identifyDialog.dismiss();
                        }

                        @Override
                        public void doBind(String username, String id) {
                            // An empty name or id stops the submission with a toast. Otherwise the
                            // request sends the username as i, the entered name as r, the id as id
                            // and gameId as g.
                            if ("".equals(username)) {
                                U2Toast u2Toast = new U2Toast();
                                u2Toast.showLong("请填写真实姓名");
                                return;
                            }
                            if ("".equals(id)) {
                                U2Toast u2Toast = new U2Toast();
                                u2Toast.showLong("请填写身份证号");
                                return;
                            }
                            new U2Task<>(new U2TaskCore<ResultCode>() {
                                @Override
                                public ResultCode doInBackground() {
                                    JSONObject jo = new JSONObject();
                                    try {
                                        jo.put("i", userinfo.username);
                                        jo.put("r", username);
                                        jo.put("id", id);
                                        jo.put("g", gameId);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return U2HttpApi.getInstance(context).identify(jo.toString());
                                }

                                @Override
                                public void onPostExecute(ResultCode rc) {
                                    // On code 1 the server's nrz string becomes RealNameType
                                    // through NumUtil.stringToInt; other codes leave it unchanged.
                                    if (1 == rc.code) {
                                        RealNameType = NumUtil.stringToInt(rc.nrz);
                                    }
                                }
                            }).execute();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };
}
