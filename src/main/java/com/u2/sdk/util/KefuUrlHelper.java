/*
 * Opens the customer-service chat for the current user. Under the cloud game engine it hands off
 * to U2CloudTool; otherwise it builds a chat web address and opens it with a view intent. The user
 * id is read from U2SDKService on each call.
 */
package com.u2.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.U2UserInfo;

public class KefuUrlHelper {

    private static KefuUrlHelper helper = null;

    public static KefuUrlHelper getInstance() {
        synchronized (KefuUrlHelper.class) {
            synchronized (KefuUrlHelper.class){
                if (null == helper) {
                    helper = new KefuUrlHelper();
                }
                return helper;
            }
        }
    }

    /**
     * The id prefers the logged-in username and falls back to the device id when there is no user
     * info or the name is empty. Prefixed with u2_, it goes into both userRoleName and uid.
     */
    private String getUrl() {
        String uid = "";
        U2UserInfo userinfo = U2SDKService.userinfo;
        if (userinfo != null && !TextUtils.isEmpty(userinfo.username)){
            uid = userinfo.username;
        }
        if(TextUtils.isEmpty(uid)) {
            uid = QyDevice2.getDeviceId();
        }
        String url = "https://kfapi.quickapi.net/service/im?userRoleName=u2_"+uid+"&height=100%&statusBarHeight=0&width=100%&productCode=PRODUCT_CODE_PLACEHOLDER&uid=u2_"+uid+"&username=kefu&Id=&closeSound=0&nickName=&userRoleParty=&userBalance=&nickNameNote=&vipLevel=&channelCode=&deviceId=&deviceName=&deviceOs=&authToken=&checkToken=&qkProductCode=&qkUid=&noTitle=1&hideSendButton=0&platform=wap&sign=SIGN_PLACEHOLDER";
        return url;
    }

    public void jumpWebKefu(Context mContext) {
        if (U2SDKService.isVeGameEngine) {
            U2CloudTool.jump(U2CloudTool.KEFU);
        } else {
            Uri uri = Uri.parse(getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets a context that is not an Activity, such as the application context,
            // start the viewer.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }

    }

}
