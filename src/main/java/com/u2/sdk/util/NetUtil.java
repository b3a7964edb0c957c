/*
 * Sends form-encoded POST requests through a shared OkHttp client and delivers their results on
 * the main thread. request and requestEncrypt both go through post, which builds the body on a
 * ThreadPoolManager thread and enqueues the call. It then reads and unescapes the response and
 * either passes the text through or parses it with Gson, according to the callback's mType. The
 * main-thread Handler is created by getInstance and the client lazily by getClient, and every
 * request shares both.
 */
package com.u2.sdk.util;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.u2.sdk.net.U2Constants;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.net.U2HttpDns;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import com.google.gson.Gson;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class NetUtil {
    public static NetUtil instance;
    private OkHttpClient client;
    private static Handler handler;

    /**
     * The main-looper handler is only assigned here, so post depends on the object having been
     * obtained through getInstance.
     */
    public static NetUtil getInstance() {
        if (null == instance) {
            synchronized (NetUtil.class) {
                instance = new NetUtil();
                handler = new Handler(Looper.getMainLooper());
            }
        }
        return instance;
    }

    /**
     * 发起请求
     *
     * @param url   请求地址
     * @param param 请求参数
     */
    public <T> void request(String url, ArrayMap<String, Object> param, final U2HttpCallback<T> callback) {
        post(url, param, false, callback);
    }

    /**
     * 发起加密请求
     *
     * @param url   请求地址
     * @param param 请求参数
     */
    public <T> void requestEncrypt(String url, ArrayMap<String, Object> param, final U2HttpCallback<T> callback) {
        post(url, param, true, callback);
    }

    public OkHttpClient getClient() {
        // Built once and reused by every request. It keeps up to 3 idle connections for 120 s,
        // resolves hostnames with U2HttpDns, and dispatches calls on the ThreadPoolManager
        // executor rather than OkHttp's own.
        if (null == client) {
            client = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(3, 120L, TimeUnit.SECONDS))
                    .dns(new U2HttpDns())
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .dispatcher(new Dispatcher(ThreadPoolManager.getInstance().getService()))
                    .build();
        }
        return client;
    }
    public OkHttpClient getDownloadClient() {
        // Unlike getClient, each call builds a new client, with 60 s connect, read and write
        // timeouts.
        return new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(3, 120L, TimeUnit.SECONDS))
                .dns(new U2HttpDns())
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .dispatcher(new Dispatcher(ThreadPoolManager.getInstance().getService()))
                .build();
    }
    /**
     * encrypted: parameters are sent as encrypted JSON and then compressed, and the
     * response is unzipped. All work runs on a pool thread, and callbacks are always posted to the
     * main looper.
     */
    private <T> void post(String url, ArrayMap<String, Object> param, boolean encrypted, final U2HttpCallback<T> callback) {
        ThreadPoolManager.getInstance().addTask(() -> {
            long sendTime = System.currentTimeMillis();
            byte[] dstParams;
            try {
                // In plain mode this gives "k=v&" pairs with a trailing "&", and values are
                // URL-encoded.
                String paramString = getParam(param, encrypted);
                dstParams = paramString.getBytes(StandardCharsets.UTF_8);
                if (encrypted) {
                    // In encrypted mode the encrypted text is compressed and replaces the plain
                    // bytes. The content type stays form-urlencoded in both modes.
                    dstParams = U2HttpApi.compress(paramString.getBytes(StandardCharsets.UTF_8));
                }
                RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), dstParams);
                Request request = new Request.Builder()
                        .post(body)
                        .url(url)
                        .build();
                // enqueue returns at once and OkHttp calls back on a dispatcher thread, so every
                // outcome below is forwarded through handler to reach the main thread.
                getClient().newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        handler.post(() -> callback.onFail(e));
                    }

                    @Override
                    public void onResponse(Call call, Response resp) throws IOException {
                        if (null == resp) {
                            handler.post(() -> callback.onFail(new Exception("response is null")));
                            return;
                        }
                        // Any non-2xx status closes the response and reports failure with the same
                        // message as an empty body.
                        if (resp.isSuccessful()) {
                            ResponseBody body = resp.body();
                            if (body == null) {
                                handler.post(() -> callback.onFail(new Exception("response bopdy is null")));
                                return;
                            }
                            // The end time is taken before the body is read, so the logged
                            // duration covers sending and headers but not body download or
                            // unzipping.
                            long endTime = System.currentTimeMillis();
                            String result = null;
                            if (encrypted) {
                                result = U2HttpApi.unzip(body.byteStream());
                            } else {
                                BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream(), StandardCharsets.UTF_8));
                                String line;
                                // Each line gets a trailing newline, so a body of ok becomes
                                // "ok\n", which is not empty and reaches onSuccess. A body with no
                                // lines leaves result empty and ends in onFail.
                                result = "";
                                while ((line = reader.readLine()) != null) {
                                    result += line + "\n";
                                }
                                reader.close();
                            }
                            result = decode(result);
                            if (TextUtils.isEmpty(result)) {
                                handler.post(() -> callback.onFail(new Exception("返回 空")));
                            } else {
                                // A String mType gets the raw text through an unchecked cast. Any
                                // other type is parsed by Gson inside the main-thread runnable, so
                                // a parse error is raised there rather than passed to onFail.
                                if(callback.mType == String.class){
                                    String finalResult = result;
                                    handler.post(() -> callback.onSuccess((T) finalResult));
                                }else{
                                    String finalResult1 = result;
                                    handler.post(() -> {
                                        Gson gson  = new Gson();
                                        callback.onSuccess(gson.fromJson(finalResult1, callback.mType));
                                    });
                                }
                            }
                            long requstTime = endTime - sendTime;
                            // The plaintext of an encrypted request is logged in debug mode only.
                            if (encrypted) {
                                if (U2Constants.IS_DEBUG_MODE) {
                                    Logger.msg(" \nWancms connect result" + "\n" + url + "\nparams = " + param.toString() + "\ncode = " + resp.code() + "\nresult = " + result + "\n耗时 = " + requstTime + "ms");
                                }
                            } else {
                                // The plain path logs the full url with its query string on every
                                // successful response, whatever the debug flag.
                                Logger.msg(" \nWancms connect result" + "\n" + url + "?" + paramString + "\ncode = " + resp.code() + "\nresult = " + result + "\n耗时 = " + requstTime + "ms");
                            }
                        } else {
                            resp.close();
                            handler.post(() -> callback.onFail(new Exception("返回 空")));
                        }
                    }
                });
            } catch (Exception ex) {
                // A failure while building the request is reported to the callback.
                handler.post(() -> callback.onFail(ex));
            }
        });
    }

    /**
     * A null map gives an empty string. Encrypted mode serialises the map as JSON and encrypts
     * that text. Plain mode URL-encodes each value but not the keys, so name mapped to "a b"
     * becomes "name=a%20b&". Pair order follows the map's iteration.
     */
    public static String getParam(Map<String, Object> map, boolean encrypted) {
        StringBuilder param = new StringBuilder();
        if (map != null) {
            if (encrypted) {
                JSONObject jsonObject = new JSONObject(map);
                param = new StringBuilder(Encrypt.encrypt(jsonObject.toString()));
            } else {
                for (Map.Entry<String, Object> m : map.entrySet()) {
                    param.append(m.getKey()).append("=").append(Uri.encode(String.valueOf(m.getValue()))).append("&");
                }
            }
        }
        return param.toString();
    }

    private String decode(String unicodeStr) {
        if (unicodeStr == null) {
            return null;
        }
        StringBuilder retBuf = new StringBuilder();
        int maxLoop = unicodeStr.length();
        for (int i = 0; i < maxLoop; i++) {
            if ('\\' == unicodeStr.charAt(i)) {
                if (i < maxLoop - 5 && (('u' == unicodeStr.charAt(i + 1)) || ('U' == unicodeStr.charAt(i + 1)))) {
                    try {
                        retBuf.append((char) Integer.parseInt(unicodeStr.substring(i + 2, i + 6), 16));
                        i += 5;
                    } catch (NumberFormatException localNumberFormatException) {
                        retBuf.append(unicodeStr.charAt(i));
                    }
                } else {
                    retBuf.append(unicodeStr.charAt(i));
                }
            } else {
                retBuf.append(unicodeStr.charAt(i));
            }
        }
        return retBuf.toString();
    }

}
