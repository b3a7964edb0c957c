/*
 * Runs the SDK sign-in screen. Login panels sit in a FrameLayout and are switched by a RadioGroup;
 * in cloud mode only the account panel is shown and the tabs are hidden. Each panel's submit
 * callback reaches initData or initDataToken. These fill the shared userInfo field, show a
 * non-cancelable LoadDialog and run UserLoginAsyTask in the background. On success the task saves
 * the account and publishes session and real-name state to U2SDKService statics. It may show an
 * identity dialog, and then getNoticeBoard finishes the activity and opens TrumpetActivity.
 */
package com.u2.sdk.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.db.UserLoginInfoDao;
import com.u2.sdk.domain.DeviceMsg;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.U2UserInfo;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.DialogUtil;
import com.u2.sdk.util.Encrypt;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.NumUtil;
import com.u2.sdk.util.SaveUserInfoManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.view.IdentifyDialog;
import com.u2.sdk.view.LoadDialog;
import com.u2.sdk.view.LoginAuthorized;
import com.u2.sdk.view.LoginOrdinary;
import com.u2.sdk.view.LoginPhone;
import com.u2.sdk.view.LoginQuickRegister;

import java.security.SecureRandom;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class LoginActivity extends BaseActivity {
    private LoadDialog loadDialog;
    private U2UserInfo userInfo;
    private LinearLayout containerView;
    /**
     * Set to true when a login request starts and back to false when its result arrives; being
     * public and static, it can be read from outside the activity.
     */
    public static boolean isloading=false;

    private RadioGroup radioGroup;
    private RadioButton rad1, rad2,rad3,rad4;
    private LoginAuthorized loginAuthorized;
    private LoginOrdinary loginOrdinary;
    private LoginPhone loginPhone;
    private LoginQuickRegister loginQuickRegister;
    private FrameLayout frame;

    public LoginActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The orientation is requested before initDeviceAndView calls setContentView, so the
        // layout is inflated for that orientation.
        if (U2SDKService.appIsLandscape){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{
            //横竖屏判断
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        initDeviceAndView();
    }

    /**
     * 初始化界面控件
     */

    private void initView() {
        containerView = findViewById(MResource.getIdByName(this, "id", "container_view"));
        // Runs after layout so the parent has attached its RelativeLayout params. Worked numbers:
        // a 1920-pixel-wide landscape display gives 1920/2+200 = 1160. A 1080-pixel portrait
        // display gives 1080-140 = 940.
        containerView.post(() -> {
            RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) containerView.getLayoutParams();
            Display display = this.getWindowManager().getDefaultDisplay();
            int width =display.getWidth();
            if (U2SDKService.appIsLandscape){
                //如果是横屏则宽=宽/2+200
                layoutParams.width=width/2+200;
            }else {
                //当为竖屏的时候则宽=宽-140
                layoutParams.width=width-140;
            }
            containerView.setLayoutParams(layoutParams);
        });
        //单选按钮组
        radioGroup = findViewById(MResource.getIdByName(this, "id", "RadG"));
        rad1 = findViewById(MResource.getIdByName(this, "id", "rad1"));
        rad2 = findViewById(MResource.getIdByName(this, "id", "rad2"));
        rad3 = findViewById(MResource.getIdByName(this, "id", "rad3"));
        rad4 = findViewById(MResource.getIdByName(this, "id", "rad4"));
        frame = findViewById(MResource.getIdByName(this, "id", "frame"));
        // The account panel is built in both modes because cloudLogin and normalLogin call
        // setUsername on it.
        loginOrdinary=new LoginOrdinary(LoginActivity.this,(username,pwd)->initData(username,pwd));
        // isChina is taken from U2CloudTool in cloud mode and from U2SDKService otherwise; outside
        // cloud mode it decides whether the phone tab appears.
        boolean isCloudState=U2SDKService.isVeGameEngine;
        boolean isChina;
        if (isCloudState) {
            isChina=U2CloudTool.isChina;

        }else{
            isChina=U2SDKService.IS_CHINA_MAINLAND;
        }
        if (!isCloudState) {
            loginAuthorized=new LoginAuthorized(this);
            rad1.setVisibility(View.VISIBLE);
            // The quick-register panel must exist before getusername runs, because its result is
            // written into this panel.
            loginQuickRegister=new LoginQuickRegister(LoginActivity.this,(username,pwd)->initData(username,pwd));
            getusername(); //游戏内一键注册
            rad4.setVisibility(View.VISIBLE);

            //如果国内才 打开手机登陆
            if (isChina) {
                // The phone panel submits through initDataToken, so the request carries a token
                // and no password.
                loginPhone=new LoginPhone(LoginActivity.this,(username,pwd)->initDataToken(username,pwd));
                rad3.setVisibility(View.VISIBLE);
            }else{
                rad3.setVisibility(View.GONE);
            }
            // Each branch clears the frame before adding one panel, so the frame holds a single
            // panel view. The checked tab gets text size 16 and the rest get 14.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == MResource.getIdByName(this, "id", "rad1")) {
                    frame.removeAllViews();
                    frame.addView(loginAuthorized.getView());
                    rad1.setTextSize(16);
                    rad2.setTextSize(14);
                    rad3.setTextSize(14);
                    rad4.setTextSize(14);
                }
                if (checkedId == MResource.getIdByName(this, "id", "rad2")) {
                    frame.removeAllViews();
                    frame.addView(loginOrdinary.getView());
                    rad1.setTextSize(14);
                    rad2.setTextSize(16);
                    rad3.setTextSize(14);
                    rad4.setTextSize(14);
                }
                if (checkedId == MResource.getIdByName(this, "id", "rad3")) {
                    frame.removeAllViews();
                    frame.addView(loginPhone.getView());
                    rad1.setTextSize(14);
                    rad2.setTextSize(14);
                    rad3.setTextSize(16);
                    rad4.setTextSize(14);
                }
                if (checkedId == MResource.getIdByName(this, "id", "rad4")) {
                    frame.removeAllViews();
                    frame.addView(loginQuickRegister.getView());
                    rad1.setTextSize(14);
                    rad2.setTextSize(14);
                    rad3.setTextSize(14);
                    rad4.setTextSize(16);
                }
            });
            // If rad1 was not already checked, the check call below fires the listener, which
            // clears the frame and adds this panel again.
            frame.addView(loginAuthorized.getView());
            radioGroup.check(rad1.getId());
        }else{
            // In cloud mode no listener is set, so later radioGroup.check calls only change the
            // checked state and leave the account panel in place.
            rad1.setVisibility(View.GONE);
            rad2.setVisibility(View.GONE);
            rad3.setVisibility(View.GONE);
            rad4.setVisibility(View.GONE);
            frame.addView(loginOrdinary.getView());
        }
        // Runs last because it uses radioGroup and loginOrdinary, which are set up above.
        cloudLogin();
    }
    /**
     *
     * 云游戏免登陆登陆
     */
    private void cloudLogin(){
        // With a non-empty cloud username, the login starts at once and cloudAuthToken is passed
        // as the password. With an empty one, it falls back to the saved-account path.
        if (U2SDKService.isVeGameEngine) {
            if(!TextUtils.isEmpty(U2CloudTool.cloudUsername)){
                boolean isShowQuikLogin = getIntent().getBooleanExtra("isShowQuikLogin", false);
                // Unlike normalLogin, this path logs in whether or not isCloseQuick was set; the
                // flag is only cleared.
                if (isShowQuikLogin && U2SDKService.isCloseQuick){
                    U2SDKService.isCloseQuick=false;
                }
                initData(U2CloudTool.cloudUsername,U2CloudTool.cloudAuthToken);
                radioGroup.check(MResource.getIdByName(this, "id", "rad2"));
                loginOrdinary.setUsername(U2CloudTool.cloudUsername,U2CloudTool.cloudAuthToken);
                return;
            }
            normalLogin();

        }else{
            normalLogin();
        }

    }
    private void normalLogin(){
        // Reads the last saved account off the main thread. A database error is logged and treated
        // like having no saved account, which leaves the panels empty.
        new U2Task<U2UserInfo>(new U2TaskCore<U2UserInfo>() {

            @Override
            public U2UserInfo doInBackground() {
                U2UserInfo userinfo = null;
                try {
                    userinfo = UserLoginInfoDao.getInstance(LoginActivity.this).getUserInfoLast();
                } catch (Exception e) {
                    Logger.msg("获取Sqilite错误:"+e.getMessage());
                    e.printStackTrace();

                }
                return userinfo;
            }

            @Override
            public void onPostExecute(U2UserInfo userinfo) {
                if (userinfo != null) {
                    if (!TextUtils.isEmpty(userinfo.username) && !TextUtils.isEmpty(userinfo.password)) {
                        // Auto-login happens only when the intent asks for it and isCloseQuick is
                        // false. If isCloseQuick is true, it is reset and this one auto-login is
                        // skipped, so the next opening with the flag logs in.
                        boolean isShowQuikLogin = getIntent().getBooleanExtra("isShowQuikLogin", false);
                        if (isShowQuikLogin){
                            if (U2SDKService.isCloseQuick){
                                U2SDKService.isCloseQuick=false;
                            }else{
                                initData(userinfo.username,userinfo.password);
                            }
                        }
                        // Whether or not it logged in, the account tab is selected and prefilled
                        // with the saved name and password.
                        radioGroup.check(MResource.getIdByName(LoginActivity.this, "id", "rad2"));
                        loginOrdinary.setUsername(userinfo.username,userinfo.password);
                    }
                }

            }
        }).execute();
    }

    /**
     * 初始化设备信息并加载登录界面
     */
    private void initDeviceAndView() {
            Logger.msg("权限检查");
            //初始化设备信息
            U2SDKService.dm = new DeviceMsg();
            // The content view must be in place before initView looks up its widgets by id.
            setContentView(MResource.getIdByName(this, "layout", "u2_activity_login"));
            initView();
    }

    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result that matches 9629 for both codes is handled. Its "u" and "p" extras are
        // decrypted with Encrypt.decrypt and used as the account and password.
        if ((9629 == requestCode && 9629 == resultCode)) {
            String u = Encrypt.decrypt(data.getStringExtra("u"));
            String p = Encrypt.decrypt(data.getStringExtra("p"));
            initData(u, p);
        }
    }
    //账号密码登陆
    private void initData(String u,String p){
        // Each call replaces userInfo, which UserLoginAsyTask reads later. The stored "imei" value
        // is used unless it is empty, in which case the device value is used.
        isloading=true;
        userInfo = new U2UserInfo();
        userInfo.imeil = "".equals(SaveUserInfoManager.getInstance(this).get("imei")) ? U2SDKService.dm.imeil : SaveUserInfoManager.getInstance(this).get("imei");
        userInfo.deviceinfo = U2SDKService.dm.deviceinfo;
        userInfo.agent = U2SDKService.agentId;
        userInfo.username = u;
        userInfo.password = p;
        UserLoginAsyTask userLoginAsyTask = new UserLoginAsyTask();
        loadDialog = new LoadDialog(LoginActivity.this);
        // The dialog cannot be dismissed by the user; only UserLoginAsyTask.onPostExecute closes
        // it.
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();
        new U2Task<ResultCode>(userLoginAsyTask).execute();
    }
    //手机登陆

    private void initDataToken(String u,String token){

        isloading=true;
        userInfo = new U2UserInfo();
        userInfo.imeil = "".equals(SaveUserInfoManager.getInstance(this).get("imei")) ? U2SDKService.dm.imeil : SaveUserInfoManager.getInstance(this).get("imei");
        userInfo.deviceinfo = U2SDKService.dm.deviceinfo;
        userInfo.agent = U2SDKService.agentId;
        userInfo.username = u;
        // The password stays null here, so UserLoginAsyTask takes its token branch and calls
        // mobileRegister.
        userInfo.token = token;
        UserLoginAsyTask userLoginAsyTask = new UserLoginAsyTask();
        loadDialog = new LoadDialog(LoginActivity.this);
        loadDialog.setCancelable(false);
        loadDialog.setCanceledOnTouchOutside(false);
        loadDialog.show();
        new U2Task<ResultCode>(userLoginAsyTask).execute();
    }

    /**
     * 公告板接口
     *
     */
    private void getNoticeBoard() {
        // Sends game id, agent, username and server id, then reads the reply. Any route ends with
        // finish() followed by TrumpetActivity.startSelf.
        new U2Task<>(new U2TaskCore<ResultCode>() {
            @Override
            public ResultCode doInBackground() {
                JSONObject json = new JSONObject();
                try {
                    json.put("c", U2SDKService.gameId);
                    json.put("b", U2SDKService.agentId);
                    json.put("z", U2SDKService.userinfo.username);
                    json.put("sid",U2SDKService.serverId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return U2HttpApi.getInstance(LoginActivity.this).getNoticeBoard(json.toString());
            }

            @Override
            public void onPostExecute(ResultCode resultCode) {
                // Only a code of 1 with parseable data can lead to the notice fragment. Any other
                // code falls through to the finish call at the end.
                if (1 == resultCode.code) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(resultCode.data);
                        // Content equal to the text "null" means there is nothing to show.
                        if ("null".equals(jsonObject.optString("content"))) {
                            finish();
                            TrumpetActivity.startSelf(LoginActivity.this);
                        } else {
                            String contentString = jsonObject.optString("content");
                            // Status 1 shows the notice. When the player clicks, its id is sent as
                            // "tt" to getNoticeBoardMsgChange, and the screen closes whatever that
                            // call returns.
                            if (1 == jsonObject.optInt("status")) {
                                NoticeBoardFragment noticeBoardFragment = new NoticeBoardFragment();
                                Bundle bundle = new Bundle();
                                bundle.putString("content", contentString);
                                noticeBoardFragment.setArguments(bundle);
                                noticeBoardFragment.show(getSupportFragmentManager(), NoticeBoardFragment.class.getName());
                                noticeBoardFragment.setClicklistener(() -> {
                                    noticeBoardFragment.dismiss();
                                    new U2Task<>(new U2TaskCore<ResultCode>() {
                                        @Override
                                        public ResultCode doInBackground() {
                                            JSONObject json = new JSONObject();
                                            try {
                                                json.put("c", U2SDKService.gameId);
                                                json.put("b", U2SDKService.agentId);
                                                json.put("z", U2SDKService.userinfo.username);
                                                json.put("tt", jsonObject.optString("id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return U2HttpApi.getInstance(LoginActivity.this).getNoticeBoardMsgChange(json.toString());
                                        }

                                        @Override
                                        public void onPostExecute(ResultCode result) {
                                            finish();
                                            TrumpetActivity.startSelf(LoginActivity.this);
                                        }
                                    }).execute();
                                });
                            } else {
                                finish();
                                TrumpetActivity.startSelf(LoginActivity.this);
                            }
                        }
                        // Returns so a branch that already closed the screen, or is waiting for a
                        // click on the notice, does not reach the finish call below.
                        return;
                    } catch (Exception e) {
                        // data that is no JSON object goes on as if there were no notice
                    }
                }
                finish();
                TrumpetActivity.startSelf(LoginActivity.this);
            }
        }).execute();
    }
    //获取一键注册的用户名
    public void getusername(){
        // Asks the server for a one-key-register username. Any dialog held by DialogUtil is
        // dismissed and errors from that are ignored.
        new U2Task<>(new U2TaskCore<ResultCode>() {

            @Override
            public ResultCode doInBackground() {
                return U2HttpApi.getInstance(LoginActivity.this).UserOneKeyRegister();
            }

            @Override
            public void onPostExecute(ResultCode code) {
                try {
                    DialogUtil.dismissDialog();
                }catch (Exception e){
                    e.printStackTrace();
                }
                if (code!=null){
                    if (1==code.code) {
                        // nextInt(999900000) gives 0 to 999899999, and adding 100000 gives a
                        // numeric password from 100000 to 999999999 (6 to 9 digits). For example,
                        // a draw of 0 yields "100000".
                        loginQuickRegister.setUsername(code.username,""+(new SecureRandom().nextInt(999900000)+100000));
                    }
                }

            }
        }).execute();
    }

    //账号密码/手机登录
    public class UserLoginAsyTask implements U2TaskCore<ResultCode> {
        @Override
        public ResultCode doInBackground() {
            ResultCode result;
            if (userInfo.password != null && !userInfo.password.isEmpty()) {
                JSONObject json = userInfo.buildJson(LoginActivity.this);
                result = U2HttpApi.getInstance(LoginActivity.this).login(json.toString());

            } else {
                JSONObject json = userInfo.buildJsontoken(LoginActivity.this);
                result= U2HttpApi.getInstance(LoginActivity.this).mobileRegister(json.toString());
            }
            return result;
        }

        @Override
        public void onPostExecute(ResultCode result) {
            // Closes the dialog opened by the most recent initData or initDataToken call.
            loadDialog.dismiss();
            isloading=false;
            // Success needs a non-null result with code 1; anything else goes to the failure
            // branch below.
            if (result != null && 1 == result.code) {
                //云游戏不保存数据
                if (!U2SDKService.isVeGameEngine){
                    if (!UserLoginInfoDao.getInstance(LoginActivity.this).findUserLoginInfoByName(result.username)) {
                        UserLoginInfoDao.getInstance(LoginActivity.this).saveUserLoginInfo(result.username, result.password, "" + result.logintime);
                    } else {
                        UserLoginInfoDao.getInstance(LoginActivity.this).deleteUserLoginByName(result.username);
                        UserLoginInfoDao.getInstance(LoginActivity.this).saveUserLoginInfo(result.username, result.password, "" + result.logintime);
                    }
                }
                // The request's userInfo becomes the shared session object, with its username
                // replaced by the one the server returned.
                U2SDKService.userinfo = userInfo;
                U2SDKService.userinfo.username = result.username;
                U2SDKService.serverId=result.severid;
                // The server's rz, nrz and frz strings are parsed into ints. lmit is stored as
                // timeEnd only when nrz is "2".
                U2SDKService.RealNameState=NumUtil.stringToInt(result.rz);
                U2SDKService.RealNameType=NumUtil.stringToInt(result.nrz);
                U2SDKService.RealNameForce=NumUtil.stringToInt(result.frz);
                if ("2".equals(result.nrz)){
                    U2SDKService.timeEnd=NumUtil.stringToDouble(result.lmit);
                }
                //国内登录且没实名
                boolean isCloudState=U2SDKService.isVeGameEngine;
                boolean isChina;
                if(isCloudState){
                    isChina=U2CloudTool.isChina;
                }else{
                    isChina=U2SDKService.IS_CHINA_MAINLAND;
                }
                // The identity dialog appears only when isChina is true, nrz is "0" and rz is "1".
                // Every other success goes straight to getNoticeBoard.
                if (isChina){
                    if ("0".equals(result.nrz)) {
                        if ("1".equals(result.rz)) {
                            IdentifyDialog identifydialog = new IdentifyDialog(LoginActivity.this);
                            identifydialog.setCanceledOnTouchOutside(false);
                            // Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard open for the
                            // dialog's text fields.
                            Objects.requireNonNull(identifydialog.getWindow()).clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            identifydialog.setView(new EditText(LoginActivity.this));
                            identifydialog.setCancelable(false);
                            identifydialog.show();
                            identifydialog.setClicklistener(new IdentifyDialog.ClickListenerInterface() {
                                @Override
                                public void doCancel() {
                                    identifydialog.dismiss();
                                    getNoticeBoard();
                                }

                                @Override
                                public void doBind(final String username, final String id) {
                                    // An empty name or id shows a toast and returns, leaving the
                                    // dialog open.
                                    if ("".equals(username)) {
                                        new U2Toast().showLong("请填写真实姓名");
                                        return;
                                    }

                                    if ("".equals(id)) {
                                        new U2Toast().showLong("请填写身份证号");
                                        return;
                                    }

                                    new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
                                        @Override
                                        public ResultCode doInBackground() {
                                            JSONObject json = new JSONObject();
                                            try {
                                                json.put("i", U2SDKService.userinfo.username);
                                                json.put("r", username);
                                                json.put("id", id);
                                                json.put("g", U2SDKService.gameId);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            return U2HttpApi.getInstance(LoginActivity.this).identify(json.toString());
                                        }

                                        @Override
                                        public void onPostExecute(ResultCode resultCode) {
                                            // On code 1 the dialog closes and nrz, frz and lmit
                                            // are stored; here timeEnd is set without the nrz
                                            // check. Any other code shows the server's data as a
                                            // toast and keeps the dialog open for another try.
                                            if (1 == resultCode.code) {
                                                identifydialog.dismiss();
                                                U2SDKService.RealNameType=NumUtil.stringToInt(resultCode.nrz);//实名
                                                U2SDKService.RealNameForce=NumUtil.stringToInt(resultCode.frz);//强制
                                                U2SDKService.timeEnd=NumUtil.stringToDouble(resultCode.lmit);
                                                getNoticeBoard();
                                            } else {
                                                new U2Toast().showLong(resultCode.data);
                                            }

                                        }
                                    }).execute();

                                }
                            });
                        } else {
                            getNoticeBoard();
                        }

                    }else{
                        getNoticeBoard();
                    }
                }else{
                    getNoticeBoard();
                }
            } else {
                // Uses the server's msg when a result exists, otherwise the fixed text. The
                // failure goes to the bridge with empty strings and is shown as a toast, and the
                // activity stays open.
                String msg="服务器内部错误，请您联系客服";
                if(result!=null){
                    msg=result.msg;
                }else{
                    msg="服务器内部错误，请您联系客服";
                }
                U2BridgeDelegate.bridge.login(false,"","","",msg);
                new U2Toast().showLong(msg);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }



    /**
     * super is not called, so the back key does not close the login screen.
     */
    @Override
    public void onBackPressed() {

    }
    /**
     * Its method takes a username and password, the same shape as the callbacks given to the login
     * panels.
     */
    public interface LoginLinener{
         void sumbitLogin(String username,String pwd);
    }
}
