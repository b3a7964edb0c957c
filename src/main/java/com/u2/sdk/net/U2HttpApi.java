/*
 * Builds the SDK's HTTP requests and turns the replies into result objects or shared static state.
 * Most methods fill a JSONObject and send it through doPostJson, which encrypts, gzips and posts
 * the text; unzip then gunzips and decrypts the reply before it is parsed into a ResultCode or a
 * Gson model. Other methods send a form through doPostForm or a query string through doGet, and
 * stream2jobject reads those plain replies, wrapping a top-level array as an object under
 * "jarray". Many requests read session fields from the static U2SDKService, while
 * getTeliphoneAndQQ, getChannelMsg and initApi write results back into U2SDKService, U2Constants
 * and other statics that later calls read. Every call blocks the calling thread and reports
 * failure mainly through null, empty or default results rather than exceptions.
 */
package com.u2.sdk.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.bytedance.vemsgchannel.api.VeMessageChannelClient;
import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2SDKDelegate;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.core.model.U2InitParams;
import com.u2.sdk.core.model.U2Pair;
import com.u2.sdk.domain.ABCResult;
import com.u2.sdk.domain.ChannelMessage;
import com.u2.sdk.domain.ChargeRecordResult;
import com.u2.sdk.domain.DealResult;
import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.GiftReceiveResult;
import com.u2.sdk.domain.GiftResult;
import com.u2.sdk.domain.GongLueResult;
import com.u2.sdk.domain.InitResult;
import com.u2.sdk.domain.MainfragmentResult;
import com.u2.sdk.domain.MessageListResult;
import com.u2.sdk.domain.MyGiftResult;
import com.u2.sdk.domain.PayGiftResult;
import com.u2.sdk.domain.PtbPayWay;
import com.u2.sdk.domain.RatabeListResult;
import com.u2.sdk.domain.RedSoptResult;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.ServerResult;
import com.u2.sdk.emulator.U2XEmulator;
import com.u2.sdk.fytapi.QyFloatState;
import com.u2.sdk.util.Encrypt;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.NetUtil;
import com.u2.sdk.util.NumUtil;
import com.u2.sdk.util.QyDevice2;
import com.u2.sdk.view.topUpView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;
import okio.GzipSource;
import okio.Okio;
import okio.Source;

/**
 * Holds the shared NetUtil. Every request method below runs synchronously with
 * Call.execute(), so callers must stay off the main thread.
 */
public class U2HttpApi {
    /**
     * Every request builds its Call from helper.getClient(), so all requests share the settings of
     * that one client.
     */
    private final NetUtil helper;
    /**
     * getInstance hands this out; it is rebuilt on first use and again each time getInstance
     * receives a null ctx.
     */
    private static U2HttpApi instance;

    /**
     * The ctx argument is accepted but not stored; the only state taken is the NetUtil singleton.
     */
    private U2HttpApi(Context ctx) {
        helper = NetUtil.getInstance();
    }

    /**
     * Returns the shared instance and creates it on first use. Passing a null ctx also builds a
     * new instance, which replaces the cached one (the Context itself is not used).
     */
    public static U2HttpApi getInstance(Context ctx) {
        if (instance == null || ctx == null) {
            instance = new U2HttpApi(ctx);
        }
        return instance;
    }

    /**
     * Builds the body for doPostJson. The content has already been encrypted by the caller; it is
     * encoded as UTF-8, gzipped by compress and attached with the media type "text/html", so the
     * bytes on the wire are gzip data, not the text itself.
     */
    private Request newPostRequest(String url, String content) {
        byte[] data = U2HttpApi.compress(content.getBytes(StandardCharsets.UTF_8));
        RequestBody body = RequestBody.create(MediaType.parse("text/html"), data);
        return new Request.Builder()
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Adds each pair as a form field in list order, with pair.f as the name and pair.s as the
     * value. FormBody does the URL encoding, a repeated name is sent as separate fields, and an
     * empty list gives an empty form body.
     */
    private Request newPostFormRequest(String url, ArrayList<U2Pair<String, String>> pairs) {
        FormBody.Builder body = new FormBody.Builder();
        for (U2Pair<String, String> pair : pairs) {
            body.add(pair.f, pair.s);
        }

        return new Request.Builder()
                .url(url)
                .post(body.build())
                .build();
    }

    /**
     * A plain GET with no body; any parameters must already be part of url, and the callers below
     * append them as a query string.
     */
    private Request newGetRequest(String url) {
        return new Request.Builder()
                .url(url)
                .get()
                .build();
    }

    /**
     * 向api服务器发送数据请求
     * <p>
     * url 请求地址
     * str 参数
     */
    public InputStream doPostJson(String url, String str) {
        // Only in debug mode, the request is logged as plain text before it is encrypted.
        if (U2Constants.IS_DEBUG_MODE) {
            Logger.msg("请求地址 : " + url + "\n" + "参数 : " + str);
        }
        try {
            // Encryption comes before compression, so the wire body is gzip(encrypt(json)); unzip
            // undoes the two steps in reverse order on the reply.
            str = Encrypt.encrypt(str);
            Call call = helper.getClient().newCall(newPostRequest(url, str));
            // execute() blocks until the reply arrives. An IOException from it is swallowed by the
            // catch below and becomes a null return.
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    // The stream is returned open and still backed by the response; stream2jobject
                    // closes it once it has read to the end.
                    return body.byteStream();
                }
            }
            // Reached on a non-2xx status or a missing body: the response is closed and null is
            // returned.
            response.close();
        } catch (IOException ignored) {
        }
        // Null stands for a bad status and for a network error alike, so the callers below cannot
        // tell the two apart.
        return null;
    }

    /**
     * 向api服务器发送get数据请求
     * <p>
     * url 请求地址
     */
    public InputStream doGet(String url) {
        // Only the URL is logged, because a GET carries its parameters in the query string.
        if (U2Constants.IS_DEBUG_MODE) {
            Logger.msg("请求地址 get : " + url);
        }
        try {
            // Nothing is encrypted or compressed on this path; the callers read the reply as plain
            // JSON with stream2jobject, not with unzip.
            Call call = helper.getClient().newCall(newGetRequest(url));
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    return body.byteStream();
                }
            }
            // As in doPostJson, a failed status closes the response and the method falls through
            // to return null.
            response.close();
        } catch (IOException ignored) {
        }
        return null;
    }


    /**
     * 向api服务器发送表单数据请求
     * <p>
     * url 请求地址
     * list 表单参数
     */
    public InputStream doPostForm(String url, ArrayList<U2Pair<String, String>> list) {
        try {
            // Unlike the other two senders, the debug logging sits inside the try; the form text
            // comes from the toString of the list and its U2Pair entries.
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("请求地址 post : " + url);
                Logger.msg("请求参数 form : " + list.toString());
            }
            // Form fields are sent neither encrypted nor gzipped, and every caller reads this
            // reply with stream2jobject.
            Call call = helper.getClient().newCall(newPostFormRequest(url, list));
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody body = response.body();
                if (body != null) {
                    return body.byteStream();
                }
            }
            // A failed status closes the response here; IOExceptions are swallowed, and both cases
            // return null.
            response.close();
        } catch (IOException ignored) {
        }
        return null;
    }

    /**
     * gzip 压缩
     */
    public static byte[] compress(byte[] data) {
        // Wraps the array in in-memory streams and hands them to compress(InputStream,
        // OutputStream). Because ByteArrayOutputStream keeps its buffer, taking toByteArray before
        // the streams are closed is enough. An empty array still gives a short, valid gzip stream
        // that holds only the header and trailer.
        ByteArrayInputStream bais;
        try {
            bais = new ByteArrayInputStream(data);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            U2HttpApi.compress(bais, baos);
            byte[] output = baos.toByteArray();
            baos.flush();
            baos.close();
            bais.close();
            return output;
        } catch (Exception e) {
            // Any failure is logged and becomes a null return; a null data array ends here too,
            // through the NullPointerException from ByteArrayInputStream.
            Logger.msg("数据压缩异常!");
            e.printStackTrace();
        }
        return null;
    }

    //忘记密码
    public ABCResult ForGetPassword(String phone, String yzm, String password) {
        // Returns null when the request fails or the reply is not valid JSON; otherwise Gson maps
        // the reply onto ABCResult.
        ABCResult changeinfo = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("yzm", yzm);
            jsonObject.put("password", password);
            // The same password is sent as both password and repassword, so the caller only
            // supplies it once.
            jsonObject.put("repassword", password);
            // unzip returns null for a failed request, so the null check below skips parsing and
            // the method returns null without an exception.
            String data = unzip(doPostJson(U2Constants.FOR_GET_PASSWORD, jsonObject.toString()));
            if (data != null) {
                // The reply is parsed into a JSONObject and serialised again for Gson, so a
                // malformed reply raises JSONException, which is swallowed here.
                jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(jsonObject.toString(), ABCResult.class);
            }
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }

    /**
     * General-purpose path: posts jo through doPostJson and returns the decrypted reply text
     * unparsed, or null when the request fails.
     */
    public String commonApi(String url, JSONObject jo) {
        return unzip(doPostJson(url, jo.toString()));
    }


    /**
     * Follows the same flow as ForGetPassword, sending only phone and yzm, and returns null on
     * failure.
     */
    public ABCResult CheckChangeBind(String phone, String yzm) {
        ABCResult changeinfo = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("phone", phone);
            jsonObject.put("yzm", yzm);
            String data = unzip(doPostJson(U2Constants.CHANGE_BIND_CHECK, jsonObject.toString()));
            if (data != null) {
                jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(jsonObject.toString(), ABCResult.class);
            }
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }


    //提交更换手机号
    public ABCResult SumbitChangePhone(String oldphone, String phone, String oldyzm, String yzm) {
        ABCResult changeinfo = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("oldphone", oldphone);
            jsonObject.put("phone", phone);
            jsonObject.put("oldyzm", oldyzm);
            jsonObject.put("yzm", yzm);
            // Reads the username from U2SDKService.userinfo. If userinfo is null, the
            // NullPointerException is not a JSONException, so it passes this handler and reaches
            // the caller.
            jsonObject.put("username", U2SDKService.userinfo.username);
            String data = unzip(doPostJson(U2Constants.SUMBIT_CHANGE_PHONE, jsonObject.toString()));
            if (data != null) {
                jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(jsonObject.toString(), ABCResult.class);
            }
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }


    /**
     * gzip 压缩
     */
    public static void compress(InputStream is, OutputStream os) throws Exception {
        // Copies is into a GZIPOutputStream over os in 1024-byte chunks; a 2500-byte input is
        // written as 1024, 1024 and 452 bytes. finish() writes the gzip trailer, and close() also
        // closes os.
        GZIPOutputStream gos = new GZIPOutputStream(os);
        int count;
        byte[] data = new byte[1024];
        while (-1 != (count = is.read(data, 0, data.length))) {
            gos.write(data, 0, count);
        }
        gos.finish();
        gos.close();
    }

    /**
     * Sends the username under n and the gameId under g. The reply is read with parseWXJson; a
     * failed request returns a ResultCode that no parse has touched.
     */
    public ResultCode sendtime() {
        ResultCode result = new ResultCode();
        InputStream is = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("n", U2SDKService.userinfo.username);
            jsonObject.put("g", U2SDKService.gameId);
            is = doPostJson(U2Constants.SEND_TIME, jsonObject.toString());
            String s = unzip(is);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseWXJson(json);
            }
        } catch (JSONException ignored) {

        }
        return result;
    }

    /**
     * Reverses the encoding doPostJson uses: Okio's GzipSource gunzips the reply, readUtf8 reads
     * all of it as text, and Encrypt.decrypt restores the JSON. A null stream gives null at once,
     * and a read error, such as a body that is not gzip data, is logged and also gives null.
     */
    public static String unzip(InputStream in) {
        if (in == null) {
            return null;
        }

        String str;
        Source source = Okio.source(in);
        GzipSource gzip = new GzipSource(source);
        BufferedSource bs = Okio.buffer(gzip);
        try {
            str = bs.readUtf8();
            return Encrypt.decrypt(str);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 判断网络是否连接可用
     */
    public static boolean isNetWorkConneted(Context context) {
        // True only when a ConnectivityManager is present and its active network is connected or
        // connecting and also available. Any exception, for example from a null context, gives
        // false.
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnectedOrConnecting()) {
                    return info.isAvailable();
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 获取服务QQ TEL
     */
    public void getTeliphoneAndQQ() {
        InputStream is = null;
        try {
            // This line logs on every call, not only in debug mode.
            Logger.msg("U2SDKManager:::获取qq与tel-");
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("z", U2SDKService.appId);
            // Chooses the cps id: agentId if it is non-empty, otherwise channel if that is
            // non-empty, otherwise "cps001". For example, agentId "" with channel "c9" gives "c9",
            // and both empty give "cps001".
            String cpsId = "cps001";
            if (!TextUtils.isEmpty(U2SDKService.agentId)) {
                cpsId = U2SDKService.agentId;
            } else if (!TextUtils.isEmpty(U2SDKService.channel)) {
                cpsId = U2SDKService.channel;
            }
            // Writing the choice back to agentId means every later request that reads
            // U2SDKService.agentId sends the same id.
            U2SDKService.agentId = cpsId;
            jsonObject.put("f", cpsId);
            // The u key is sent only while isLogin is true, so userinfo is read only in that case.
            if (U2SDKService.isLogin) {
                jsonObject.put("u", U2SDKService.userinfo.username);
            }
            //是否运行在云手机上
            jsonObject.put("yun", VeMessageChannelClient.getInstance().isCloudRuntime() ? "1" : "0");
            is = doPostJson(U2Constants.URL_GETSERVICE_TELANDQQ, jsonObject.toString());
            String ss = unzip(is);
            if (ss != null) {
                // The fields sit in a nested object under data. If data is missing, optString
                // gives "" and new JSONObject("") throws, which lands in the catch below.
                String strData = new JSONObject(ss).optString("data");
                JSONObject js1 = new JSONObject(strData);
                U2SDKService.service_tel = js1.optString("f");
                U2SDKService.service_qq = js1.optString("b");
                // ttbrate falls back to 10 when c is missing, isgift to 0 when e is missing and
                // goneAUTH to "0" when getPure_version_android is missing; the string fields fall
                // back to "".
                U2SDKService.ttbrate = js1.optInt("c", 10);
                U2SDKService.notice = js1.optString("d");
                U2SDKService.isgift = js1.optInt("e");
                U2SDKService.service_wx = js1.optString("g");
                U2SDKService.service_wx1 = js1.optString("wx_kefu_url");
                U2SDKService.goneAUTH = js1.optString("getPure_version_android", "0");
            }
        } catch (Exception e) {
            // On any failure only tel and qq are cleared; fields that had not yet been assigned
            // keep their earlier values.
            U2SDKService.service_tel = "";
            U2SDKService.service_qq = "";
            Logger.msg(e.getLocalizedMessage());
        }
    }

    /**
     * 获取消息列表
     */
    public MessageListResult getMessageList(String pagecode) {
        // The request goes out as a form, so the reply is plain JSON read by stream2jobject, not
        // by unzip.
        ArrayList<U2Pair<String, String>> datas = new ArrayList<>();
        datas.add(new U2Pair<>("username", U2SDKService.userinfo.username));
        datas.add(new U2Pair<>("channel", U2SDKService.agentId));
        datas.add(new U2Pair<>("pagecode", pagecode));
        InputStream is = null;
        String json = "";
        MessageListResult changeinfo = null;
        is = doPostForm(U2Constants.MESSAGE_LIST, datas);
        json = stream2jobject(is);
        // stream2jobject gives "" for a failed request, so parsing is skipped and null is
        // returned.
        if (!json.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(jsonObject.toString(), MessageListResult.class);
            } catch (JSONException ignored) {
            }
        }
        return changeinfo;
    }

    /**
     * Sdk注册用户
     */
    public ResultCode register(String username, String password) {

        // A ResultCode is always returned; when the request fails, it is this new one that regJson
        // never touched.
        ResultCode result = new ResultCode();
        InputStream is = null;
        try {
            JSONObject jsonStr = new JSONObject();
            jsonStr.put("z", username);
            jsonStr.put("b", password);
            // c is fixed to "2" for this request. gameId is sent under both d and e5, and agentId
            // under both e4 and f.
            jsonStr.put("c", "2");
            jsonStr.put("d", U2SDKService.gameId);
            // U2SDKService.dm is read directly for imeil and deviceinfo. If it is null, the
            // NullPointerException passes the JSONException handler and reaches the caller.
            jsonStr.put("e", U2SDKService.dm.imeil);
            jsonStr.put("e1", QyDevice2.getDeviceId());
            jsonStr.put("e2", QyDevice2.getSignatureId());
            // The emulator flag is sent as "1" or "0"; initApi can set it to true before this
            // runs.
            jsonStr.put("e3", U2SDKService.isEmulator ? "1" : "0");
            jsonStr.put("e4", U2SDKService.agentId);
            jsonStr.put("e5", U2SDKService.gameId);
            jsonStr.put("f", U2SDKService.agentId);
            jsonStr.put("x", U2SDKService.appId);
            jsonStr.put("h", U2SDKService.dm.deviceinfo);

            is = doPostJson(U2Constants.URL_USER_REGISTER, jsonStr.toString());
            String s = unzip(is);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("注册返回数据 = :" + s);
            }
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.regJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 手机静默注册用户
     */
    public ResultCode mobileRegister(String jasonStr) {

        // Takes a JSON string the caller has already built. The reply is parsed with
        // parseLoginJson, as login and visitorLogin do, and a failed request returns an untouched
        // ResultCode.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_USER_MOBILE_REGISTER, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("test = :" + s);
            }
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseLoginJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 微信第三方登录
     */
    public ResultCode WeixinLogin(String jasonStr) {

        // This reply is parsed with regJson, like register, not with the login parser.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_WEICHAT_LOGIN, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("微信第三方登录 = :" + s);
            }
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.regJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取短信验证码
     */
    public ResultCode getIdentifyCode(String jsonStr) {
        // The reply is logged even outside debug mode. A null reply leaves the returned ResultCode
        // unparsed.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_USER_IDENTIFYCODE, jsonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            Logger.msg("验证码返回数据= :" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.regJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 静默登陆检查，检测是否存在usename
     */
    public String searchLoginUserinfoByImel(String appid, String imeil) {
        // Returns the decrypted reply text as it is, for the caller to parse; null means the
        // request failed or a JSONException came up while building the request.
        InputStream is = null;
        try {
            JSONObject json = new JSONObject();
            json.put("z", appid);
            json.put("b", imeil);
            is = doPostJson(U2Constants.URL_IMSI_USERINFO, json.toString());
            return unzip(is);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sdk登陆用户
     */
    public ResultCode login(String jasonStr) {
        // The login reply is logged on every call and parsed with parseLoginJson; a failed request
        // returns an unparsed ResultCode.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_USER_LOGIN, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            Logger.msg("登陆返回数据：" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseLoginJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sdk实名认证接口
     */
    public ResultCode identify(String jasonStr) {
        // The reply is parsed with parseTTBTwoJson, the same parser refreshTTB and refreshDjq use.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_IDENTIFY, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            Logger.msg("实名认证返回数据：" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseTTBTwoJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取小号信息
     */
    public ResultCode gettrumpet(String jasonStr) {
        // gettrumpet and addtrumpet differ only in endpoint and log text; both parse with
        // parseTrumpetJson.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_TRUMPET, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            Logger.msg("小号返回数据：" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseTrumpetJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 添加小号
     */
    public ResultCode addtrumpet(String jasonStr) {
        // On a failed request the returned ResultCode stays as constructed, because
        // parseTrumpetJson never runs.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_ADD_TRUMPET, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            Logger.msg("添加小号返回数据：" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseTrumpetJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    //公告
    public ResultCode getNoticeBoard(String jasonStr) {
        // The reply is parsed with parseNoticeBoardJson, as in getNoticeBoardMsgChange, which
        // posts to a separate endpoint.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_NOTICE_BOARD, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("公告返回数据：" + s);
            }
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseNoticeBoardJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    //获取攻略数据
    public GongLueResult GetGonglueDatas(String num, String pagecode) {
        // Builds the query string from gid, num and pagecode. A failed request gives "" from
        // stream2jobject, new JSONObject("") throws, and the empty GongLueResult built above is
        // returned.
        JSONObject json;
        GongLueResult changeinfo = new GongLueResult();
        InputStream is = null;
        try {
            is = doGet(U2Constants.GET_MAIN_GONGLUE + "?gid=" + U2SDKService.gameId + "&num=" + num + "&pagecode=" + pagecode);
            String jsonstring = stream2jobject(is);
            json = new JSONObject(jsonstring);
            Gson gson = new Gson();
            // Only JSONException is caught; an exception Gson throws while mapping the reply onto
            // GongLueResult reaches the caller.
            changeinfo = gson.fromJson(json.toString(), GongLueResult.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return changeinfo;
    }


    //获取首页数据
    public MainfragmentResult GetMainDatas() {
        // This default is replaced by Gson's result. On a failed request stream2jobject gives "",
        // Gson returns null for empty input, and the method returns null, not an empty
        // MainfragmentResult.
        MainfragmentResult changeinfo = new MainfragmentResult();
        InputStream is = null;
        ArrayList<U2Pair<String, String>> datas = new ArrayList<>();
        datas.add(new U2Pair<>("username", U2SDKService.userinfo.username));
        datas.add(new U2Pair<>("gid", U2SDKService.gameId));
        datas.add(new U2Pair<>("appid", U2SDKService.appId));
        datas.add(new U2Pair<>("cpsid", U2SDKService.agentId));
        is = doPostForm(U2Constants.GET_MAIN_DATAS, datas);
        String json = stream2jobject(is);
        Logger.msg("GetMainDatas :  " + json);
        Gson gson = new Gson();
        // When stream2jobject falls back to raw text that is not JSON, Gson throws
        // JsonSyntaxException; nothing here catches it.
        changeinfo = gson.fromJson(json, MainfragmentResult.class);
        return changeinfo;
    }

    //游客登录
    public ResultCode visitorLogin(String jasonStr) {
        // The guest login reply is logged on every call and parsed with parseLoginJson, like a
        // normal login.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_USER_TOURIST, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            Logger.msg("游客登陆返回数据：" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseLoginJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    //游客版本手机绑定
    public ResultCode visitorLoginBinding(String jasonStr) {
        // Binding a phone to a guest account is parsed with parseVisitorBindingJson; the reply is
        // logged only in debug mode.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_USER_TOURIST_BINDING, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("游客登陆手机绑定返回数据：" + s);
            }
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseVisitorBindingJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    //用户登出
    public void loginOut(String jasonStr) {
        // The reply is parsed into a local ResultCode and then dropped, so the caller gets no
        // result.
        Logger.msg("loginOut = :用户登出");
        InputStream is = null;
        is = doPostJson(U2Constants.URL_USER_LOGIN_OUT, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.loginoutJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取游戏礼包数据
     */


    public GiftResult GetGiftDatas(String pagecode, int giftType) {
        // giftType 1 selects GET_GIFT_DATA and any other value selects GET_PAY_GIFT. Both queries
        // carry gid, pagecode, username and trumpetId as xiaohao_id.
        GiftResult changeinfo = new GiftResult();
        InputStream is = null;
        if (1 == giftType) {
            is = doGet(U2Constants.GET_GIFT_DATA + "?gid=" + U2SDKService.gameId + "&pagecode=" + pagecode + "&username=" + U2SDKService.userinfo.username + "&xiaohao_id=" + U2SDKService.userinfo.trumpetId);
        } else {
            is = doGet(U2Constants.GET_PAY_GIFT + "?gid=" + U2SDKService.gameId + "&pagecode=" + pagecode + "&username=" + U2SDKService.userinfo.username + "&xiaohao_id=" + U2SDKService.userinfo.trumpetId);
        }
        String json = stream2jobject(is);
        Logger.msg("GetGiftDatas :  " + json);
        Gson gson = new Gson();
        // As in GetMainDatas, a failed request leaves Gson with "", so the method returns null
        // instead of the default built above.
        changeinfo = gson.fromJson(json, GiftResult.class);
        return changeinfo;
    }

    /**
     * 获取充值礼包数据
     */


    public PayGiftResult GetPayGiftDtas(String pagecode) {
        // Unlike GetGiftDatas, this runs the text through JSONObject first, so a failed request or
        // a malformed reply keeps the empty PayGiftResult.
        PayGiftResult changeinfo = new PayGiftResult();
        InputStream is = null;
        is = doGet(U2Constants.GET_PAY_GIFT + "?gid=" + U2SDKService.gameId + "&pagecode=" + pagecode + "&username=" + U2SDKService.userinfo.username);
        JSONObject json;
        try {
            String jsonString = stream2jobject(is);
            Logger.msg("GetPayGiftDtas :  " + jsonString);
            json = new JSONObject(jsonString);
            Gson gson = new Gson();
            changeinfo = gson.fromJson(json.toString(), PayGiftResult.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return changeinfo;
    }

    /**
     * 获取我的游戏礼包
     */


    public MyGiftResult GetMyGiftDtas(String pagecode) {
        // Follows the GetPayGiftDtas flow against GET_MY_GIFT; a failure returns the empty
        // MyGiftResult.
        MyGiftResult changeinfo = new MyGiftResult();
        InputStream is = null;
        is = doGet(U2Constants.GET_MY_GIFT + "?gid=" + U2SDKService.gameId + "&pagecode=" + pagecode + "&username=" + U2SDKService.userinfo.username);
        JSONObject json;
        try {
            String jsonString = stream2jobject(is);
            Logger.msg("GetMyGiftDtas :  " + jsonString);
            json = new JSONObject(jsonString);
            Gson gson = new Gson();
            changeinfo = gson.fromJson(json.toString(), MyGiftResult.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return changeinfo;
    }

    /**
     * 领取游戏礼包
     */

    public GiftReceiveResult GetGiftReceive(String cardid) {
        // Starts from an empty GiftReceiveResult, so a failed request or an unparsable reply still
        // returns an object.
        GiftReceiveResult changeinfo = new GiftReceiveResult();
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("cardid", cardid);
            json.put("username", U2SDKService.userinfo.username);
            json.put("xiaohao_id", U2SDKService.userinfo.trumpetId);
            // This call goes through doPostJson, so its reply is gzipped and encrypted, unlike the
            // gift lists fetched with doGet.
            InputStream is = doPostJson(U2Constants.GET_GIFT_RECEIVE, json.toString());
            String s = unzip(is);
            Logger.msg("GetGiftReceive :  " + s);
            if (s != null) {
                json = new JSONObject(s);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(json.toString(), GiftReceiveResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        changeinfo.getA();
        return changeinfo;

    }

    /**
     * 获取支付渠道支付
     */

    public ResultCode GetPayWay() {
        // If put fails, only z is missing from the request; the post still goes ahead with
        // whatever jsonparam holds.
        ResultCode resultCode = new ResultCode();
        InputStream is = null;
        JSONObject jsonparam = new JSONObject();
        try {
            jsonparam.put("z", U2SDKService.userinfo.username);
        } catch (JSONException ignored) {
        }
        is = doPostJson(U2Constants.GET_PAY_SUCCEED, jsonparam.toString());
        String string = unzip(is);
        if (string != null) {
            try {
                JSONObject json = new JSONObject(string);
                // The reply is read with oneregJson; a failed request or a malformed reply returns
                // the ResultCode unparsed.
                resultCode.oneregJson(json);
            } catch (JSONException ignored) {
            }
        }
        return resultCode;
    }

    /**
     * 发送小号和用户名信息
     */


    public String SendMessageXiaoHao() {
        // Form post of the username, cps id, game id, trumpet username, a fixed login_device of
        // "2" and the device imeil. Returns stream2jobject's text, which is "" when the request
        // fails.
        ArrayList<U2Pair<String, String>> datas = new ArrayList<>();
        datas.add(new U2Pair<>("username", U2SDKService.userinfo.username));
        datas.add(new U2Pair<>("cpsId", U2SDKService.agentId));
        datas.add(new U2Pair<>("gid", U2SDKService.gameId));
        datas.add(new U2Pair<>("xh", U2SDKService.userinfo.trumpetusername));
        datas.add(new U2Pair<>("login_device", "2"));
        datas.add(new U2Pair<>("imeil", U2SDKService.dm.imeil));
        InputStream is = doPostForm(U2Constants.SEND_MESSAGE_XIAOHAO, datas);
        return stream2jobject(is);
    }

    /**
     * 修改昵称
     */

    public ABCResult ChangeNick(String nickname, String xiaohao) {
        // Sends the nickname for the given xiaohao together with the username, gameId and appId;
        // returns null on failure.
        ABCResult changeinfo = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", U2SDKService.userinfo.username);
            jsonObject.put("gid", U2SDKService.gameId);
            jsonObject.put("appid", U2SDKService.appId);
            jsonObject.put("xiaohao", xiaohao);
            jsonObject.put("nickname", nickname);
            InputStream is = doPostJson(U2Constants.CHANGE_TRUMPET_NICK, jsonObject.toString());
            String data = unzip(is);
            if (data != null) {
                jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(jsonObject.toString(), ABCResult.class);
            }
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }

    /**
     * Sends appId plus the same e1 to e5 device and channel fields as register, but no username or
     * password, and reads the reply with oneregJson.
     */
    public ResultCode UserOneKeyRegister() {

        ResultCode result = new ResultCode();
        InputStream is = null;
        try {
            JSONObject jsonStr = new JSONObject();
            jsonStr.put("z", U2SDKService.appId);
            jsonStr.put("e1", QyDevice2.getDeviceId());
            jsonStr.put("e2", QyDevice2.getSignatureId());
            jsonStr.put("e3", U2SDKService.isEmulator ? "1" : "0");
            jsonStr.put("e4", U2SDKService.agentId);
            jsonStr.put("e5", U2SDKService.gameId);

            is = doPostJson(U2Constants.URL_USER_ONKEY2REGISTER, jsonStr.toString());
            String s = unzip(is);
            Logger.msg("一键注册获取用户名返回数据=:" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.oneregJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取游戏币信息
     */
    public int getTTB(String jasonStr) {
        // Returns the int at key b of the reply. 0 comes back both when b is missing and when the
        // request fails, so 0 alone does not show which happened.
        InputStream is = null;
        int ttb;
        is = doPostJson(U2Constants.URL_USER_PAYTTB, jasonStr);
        try {
            String s = unzip(is);
            Logger.msg("test = www:" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                ttb = json.optInt("b", 0);
                return ttb;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 刷新游戏币信息
     */
    public ResultCode refreshTTB(String jasonStr) {
        // When the request fails, json stays the empty object, so parseTTBTwoJson still runs and a
        // ResultCode is returned. Null comes back only when the reply text is not valid JSON.
        InputStream is = null;
        ResultCode res = null;
        try {
            JSONObject json = new JSONObject();
            is = doPostJson(U2Constants.URL_USER_PAYTTB, jasonStr);
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
            }
            res = new ResultCode();
            res.parseTTBTwoJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * 绑定手机接口
     */
    public ABCResult BindPhone(String phone, String yzm) {
        // The phone and yzm are sent with the current username; the result is null on failure, as
        // in the other ABCResult calls.
        ABCResult changeinfo = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone);
            jsonObject.put("yzm", yzm);
            jsonObject.put("username", U2SDKService.userinfo.username);
            String data = unzip(doPostJson(U2Constants.BIND_PHONE, jsonObject.toString()));
            if (data != null) {
                jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(jsonObject.toString(), ABCResult.class);
            }
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }

    /**
     * 充值记录
     */
    public ChargeRecordResult ChargeRecord(String pagecode) {

        // c is fixed to "an", the same value the payment requests send as os, and d carries the
        // page.
        ChargeRecordResult changeinfo = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("z", U2SDKService.userinfo.username);
            jsonObject.put("b", U2SDKService.appId);
            jsonObject.put("c", "an");
            jsonObject.put("d", pagecode);
            String data = unzip(doPostJson(U2Constants.CHARGE_RECORD, jsonObject.toString()));
            if (data != null) {
                jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(jsonObject.toString(), ChargeRecordResult.class);
            }
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }

    /**
     * 提交返利信息
     */
    public ABCResult SumbitFanli(String time, String money, String servername, String roleid, String rolename, String ext) {
        ABCResult changeinfo = null;
        try {
            // Form post. When the request fails, stream2jobject gives "", new JSONObject("")
            // throws, and null is returned.
            ArrayList<U2Pair<String, String>> datas = new ArrayList<>();
            datas.add(new U2Pair<>("username", U2SDKService.userinfo.username));
            datas.add(new U2Pair<>("gid", U2SDKService.gameId));
            datas.add(new U2Pair<>("time", time));
            datas.add(new U2Pair<>("money", money));
            datas.add(new U2Pair<>("servername", servername));
            datas.add(new U2Pair<>("roleid", roleid));
            datas.add(new U2Pair<>("rolename", rolename));
            datas.add(new U2Pair<>("ext", ext));
            String data = stream2jobject(doPostForm(U2Constants.SUMBIT_FANLI, datas));
            JSONObject jsonObject = new JSONObject(data);
            Gson gson = new Gson();
            changeinfo = gson.fromJson(jsonObject.toString(), ABCResult.class);
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }

    /**
     * 返利列表,返利记录
     */
    public RatabeListResult fanliList(int counter) {
        RatabeListResult changeinfo = null;
        String data;
        ArrayList<U2Pair<String, String>> datas = new ArrayList<>();
        datas.add(new U2Pair<>("username", U2SDKService.userinfo.username));
        datas.add(new U2Pair<>("gameid", U2SDKService.gameId));
        // 0 selects FANLI_LIST and any other counter selects FANLI_RECORD; both receive the same
        // two form fields.
        if (counter == 0) {//0返利列表
            data = stream2jobject(doPostForm(U2Constants.FANLI_LIST, datas));
        } else {//其他返利记录
            data = stream2jobject(doPostForm(U2Constants.FANLI_RECORD, datas));
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            Gson gson = new Gson();
            changeinfo = gson.fromJson(jsonObject.toString(), RatabeListResult.class);
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }

    /**
     * 获取冰豆支付方式
     */
    public PtbPayWay PtbChargeWay() {
        // Sends appId under j and agentId under k; returns null if the request fails or the reply
        // is malformed.
        PtbPayWay changeinfo = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("j", U2SDKService.appId);
            jsonObject.put("k", U2SDKService.agentId);
            String data = unzip(doPostJson(U2Constants.GET_PTB_PAY_WAY, jsonObject.toString()));
            if (data != null) {
                jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(jsonObject.toString(), PtbPayWay.class);
            }
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }

    /**
     * 修改密码
     */
    public ABCResult changepassword(String old, String newpassword) {
        // The old and new passwords are posted with the current username; a failed request returns
        // null.
        ABCResult changeinfo = null;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("oldPass", old);
            jsonObject.put("newPass", newpassword);
            jsonObject.put("username", U2SDKService.userinfo.username);
            String data = unzip(doPostJson(U2Constants.CHANGE_PASSWORD, jsonObject.toString()));
            if (data != null) {
                jsonObject = new JSONObject(data);
                Gson gson = new Gson();
                changeinfo = gson.fromJson(jsonObject.toString(), ABCResult.class);
            }
        } catch (JSONException ignored) {
        }
        return changeinfo;
    }

    /**
     * 刷新代金券信息
     */
    public ResultCode refreshDjq(String jasonStr) {
        // Follows the same rule as refreshTTB against URL_USER_PAYDJQ: an empty object is parsed
        // when the request fails, and null is returned only for a malformed reply.
        InputStream is = null;
        ResultCode res = null;
        try {
            JSONObject json = new JSONObject();
            is = doPostJson(U2Constants.URL_USER_PAYDJQ, jasonStr);
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
            }
            res = new ResultCode();
            res.parseTTBTwoJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * A GET whose query carries pagecode, is_display, gid and the fixed type=android. Returns the
     * empty ServerResult built below when the request fails.
     */
    public ServerResult getServertime(String pagecode, String is_display) {
        InputStream is;
        JSONObject json;
        ServerResult changeinfo = new ServerResult();
        try {
            json = new JSONObject();
            json.put("pagecode", pagecode);
            json.put("gid", U2SDKService.gameId);
            json.put("is_display", is_display);
            is = doGet(U2Constants.GET_SERVER_TIME + "?pagecode=" + pagecode + "&is_display=" + is_display + "&gid=" + U2SDKService.gameId + "&type=android");
            String s = stream2jobject(is);
            Logger.msg("getServertime :  " + s);
            // A failed request gives "", which throws here, so the default ServerResult is
            // returned.
            json = new JSONObject(s);
            Gson gson = new Gson();
            changeinfo = gson.fromJson(json.toString(), ServerResult.class);
            // Logs the day of the first list entry when the list has entries, otherwise a
            // parse-failure message; the result is returned either way.
            if (changeinfo.getLists() != null && !changeinfo.getLists().isEmpty()) {
                Logger.msg("serverResult:  " + changeinfo.getLists().get(0).getDay());
            } else {
                Logger.msg("Gson解析失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return changeinfo;


    }

    /**
     * 获取支付信息
     */
    public List<ChannelMessage> getChannelMsg(String appid) {
        // Returns null when the request fails or the reply is not JSON; otherwise it returns the
        // channel list and, as a side effect, updates balances held in static fields.
        InputStream is = null;
        try {
            JSONObject jsonparam = new JSONObject();
            jsonparam.put("z", appid);
            jsonparam.put("zz", U2SDKService.userinfo.username);
            jsonparam.put("b", U2SDKService.gameId);
            jsonparam.put("bb", U2SDKService.agentId);
            is = doPostJson(U2Constants.URL_GET_PAYWAY, jsonparam.toString());
            String jsonStr = unzip(is);
            if (jsonStr != null) {
                if (U2Constants.IS_DEBUG_MODE) {
                    Logger.msg("支付渠道返回json=" + jsonStr);
                }
                //保存冰豆和代金券数量
                JSONObject jsonObject = new JSONObject(jsonStr);
                // Balances are stored in U2SDKService and topUpView before the list is built, so
                // they update even when the reply has no data array. Their conversion from text is
                // done by NumUtil.
                U2SDKService.ttb = NumUtil.stringToDouble(jsonObject.optString("ttb"));
                U2SDKService.flb = NumUtil.stringToInt(jsonObject.optString("flb"));
                U2SDKService.djq = NumUtil.stringToDouble(jsonObject.optString("djq"));
                topUpView.isflb = jsonObject.optInt("is_flb");
                U2SDKService.startCoin = NumUtil.stringToDouble(new JSONObject(jsonStr).optString("starcoin"));
                List<ChannelMessage> channels = new ArrayList<>();
                JSONArray json_channels = jsonObject.optJSONArray("data");
                ChannelMessage cm = null;
                // A missing data array gives an empty list, not null, and entries that are not
                // objects are skipped.
                if (json_channels != null) {
                    for (int i = 0; i < json_channels.length(); i++) {
                        JSONObject jb = json_channels.optJSONObject(i);
                        if (jb != null) {
                            // Each channel is built from keys z (as an int), c, b and d of one
                            // array entry, passed to ChannelMessage in that order.
                            cm = new ChannelMessage(jb.optInt("z"), jb.optString("c"), jb.optString("b"), jb.optString("d"));
                            channels.add(cm);
                        }
                    }
                }
                Logger.msg("U2SDKService:::获取到的支付类型不为null");
                return channels;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取提交的订单状态
     * username 用户名
     * type     类型
     * appid    appid
     * page     页码
     */
    public String searchOrderByUsername(String username, String type, String appid, int page) {
        // page is sent as a number under d. Returns the decrypted reply text for the caller to
        // parse, or null on failure.
        InputStream is = null;
        try {
            JSONObject json = new JSONObject();
            json.put("z", username);
            json.put("c", type);
            json.put("b", appid);
            json.put("d", page);
            is = doPostJson(U2Constants.URL_ORDER_SEARCH, json.toString());
            return unzip(is);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取红点，签到数据
     */


    public RedSoptResult GetRedSopt() {
        // A failed request gives "" from stream2jobject, which throws on parsing, so the empty
        // RedSoptResult is returned.
        RedSoptResult changeinfo = new RedSoptResult();
        JSONObject json;
        try {
            InputStream is = doGet(U2Constants.GET_DATA_NUMBER + "?username=" + U2SDKService.userinfo.username + "&gid=" + U2SDKService.gameId + "&agent=" + U2SDKService.agentId);
            String s = stream2jobject(is);
            Logger.msg("GetRedSopt :  " + s);
            json = new JSONObject(s);
            Gson gson = new Gson();
            changeinfo = gson.fromJson(json.toString(), RedSoptResult.class);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return changeinfo;


    }

    //平台币支付宝充值
    public String PtbAlipay(int type, String z, String b, String c, String e, String h, String os, String k, String l, String j, String x) {
        // Returns the decrypted reply text. It is null if the request fails, and "" only if
        // building the JSON throws before anything is sent.
        JSONObject jsonObject = new JSONObject();
        String data = "";
        try {
            jsonObject.put("z", z);
            jsonObject.put("b", b);
            jsonObject.put("c", c);
            jsonObject.put("e", e);
            jsonObject.put("h", h);
            jsonObject.put("os", os);
            jsonObject.put("k", k);
            jsonObject.put("l", l);
            jsonObject.put("j", j);
            jsonObject.put("x", x);
            // type 1 selects URL_ALIPAY_PTB and any other value selects URL_ALIPAY_PTB2; the body
            // is the same either way.
            if (1 == type) {
                data = unzip(doPostJson(U2Constants.URL_ALIPAY_PTB, jsonObject.toString()));
            } else {
                data = unzip(doPostJson(U2Constants.URL_ALIPAY_PTB2, jsonObject.toString()));
            }
        } catch (JSONException ignored) {
        }
        return data;
    }

    //平台币h5微信充值
    public String PtbWxpay(int type, String z, String b, String c, String e, String h, String os, String k, String l, String j, String x) {
        JSONObject jsonObject = new JSONObject();
        String data = "";
        try {
            jsonObject.put("z", z);
            jsonObject.put("b", b);
            jsonObject.put("c", c);
            jsonObject.put("e", e);
            jsonObject.put("h", h);
            jsonObject.put("os", os);
            jsonObject.put("k", k);
            jsonObject.put("l", l);
            jsonObject.put("j", j);
            jsonObject.put("x", x);
            // Types 1 and 2 use U2Constants endpoints and type 3 a fixed address. Any other type
            // sends nothing and returns "".
            switch (type) {
                case 1:
                    data = unzip(doPostJson(U2Constants.URL_WECHAT_PTB, jsonObject.toString()));
                    break;
                case 2:
                    data = unzip(doPostJson(U2Constants.URL_WECHAT_PTB2, jsonObject.toString()));
                    break;
                case 3:
                    data = unzip(doPostJson("https://api.example/cdcloud2/H5payv2/pay", jsonObject.toString()));
                    break;
                default:
                    break;
            }
        } catch (JSONException ignored) {
        }
        return data;
    }

    /**
     * chargeid only picks the endpoint and appears in the debug log; it is not sent. Returns null
     * when the request fails or the reply is malformed.
     */
    public ResultCode alipay2server(String sb, String chargeid, String type, double amount, String cid, String username, String trumpetusername, String roleid, String serverid, Double discount, Double cost_price
            , String gameid, String orderid, String imeil, String appid, String agent, String productname, String productdesc,
                                    String fcallback, String attach) {
        ResultCode result = null;
        InputStream is = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("sb", sb);
            json.put("z", type);
            json.put("b", amount);
            json.put("cid", cid);
            // Here c carries the username. In chargeTTB and chargeDZQ, c carries imeil, so each
            // key's meaning depends on the endpoint.
            json.put("c", username);
            json.put("d", roleid);
            json.put("e", serverid);
            json.put("f", gameid);
            json.put("xx", discount);
            json.put("p", cost_price);
            json.put("tr", trumpetusername);
            // os is always "an" for this request, the same value ChargeRecord sends under c.
            json.put("os", "an");
            json.put("x", orderid);
            json.put("y", productdesc);
            json.put("h", imeil);
            json.put("j", appid);
            json.put("k", agent);
            json.put("l", productname);
            json.put("n", attach);
            json.put("fcallbackurl", fcallback);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("json :" + json + chargeid);
            }
            // chargeid "3" selects URL_CHARGER_ZIFUBAO; any other value, including null, selects
            // URL_CHARGER_NEW_ZIFUBAO.
            if ("3".equals(chargeid)) {
                is = doPostJson(U2Constants.URL_CHARGER_ZIFUBAO, json.toString());
            } else {
                is = doPostJson(U2Constants.URL_CHARGER_NEW_ZIFUBAO, json.toString());
            }
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseAlipayJson(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Posts to URL_CHARGER_HAAIBEI_ZIFUBAO and reads the reply with parseAlipayJson; the result is
     * null when no reply is received.
     */
    public ResultCode haiBeiAlipayserver(String type, double amount, String username, String roleid, String serverid, String gameid, String orderid, String imeil, String appid, String agent, String productname, String productdesc,
                                         String fcallback, String attach) {
        ResultCode result = null;
        InputStream is;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("z", type);
            json.put("b", amount);
            json.put("c", username);
            json.put("d", roleid);
            json.put("e", serverid);
            json.put("f", gameid);
            json.put("os", "an");
            json.put("x", orderid);
            json.put("h", imeil);
            json.put("j", appid);
            json.put("k", agent);
            json.put("l", productname);
            json.put("n", attach);
            json.put("fcallbackurl", fcallback);
            // The request JSON is logged on every call, not only in debug mode.
            Logger.msg("json :" + json);
            is = doPostJson(U2Constants.URL_CHARGER_HAAIBEI_ZIFUBAO, json.toString());
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseAlipayJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public DealResult getdealdata(String pagecode) {
        // Form post. On failure Gson receives "" and returns null; non-JSON fallback text makes
        // Gson throw, and nothing here catches it.
        ArrayList<U2Pair<String, String>> datas = new ArrayList<>();
        datas.add(new U2Pair<>("cpsId", U2SDKService.agentId));
        datas.add(new U2Pair<>("username", U2SDKService.userinfo.username));
        datas.add(new U2Pair<>("pagecode", pagecode));
        datas.add(new U2Pair<>("gid", U2SDKService.gameId));
        InputStream is = doPostForm(U2Constants.GET_DJQ_DATA, datas);
        String s = stream2jobject(is);
        Gson gson = new Gson();
        return gson.fromJson(s, DealResult.class);
    }


    /**
     * Reads a plain, uncompressed JSON reply in full and returns it as object text. A top-level
     * array is wrapped under "jarray", so callers can always parse a JSONObject or pass the text
     * to Gson.
     */
    public static String stream2jobject(InputStream is) {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            try {
                while (-1 != (n = is.read(buffer))) {
                    bytes.write(buffer, 0, n);
                }
                // The stream is closed once it has been fully read, which releases the response
                // body.
                is.close();
                // Decoded whole, so a character split between two reads stays intact.
                sb.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                // Wraps arrays: "[1,2]" becomes {"jarray":[1,2]}. For an empty body, charAt(0)
                // throws StringIndexOutOfBoundsException, which the catch below handles.
                if ('[' == sb.charAt(0)) {
                    JSONArray ja = new JSONArray(sb.toString());
                    return "{\"jarray\":" + ja.toString() + "}";
                }

                // A round trip through JSONObject checks the syntax; for example {"a": 1} comes
                // back as {"a":1}.
                JSONObject jo = new JSONObject(sb.toString());
                return jo.toString();
            } catch (Exception e) {
                e.printStackTrace();
                // On a parse error, text starting with '[' is still wrapped unchanged, and
                // anything else is returned raw. An empty body or a read that failed before
                // decoding leaves sb empty, so "" is returned.
                if (sb.length() > 0 && '[' == sb.charAt(0)) {
                    return "{\"jarray\":" + sb.toString() + "}";
                }
                return sb.toString();
            }
        }
        // A null stream, meaning a failed request, gives "".
        return "";
    }

    //查询海贝支付状态
    public ResultCode haiBeiStatusServer(String username, String roleid, String gameid, String orderid, String appid, String agent) {
        // Queries the order's status with username, roleid, gameid, orderid, appid and agent. The
        // reply is parsed with parseAlipayJson, and null means no reply was received.
        ResultCode result = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("c", username);
            json.put("d", roleid);
            json.put("f", gameid);
            json.put("x", orderid);
            json.put("j", appid);
            json.put("k", agent);
            Logger.msg("json :" + json);
            InputStream is = doPostJson(U2Constants.URL_CHARGER_HAAIBEI_STATUS, json.toString());
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseAlipayJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    //盛付通微信支付接口
    public ResultCode WFTServer(String type, double amount, String username, String roleid, String serverid, String gameid, String orderid, String imeil, String appid, String agent, String productname, String productdesc,
                                String fcallback, String attach) {
        // The reply is parsed with parseWXJson; the request JSON is logged only in debug mode.
        // Returns null when the request fails.
        ResultCode result = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("z", type);
            json.put("b", amount);
            json.put("c", username);
            json.put("d", roleid);
            json.put("e", serverid);
            json.put("f", gameid);
            json.put("x", orderid);
            json.put("h", imeil);
            json.put("j", appid);
            json.put("k", agent);
            json.put("l", productname);
            json.put("n", attach);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("盛付通h5json :" + json);
            }
            InputStream is = doPostJson(U2Constants.URL_WFT_WECHAT, json.toString());
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseWXJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ResultCode WPServer(String type, double amount, String username, String roleid, String serverid, String gameid, String orderid, String imeil, String appid, String agent, String productname, String productdesc,
                                String fcallback, String attach) {
        // Same request fields as WFTServer, but posted to URL_CHARGER_WP, logged on every call and
        // parsed with parseWPJson.
        ResultCode result = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("z", type);
            json.put("b", amount);
            json.put("c", username);
            json.put("d", roleid);
            json.put("e", serverid);
            json.put("f", gameid);
            json.put("x", orderid);
            json.put("h", imeil);
            json.put("j", appid);
            json.put("k", agent);
            json.put("l", productname);
            json.put("n", attach);
            Logger.msg("WPjson :" + json);
            InputStream is = doPostJson(U2Constants.URL_CHARGER_WP, json.toString());
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseWPJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 领取代金券
     */
    public String receiveDjq(String cid) {
        // cid and the current username are posted, and the decrypted reply text is returned for
        // the caller to read.
        InputStream is = null;
        JSONObject jsonObject;
        String djqResult = "";
        try {
            jsonObject = new JSONObject();
            jsonObject.put("cid", cid);
            jsonObject.put("username", U2SDKService.userinfo.username);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("ptbjson :" + jsonObject);
            }
            is = doPostJson(U2Constants.RECEIVE_DJQ, jsonObject.toString());
            djqResult = unzip(is);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The callers take "" for a failed request; unzip gives null then.
        return djqResult == null ? "" : djqResult;
    }

    //冰豆自平台兑换并支付
    public ResultCode chargeTTB(int flb, String sb, String type, double amount, double discount, double cost_price, String imeil, String appid, String agent, String username, String trumpetusername, String roleid, String serverid, String gameid, String productname,
                                String productdes, String attach, String fcallbackurl, String cid) {
        // Returns null when no reply arrives or the reply is malformed; otherwise a ResultCode
        // filled by parseTTBJson.
        ResultCode result = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("flb", flb);
            json.put("z", type);
            json.put("sb", sb);
            json.put("b", amount);
            json.put("cid", cid);
            json.put("xx", discount);
            json.put("p", cost_price);
            json.put("c", imeil);
            json.put("d", appid);
            json.put("e", agent);
            json.put("f", username);
            json.put("tr", trumpetusername);
            json.put("x", roleid);
            json.put("h", serverid);
            json.put("j", gameid);
            json.put("k", productname);
            json.put("l", productdes);
            json.put("y", attach);
            json.put("fcallbackurl", fcallbackurl);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("ptbjson :" + json);
            }

            InputStream is;
            // "ptb" selects URL_USER_CHAGETTB. Any other type, null included, selects
            // URL_USER_CHAGEGUA, because "ptb".equals(null) is false.
            if ("ptb".equals(type)) {
                is = doPostJson(U2Constants.URL_USER_CHAGETTB, json.toString());
            } else {
                is = doPostJson(U2Constants.URL_USER_CHAGEGUA, json.toString());
            }
            String s = unzip(is);
            Logger.msg("ptbresult :" + s);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseTTBJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    //代金券自平台兑换并支付
    public ResultCode chargeDZQ(int flb, double discount, String sb, String cid, String type, double amount, String imeil, String appid, String agent, String username, String trumpetusername, String roleid, String serverid, String gameid, String productname,
                                String productdes, String attach, String fcallbackurl, double cost_price) {
        // Same body layout as chargeTTB, with cost_price moved to the end of the parameter list;
        // the endpoint depends on type.
        ResultCode result = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("flb", flb);
            json.put("xx", discount);
            json.put("sb", sb);
            json.put("z", type);
            json.put("cid", cid);
            json.put("b", amount);
            json.put("c", imeil);
            json.put("d", appid);
            json.put("e", agent);
            json.put("f", username);
            json.put("tr", trumpetusername);
            json.put("p", cost_price);
            json.put("x", roleid);
            json.put("h", serverid);
            json.put("j", gameid);
            json.put("k", productname);
            json.put("l", productdes);
            json.put("y", attach);
            json.put("fcallbackurl", fcallbackurl);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("json :" + json);
            }

            InputStream is = null;
            // Handles "ptb", "djq" and "starcoin". Any other value leaves is null, so unzip
            // returns null and the method returns null without a request. A null type makes the
            // String switch throw NullPointerException, which is not caught.
            switch (type) {
                case "ptb":
                    is = doPostJson(U2Constants.URL_USER_CHAGETTB, json.toString());
                    break;
                case "djq":
                    is = doPostJson(U2Constants.URL_USER_CHAGEDJQ, json.toString());
                    break;
                case "starcoin":
                    is = doPostJson(U2Constants.URL_START_PAY, json.toString());
                    break;
            }

            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseTTBJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    //福利支付接口
    public ResultCode chargeFuli(String cid, String type, double amount, String imeil, String appid, String agent, String username, String trumpetusername, String roleid, String serverid, String gameid, String productname,
                                 String productdes, String attach, String fcallbackurl, double cost_price) {
        // Posts to URL_WEL_PAY with no branching and parses with parseTTBJson; returns null on
        // failure.
        ResultCode result = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("z", type);
            json.put("cid", cid);
            json.put("b", amount);
            json.put("c", imeil);
            json.put("d", appid);
            json.put("e", agent);
            json.put("f", username);
            json.put("tr", trumpetusername);
            json.put("p", cost_price);
            json.put("x", roleid);
            json.put("h", serverid);
            json.put("j", gameid);
            json.put("k", productname);
            json.put("l", productdes);
            json.put("y", attach);
            json.put("fcallbackurl", fcallbackurl);


            InputStream is = null;
            is = doPostJson(U2Constants.URL_WEL_PAY, json.toString());
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseTTBJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * 上传异常
     */
    public void sendError(String error) {
        // Sends a form with a single msg field. The reply stream is not read, so the caller gets
        // no outcome.
        ArrayList<U2Pair<String, String>> datas = new ArrayList<>();
        datas.add(new U2Pair<>("msg", error));
        doPostForm(U2Constants.SEND_ERROR, datas);
    }

    /**
     * 游戏接入接口
     * <p>
     * roleId     角色id
     * roleName   角色名
     * roleLevel  修真等级
     * serverId   服务器Id
     * serverName 服务器名
     * power      战力
     * ext        扩展参数 json对象
     */
    public JSONObject setRoleDate(String roleId, String roleName, String roleLevel, String serverId, String serverName, String power, JSONObject ext) {
        // Returns the reply parsed as a JSONObject, or null when the request fails or the reply is
        // malformed.
        JSONObject jo = null;
        try {
            JSONObject json = new JSONObject();
            json.put("z", U2SDKService.userinfo.username);
            json.put("b", U2SDKService.gameId);
            json.put("c", roleId);
            json.put("d", roleName);
            json.put("g", power);
            json.put("e", roleLevel);
            json.put("f", serverId);
            json.put("x", serverName);
            json.put("xh", U2SDKService.userinfo.trumpetusername);
            // h is sent only when ext is non-null and has at least one key, and it is sent as a
            // JSON string, not a nested object.
            if (ext != null && ext.length() > 0) {
                json.put("h", ext.toString());
            }
            json.put("i", U2SDKService.appId);
            InputStream is = doPostJson(U2Constants.URL_SET_ROLE_DATE, json.toString());
            String s = unzip(is);
            if (s != null) {
                jo = new JSONObject(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo;
    }

    /**
     * 用户自己修改的公告
     */
    //公告
    public ResultCode getNoticeBoardMsgChange(String jasonStr) {
        // Same flow as getNoticeBoard against URL_NOTICE_BOARD_MSGCHANGE; a failed request returns
        // an unparsed ResultCode.
        InputStream is = null;
        is = doPostJson(U2Constants.URL_NOTICE_BOARD_MSGCHANGE, jasonStr);
        ResultCode result = new ResultCode();
        try {
            String s = unzip(is);
            if (U2Constants.IS_DEBUG_MODE) {
                Logger.msg("公告栏返回数据：" + s);
            }
            if (s != null) {
                JSONObject json = new JSONObject(s);
                result.parseNoticeBoardJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 金猪宝支付，id为41或42时走海贝福
     */
    public ResultCode chargeJZ(int id, String sb, String type, double amount, String username, String trumpetusername, String roleid, String serverid, Double discount, Double cost_price
            , String gameid, String orderid, String imeil, String appid, String agent, String productname, String productdesc, String fcallback, String attach, String cid) {
        // id 41 or 42 selects URL_HAIBEIFU and any other id selects URL_JZPAY. The reply is parsed
        // with parseH5Json, and null is returned when no reply arrives.
        ResultCode result = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("sb", sb);
            json.put("z", type);
            json.put("b", amount);
            json.put("c", username);
            json.put("d", roleid);
            json.put("e", serverid);
            json.put("f", gameid);
            json.put("xx", discount);
            json.put("p", cost_price);
            json.put("tr", trumpetusername);
            json.put("x", orderid);
            json.put("y", productdesc);
            json.put("h", imeil);
            json.put("j", appid);
            json.put("k", agent);
            json.put("l", productname);
            json.put("n", attach);
            json.put("cid", cid);
            json.put("fcallbackurl", fcallback);
            Logger.msg("金猪宝请求本地服务器数据:" + json);
            InputStream is = null;
            if (41 == id || 42 == id) {
                is = doPostJson(U2Constants.URL_HAIBEIFU, json.toString());
            } else {
                is = doPostJson(U2Constants.URL_JZPAY, json.toString());
            }
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseH5Json(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 海贝福支付
     */
    public ResultCode chargeHaiBei(String type, double amount, String username, String trumpetusername, String roleid, String serverid, Double discount, Double cost_price
            , String gameid, String orderid, String imeil, String appid, String agent, String productname, String productdesc, String fcallback, String attach, String cid) {
        // Posts to URL_CHARGER_HAAIBEI_ZIFUBAO like haiBeiAlipayserver, but adds discount, cost
        // price, trumpet username and product description.
        ResultCode result = null;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("z", type);
            json.put("b", amount);
            json.put("c", username);
            json.put("d", roleid);
            json.put("e", serverid);
            json.put("f", gameid);
            json.put("xx", discount);
            json.put("p", cost_price);
            json.put("tr", trumpetusername);
            json.put("x", orderid);
            json.put("y", productdesc);
            json.put("h", imeil);
            json.put("j", appid);
            json.put("k", agent);
            json.put("l", productname);
            json.put("n", attach);
            json.put("fcallbackurl", fcallback);
            Logger.msg("金猪宝请求本地服务器数据:" + json);
            InputStream is = null;
            is = doPostJson(U2Constants.URL_CHARGER_HAAIBEI_ZIFUBAO, json.toString());
            String s = unzip(is);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseAlipayJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 微信h5充值
     */

    public ResultCode chargeWXH5(String sb, String chargeid, String type, double amount, String cid, String username, String trumpetusername, String roleid, String serverid, Double discount, Double cost_price
            , String gameid, String orderid, String imeil, String appid, String agent, String productname, String productdesc, String fcallback, String attach) {
        // chargeid "22" selects URL_CHARGER_WXH5 and any other value selects URL_CHARGER_NEW_WXH5.
        // The reply is parsed with parseWXH5payJson.
        ResultCode result = null;
        InputStream is;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("z", type);
            json.put("sb", sb);
            json.put("cid", cid);
            json.put("b", amount);
            json.put("c", username);
            json.put("d", roleid);
            json.put("e", serverid);
            json.put("f", gameid);
            json.put("xx", discount);
            json.put("p", cost_price);
            json.put("os", "an");
            json.put("tr", trumpetusername);
            json.put("x", orderid);
            json.put("y", productdesc);
            json.put("h", imeil);
            json.put("j", appid);
            json.put("k", agent);
            json.put("l", productname);
            json.put("n", attach);
            json.put("fcallbackurl", fcallback);

            Logger.msg("金猪宝请求本地服务器数据:" + json);
            if ("22".equals(chargeid)) {
                is = doPostJson(U2Constants.URL_CHARGER_WXH5, json.toString());
            } else {
                is = doPostJson(U2Constants.URL_CHARGER_NEW_WXH5, json.toString());
            }
            String s = unzip(is);
            Logger.msg("金猪宝请求本地服务器数据2:" + s);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseWXH5payJson(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 新支付渠道支付
     */

    public ResultCode SumPay(int pc, String sb, int flb, String type, double amount, String cid, String roleid, String serverid, double discount, double cost_price
            , String orderid, String productname, String productdesc, String fcallback, String attach) {
        // The user, game, device, app and agent ids come from U2SDKService, not from parameters.
        // yun is sent here as a boolean, while getTeliphoneAndQQ sends it as "1" or "0".
        ResultCode result = null;
        InputStream is;
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("pc", pc);
            json.put("flb", flb);
            json.put("z", type);
            json.put("sb", sb);
            json.put("cid", cid);
            json.put("b", amount);
            json.put("d", roleid);
            json.put("e", serverid);
            json.put("xx", discount);
            json.put("p", cost_price);
            json.put("os", "an");
            json.put("x", orderid);
            json.put("y", productdesc);
            json.put("l", productname);
            json.put("n", attach);
            json.put("fcallbackurl", fcallback);
            json.put("c", U2SDKService.userinfo.username);
            json.put("f", U2SDKService.gameId);
            json.put("tr", U2SDKService.userinfo.trumpetusername);
            json.put("h", U2SDKService.dm.imeil);
            json.put("j", U2SDKService.appId);
            json.put("k", U2SDKService.agentId);
            json.put("yun", VeMessageChannelClient.getInstance().isCloudRuntime());
            Logger.msg("金猪宝请求本地服务器数据:" + json);
            is = doPostJson(U2Constants.URL_PAY_SUM, json.toString());
            String s = unzip(is);
            Logger.msg("金猪宝请求本地服务器数据2:" + s);
            if (s != null) {
                json = new JSONObject(s);
                result = new ResultCode();
                result.parseSumPayJson(json);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Maps the reply onto DeductionInfoResult with Gson; null means the request failed or the
     * reply was not valid JSON.
     */
    public DeductionInfoResult checkDeduction(String jasonStr) {
        InputStream is = null;
        is = doPostJson(U2Constants.URL_CHECKDEDUCTION, jasonStr);
        DeductionInfoResult res = null;
        try {
            String s = unzip(is);
            Logger.msg("查询代金券：" + s);
            if (s != null) {
                JSONObject json = new JSONObject(s);
                Gson gson = new Gson();
                res = gson.fromJson(json.toString(), DeductionInfoResult.class);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * SDK初始化接口
     */
    public void initApi(U2InitParams initParams) {
        // Both ids are sent as strings through + "". Every outcome below ends in a call to
        // U2BridgeDelegate.bridge.init with a success flag and a message.
        JSONObject jo = new JSONObject();
        try {
            jo.put("gid", initParams.gameID + "");
            jo.put("appid", initParams.appID + "");
            jo.put("sdk_version", "20250820");
            InputStream is = doPostJson(U2Constants.API_INIT, jo.toString());
            String s = unzip(is);
            Logger.msg("初始化：" + s);
            // TextUtils.isEmpty treats null and "" alike, so a failed request is reported as a
            // network fault.
            if (!TextUtils.isEmpty(s)) {
                Gson gson = new Gson();
                InitResult result = gson.fromJson(s, InitResult.class);
                if (result != null) {
                    // hasInitSuccess and the success callback are reached only when checkValied
                    // passes.
                    if (result.checkValied()) {
                        InitResult.InitData data = result.data;
                        if (data != null) {
                            //是否开启屏幕翻译模式
                            QyFloatState.isFYOPEN = data.open_translation == 1;
                            //设置是否注册限制
                            if (data.accountLimits > 0) {
                                // registerLimit changes only when accountLimits is positive; 0 or
                                // a negative value leaves the earlier limit in place.
                                U2SDKService.registerLimit = data.getAccountLimits();
                            }
                            //判断是否是模拟器
                            if (!U2SDKService.isEmulator) {
                                // The package-list check runs only while isEmulator is false, and
                                // its result can only set the flag to true, never clear it.
                                boolean isEmulator = U2XEmulator.checkSoftwareWithLists(U2SDKService.context,
                                        data.mobilePackageNameList, data.emulatorPackageNameList);
                                if (isEmulator) {
                                    U2SDKService.isEmulator = true;
                                }
                            }
                            //设置支付方式
                            if (!TextUtils.isEmpty(data.pay_page_type) && !TextUtils.isEmpty(data.pay_page_url)
                                    && data.pay_page_url.startsWith("http")) {
                                // H5 payment turns on only when pay_page_type is "h5" and
                                // pay_page_url starts with "http"; otherwise both constants keep
                                // their earlier values.
                                if ("h5".equals(data.pay_page_type)) {
                                    U2Constants.PAY_TYPE_H5 = true;
                                    U2Constants.PAY_H5_URL = data.pay_page_url;
                                }
                            }
                            if (data.isOutOfChina()) {
                                // This flag is only ever cleared here, never set back to true.
                                U2SDKService.IS_CHINA_MAINLAND = false;
                            }

                            // An empty DEVICE or PRODUCT is replaced with "taurus", and a "taurus"
                            // product turns the GMT box off in the check below.
                            String d = Build.DEVICE;
                            String p = Build.PRODUCT;
                            if (TextUtils.isEmpty(d)) {
                                d = "taurus";
                            }

                            if (TextUtils.isEmpty(p)) {
                                p = "taurus";
                            }

                            //设备为gemini或产品为taurus时不开启gmtbox
                            boolean enableGmtbox = !(d.equalsIgnoreCase("gemini") || p.equalsIgnoreCase("taurus"));
                            // For example, DEVICE "gemini" turns it off. DEVICE "a" with PRODUCT
                            // "b" and gmt_box 1 calls initGMTBox directly, while under
                            // isVeGameEngine it also needs yun_gmtbox_open to be 1.
                            if (enableGmtbox) {
                                InitResult.GameInfo ginfo = data.getGameinfo();
                                if (ginfo != null && ginfo.getGmt_box() == 1) {
                                    if (U2SDKService.isVeGameEngine) {
                                        if (data.getYun_gmtbox_open() == 1) {
                                            U2SDKDelegate.get().initGMTBox();
                                        }
                                    } else {
                                        U2SDKDelegate.get().initGMTBox();
                                    }
                                }
                            }
                        }
                        // Set even when data is null, as long as checkValied passed.
                        U2SDKDelegate.get().hasInitSuccess = true;
                        U2BridgeDelegate.bridge.init(true, "初始化成功");
                    } else {
                        Logger.msg("初始化失败,服务器返回err." + result.getMsg());
                        U2BridgeDelegate.bridge.init(false, "初始化失败," + result.getMsg());
                    }
                } else {
                    // Reached when Gson maps a non-empty reply to null; a reply that is not JSON
                    // at all throws instead and is reported by the catch below.
                    U2BridgeDelegate.bridge.init(false, "服务器返回json异常.");
                }
            } else {
                U2BridgeDelegate.bridge.init(false, "网络故障,请检查网络.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including Gson parse errors and null statics, is reported as a
            // failure that carries its message.
            U2BridgeDelegate.bridge.init(false, e.getLocalizedMessage());
        }
    }
}
