/*
 * Handles user sessions for the channel. login starts the channel login, and the result returns
 * through the callback registered in SdkAdapter.init to loginSuccessed or loginFailed. A
 * successful channel login builds a UserInfo from the channel credentials and passes it to Connect
 * with the login notifier for the QuickSDK login. The switch-account path does the same with the
 * switch-account notifier. The singleton's userInfo is the session state: getUserInfo exposes it
 * and logout clears it, while setGameRoleInfo forwards role data to the channel SDK.
 */
package com.quicksdk.apiadapter.u2game;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.net.Connect;
import com.u2.sdk.core.U2SDKDelegate;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAdapter implements IUserAdapter {

    // 以下是参考CP所需变量
    private UserInfo userInfo = null;
    private String TAG = ActivityAdapter.TAG;

    // 是否已经进入游戏
    private boolean enterGame = false;

    /**
     * @desc   登录
     * @param activity
     */
    @Override
    public void login(final Activity activity) {
        Log.d(TAG, "login");
        try {
            // This only starts the channel login. The result reaches this class only through the
            // login callback registered in SdkAdapter.init.
            U2SDKDelegate.get().requestLogin(activity);
        } catch (Exception ex) {
            ExCollector.reportError(ex, ExNode.LOGIN);
            loginFailed(ex);
        }
    }

    /**
     * @desc   退出
     * @param activity
     */
    @Override
    public void logout(Activity activity) {
        Log.d(TAG, "logout");
        try {
            // Logout makes no channel SDK call here. It clears the stored user and reports success
            // directly.
            logoutSuccessed();
        } catch (Exception ex) {
            ExCollector.reportError(ex, ExNode.LOGOUT);
            // An exception from logoutSuccessed, such as one thrown by the logout notifier, is
            // recorded under LOGOUT and then sent as a failure to that same notifier.
            logoutFailed(ex);
        }
    }

    /**
     * @desc   上报角色数据
     * @param activity
     * @param roleInfo
     * @param createRole
     */
    @Override
    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
        Log.d(TAG, "setGameRoleInfo");

        // Role fields are read from roleInfo after it is given to CheckGameRoleInfo. The channel
        // call below receives role ID, name, level, server ID, server name and power, in that
        // order.
        CheckGameRoleInfo.setGameRoleInfo(roleInfo);

        // 游戏角色ID
        String uid = roleInfo.getGameRoleID();
        //游戏角色名
        String gameRoleName = roleInfo.getGameRoleName();
        // 角色等级
        String gameUserLevel = roleInfo.getGameRoleLevel();
        // 获取游戏区服
        String zoneCode = roleInfo.getServerID();
        // 获取游戏区服名称
        String zoneName = roleInfo.getServerName();

        //战力
        String power = roleInfo.getGameRolePower();
        // 附加信息：角色创建时间
        JSONObject jsonObject = new JSONObject();
        // The extras hold only the role creation time under "role_create_time". If put throws, the
        // exception is logged and the report still goes out, carrying an empty object.
        try {
            jsonObject.put("role_create_time",roleInfo.getRoleCreateTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // 上报角色数据
        U2SDKDelegate.get().updateRoleInfo(activity, uid, gameRoleName, gameUserLevel, zoneCode,zoneName,power,jsonObject);

    }

    /**
     * @desc   返回用户信息
     * @param activity
     * @return UserInfo
     */
    @Override
    public UserInfo getUserInfo(Activity activity) {
        // Null before the first successful channel login or account switch, and null again after
        // logoutSuccessed.
        return userInfo;
    }

    /**
     * 以下代码为cp参考所需
     */
    /**
     * @desc   登陆成功回调接口
     * @param activity
     * @param uid
     * @param token
     * @param userName
     */
    public void loginSuccessed(Activity activity, String uid, String userName, String token) {
        // 标识已经进入游戏
        enterGame = true;
        Log.d(TAG, "login successed");
        // A new UserInfo replaces any earlier session instead of updating it. Connect receives the
        // login notifier without the null check that the failure methods use.
        userInfo = new UserInfo();
        // 渠道侧的UID
        userInfo.setUID(uid);
        // 设置用户名
        userInfo.setUserName(userName);
        // 设置用户token
        userInfo.setToken(token);
        // 登录quicksdk
        Connect.getInstance().login(activity, userInfo, QuickSDK
                .getInstance().getLoginNotifier());
    }

    /**
     * @desc   登陆失败回调接口
     * @param ex
     */
    public void loginFailed(Throwable ex) {
        Log.e(TAG, "login failed");
        SdkAdapter.printThrowableInfo(ex);
        // Only the exception message is passed on; the stack trace goes to the log through
        // SdkAdapter.printThrowableInfo.
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onFailed(ex.getMessage(), "");
        }
    }

    /**
     * @desc   登陆失败回调接口
     * @param content
     */
    public void loginFailed(String content) {
        Log.e(TAG, "login failed content：" + content);
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            // A null reason from the channel becomes an empty string.
            QuickSDK.getInstance().getLoginNotifier().onFailed(content == null ? "" : content, "");
        }
    }

    /**
     * @desc   登陆取消回调
     */
    public void loginCanceled() {
        Log.d(TAG, "login canceled");
        if (QuickSDK.getInstance().getLoginNotifier() != null) {
            QuickSDK.getInstance().getLoginNotifier().onCancel();
        }
    }

    /**
     * @desc   切换账号成功回调接口
     * @param activity
     * @param uid
     * @param token
     * @param userName
     */
    public void switchAccountSuccessed(Activity activity, String uid, String userName, String token) {
        // 标识已经进入游戏
        enterGame = true;
        Log.d(TAG, "switchAccount successed");
        // Same as loginSuccessed, except the QuickSDK login result goes to the switch-account
        // notifier instead of the login notifier.
        userInfo = new UserInfo();
        // 设置uid
        userInfo.setUID(uid);
        // 设置用户名
        userInfo.setUserName(userName);
        // 设置用户token
        userInfo.setToken(token);
        // 登录quicksdk
        Connect.getInstance().login(activity, userInfo, QuickSDK
                .getInstance().getSwitchAccountNotifier());
    }

    /**
     * @desc   切换账号失败回调
     * @param content
     */
    public void switchAccountFailed(String content) {
        Log.e(TAG, "switchAccount failed content：" + content);
        if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
            QuickSDK.getInstance().getSwitchAccountNotifier()
                    .onFailed(content == null ? "" : content, "");
        }
    }

    /**
     * @desc   切换账号取消回调
     */
    public void switchAccountCanceled() {
        Log.d(TAG, "switchAccount canceled");
        if (QuickSDK.getInstance().getSwitchAccountNotifier() != null) {
            QuickSDK.getInstance().getSwitchAccountNotifier().onCancel();
        }
    }

    /**
     * @desc   注销成功回调接口
     */
    public void logoutSuccessed() {
        Log.d(TAG, "logout successed");
        // Cleared before notifying, so getUserInfo already returns null when the logout notifier
        // runs.
        userInfo = null;
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        }
    }

    /**
     * @desc   注销失败回调接口
     * @param ex
     */
    public void logoutFailed(Throwable ex) {
        Log.e(TAG, "logout failed");
        SdkAdapter.printThrowableInfo(ex);
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onFailed(ex.getMessage(), "");
        }
    }

    /**
     * @desc   注销失败回调接口
     * @param content
     */
    public void logoutFailed(String content) {
        Log.e(TAG, "logout failed content：" + content);
        if (QuickSDK.getInstance().getLogoutNotifier() != null) {
            QuickSDK.getInstance().getLogoutNotifier().onFailed(content == null ? "" : content, "");
        }
    }

    /**
     * @desc   返回单例对象
     * @return
     */
    public static UserAdapter getInstance() {
        // Holder-idiom singleton shared with the login and logout callbacks in SdkAdapter. This
        // lets those callbacks update the userInfo that getUserInfo returns.
        return UserAdapter.AdapterHolder.adapter;
    }

    private static class AdapterHolder {
        private static UserAdapter adapter = new UserAdapter();
    }
}
