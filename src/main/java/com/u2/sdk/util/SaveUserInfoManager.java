/*
 * Stores string values in a FastKV store named data, encrypting both key and value with Encrypt on
 * write and decrypting them on read. getInstance must run first because it creates the shared
 * store. The store is built only once, so only the first context passed is used.
 */
package com.u2.sdk.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import third.fastkv.FastKV;

/**
 * 类的作用:保存用户信息单例
 */

public class SaveUserInfoManager {
    private static SaveUserInfoManager saveUserInfoUtil;
    private static FastKV kv;

    private SaveUserInfoManager(){

    }

    public static SaveUserInfoManager getInstance ( Context context ) {
        if ( saveUserInfoUtil == null ) {
            saveUserInfoUtil = new SaveUserInfoManager();
        }
        initStore(context);
        return saveUserInfoUtil;
    }

    private static void initStore ( Context context ) {
        if ( kv == null ) {
            //使用自定义名字
            Logger.msg("初始化sd卡目录");
            kv = new FastKV.Builder(context,"data").build();
        }
    }

    public void save ( String key, String jsonStr) {
        kv.remove(Encrypt.encrypt(key)).commit();
        kv.putString(Encrypt.encrypt(key), Encrypt.encrypt(jsonStr)).commit();
    }

    public void remove ( String key) {
        kv.remove(Encrypt.encrypt(key)).commit();
    }

    public String get ( String key ) {
        String jsonStr = kv.getString(Encrypt.encrypt(key),"");
        // A missing key reads as empty and returns empty without calling decrypt.
        return !jsonStr.isEmpty() ? Encrypt.decrypt(jsonStr) : "";
    }

    public Map<String, String> getAll () {
        Map<String, Object> map = kv.getAll();
        Map<String, String> decodeMap =new HashMap<>();
        if (map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                // Every stored key and value is decrypted, and each value is cast to String, so
                // the store is expected to hold only strings.
                decodeMap.put(Encrypt.decrypt(key), Encrypt.decrypt((String) map.get(key)));
            }
        }
        return decodeMap;
    }

    /**
     * A null context throws IllegalArgumentException instead of a NullPointerException.
     */
    public static String getPackageName (Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Should not be null");
        }
        return context.getPackageName();
    }
}
