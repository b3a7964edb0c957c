/*
 * Holds the fields of a user request and turns them into JSONObject payloads for password login,
 * token login, visitor login, visitor binding, registration, identify code and logout info. Each
 * payload mixes instance fields with static values read at call time from U2SDKService and
 * QyDevice2, so those must be set before any builder runs. Every builder catches JSONException,
 * prints it and returns whatever was put before the failure, so a caller can get a partial object.
 * buildJson and buildJsontoken also consume a stored logout record: they attach it if present,
 * then delete it.
 */
package com.u2.sdk.domain;

import android.content.Context;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.util.QyDevice2;
import com.u2.sdk.util.SaveUserInfoManager;

import org.json.JSONException;
import org.json.JSONObject;

public class U2UserInfo implements JsonParseInterface{
    public String username;
    public String password;
    public String newpassword;
    public int isrpwd;

    /**
     * Defaults to 2 and goes out under key c in the login and registration payloads;
     * buildVisitorJson sends U2SDKService.dm.device there instead.
     */
    public int device = 2;
    public String imeil;
    public String agent;
    public String deviceinfo;
    public String identifycode;

    public String trumpetId;//小号

    public String trumpetusername;//小号的账号

    public String token;

    public String phone;


    public String logintime;
    @Override
    public void parseJson(JSONObject obj) {

    }

    /**
     * Only phone, the app id and the fixed string 4 are sent; with org.json, putting a null phone
     * removes the key rather than storing null.
     */
    public JSONObject buildIdentifyJson() {
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("b",phone);
            jsonStr.put("z",U2SDKService.appId);
            jsonStr.put("c", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }


    @Override
    public JSONObject buildJson(Context context) {
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("z", username);
            jsonStr.put("b", password);
            jsonStr.put("c", device);
            jsonStr.put("d", U2SDKService.gameId);
            jsonStr.put("e",imeil);
            jsonStr.put("e1", QyDevice2.getDeviceId());
            jsonStr.put("e2",QyDevice2.getSignatureId());
            // The emulator flag goes out as the string 1 or 0, not a JSON boolean.
            jsonStr.put("e3", U2SDKService.isEmulator?"1":"0");
            jsonStr.put("e4", U2SDKService.agentId);
            jsonStr.put("e5", U2SDKService.gameId);
            jsonStr.put("f", agent);
            jsonStr.put("x", U2SDKService.appId);

            jsonStr.put("h", deviceinfo);
            jsonStr.put("i", identifycode);
            jsonStr.put("sid", U2SDKService.serverId);

            jsonStr.put("o", U2SDKService.dm.dpi);
            jsonStr.put("p", U2SDKService.dm.devicename);
            jsonStr.put("q", U2SDKService.dm.net_type);
            jsonStr.put("r", U2SDKService.dm.ProvidersName);
            jsonStr.put("s", U2SDKService.dm.deviceinfo);
            jsonStr.put("yun",U2SDKService.isVeGameEngine);

            // 附带上次登出记录（用完即删）
            String logout = SaveUserInfoManager.getInstance(context).get("logout_time");
            if(null != logout && !logout.isEmpty()) {
                // The stored value must parse as a JSON object with username and time. If get
                // throws because either is missing, control jumps to the catch, the remove below
                // is skipped, and the record stays stored for the next call.
                JSONObject r = new JSONObject(logout);
                jsonStr.put("t", r.get("username"));
                jsonStr.put("u", r.get("time"));
            }
            SaveUserInfoManager.getInstance(context).remove("logout_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Token login payload, identical to buildJson except that b holds token. It consumes the same
     * logout record, so if both builders run for one login, only the first one carries it.
     */
    public JSONObject buildJsontoken(Context context) {
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("z", username);
            jsonStr.put("b", token);
            jsonStr.put("c", device);
            jsonStr.put("d", U2SDKService.gameId);
            jsonStr.put("e",imeil);
            jsonStr.put("e1", QyDevice2.getDeviceId());
            jsonStr.put("e2",QyDevice2.getSignatureId());
            jsonStr.put("e3", U2SDKService.isEmulator?"1":"0");
            jsonStr.put("e4", U2SDKService.agentId);
            jsonStr.put("e5", U2SDKService.gameId);
            jsonStr.put("f", agent);
            jsonStr.put("x", U2SDKService.appId);

            jsonStr.put("h", deviceinfo);
            jsonStr.put("i", identifycode);
            jsonStr.put("sid", U2SDKService.serverId);

            jsonStr.put("o", U2SDKService.dm.dpi);
            jsonStr.put("p", U2SDKService.dm.devicename);
            jsonStr.put("q", U2SDKService.dm.net_type);
            jsonStr.put("r", U2SDKService.dm.ProvidersName);
            jsonStr.put("s", U2SDKService.dm.deviceinfo);
            jsonStr.put("yun",U2SDKService.isVeGameEngine);

            // 附带上次登出记录（用完即删）
            String logout = SaveUserInfoManager.getInstance(context).get("logout_time");
            if(null != logout && !logout.isEmpty()) {
                JSONObject r = new JSONObject(logout);
                jsonStr.put("t", r.get("username"));
                jsonStr.put("u", r.get("time"));
            }
            SaveUserInfoManager.getInstance(context).remove("logout_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }


    public JSONObject buildVisitorJson(Context context) {
        JSONObject jsonStr = new JSONObject();
        try {
            // A saved imei is used as it is. The fallback to U2SDKService.dm.imeil happens only
            // when the stored value equals the empty string, so a null return from get would not
            // trigger it.
            jsonStr.put("h", "".equals(SaveUserInfoManager.getInstance(context).get("imei")) ? U2SDKService.dm.imeil:SaveUserInfoManager.getInstance(context).get("imei"));
            jsonStr.put("c", U2SDKService.dm.device);
            jsonStr.put("d", U2SDKService.gameId);
            jsonStr.put("f", U2SDKService.agentId);
            jsonStr.put("x", U2SDKService.appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public JSONObject buildVisitorBindingJson(Context context) {
        JSONObject jsonStr = new JSONObject();
        try {
            // Uses the same stored-or-fallback lookup as the visitor payload, but sends it under
            // k; h here holds phone.
            jsonStr.put("k", "".equals(SaveUserInfoManager.getInstance(context).get("imei")) ? U2SDKService.dm.imeil:SaveUserInfoManager.getInstance(context).get("imei"));
            jsonStr.put("i", identifycode);
            jsonStr.put("h", phone);
            jsonStr.put("u", username);
            jsonStr.put("j", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Registration leaves out the server id, the dm fields, yun and the logout record that the
     * login builders add.
     */
    public JSONObject buildRegisterJson() {
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("z", username);
            jsonStr.put("b", password);
            jsonStr.put("c", device);
            jsonStr.put("d", U2SDKService.gameId);
            jsonStr.put("e",imeil);
            jsonStr.put("e1",QyDevice2.getDeviceId());
            jsonStr.put("e2",QyDevice2.getSignatureId());
            jsonStr.put("e3",U2SDKService.isEmulator?"1":"0");
            jsonStr.put("e4",U2SDKService.agentId);
            jsonStr.put("e5", U2SDKService.gameId);
            jsonStr.put("f", agent);
            jsonStr.put("x", U2SDKService.appId);
            jsonStr.put("h", deviceinfo);
            jsonStr.put("i", identifycode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public JSONObject deviceInfoToJson() {
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("z", U2SDKService.appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Keys here are shifted relative to the login builders; for example, b is device here but
     * password there, so the same letter means different fields across payloads.
     */
    public JSONObject outInfoToJson() {
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("z", username);
            jsonStr.put("b", device);
            jsonStr.put("c", U2SDKService.gameId);
            jsonStr.put("d", imeil);
            jsonStr.put("e", agent);
            jsonStr.put("f", U2SDKService.appId);

            jsonStr.put("o", U2SDKService.dm.dpi);
            jsonStr.put("p", U2SDKService.dm.devicename);
            jsonStr.put("q", U2SDKService.dm.net_type);
            jsonStr.put("r", U2SDKService.dm.ProvidersName);
            jsonStr.put("s", U2SDKService.dm.deviceinfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    @Override
    public String getShotName() {
        return null;
    }
}
