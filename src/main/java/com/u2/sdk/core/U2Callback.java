package com.u2.sdk.core;

/**
 * 回调接口
 */
public interface U2Callback {

    /**
     * 初始化
     * @param result 是否成功
     * @param message 相关信息
     */
    void init(boolean result, String message);
    
    /**
     * 登录
     * @param result 是否成功
     * @param username 用户名
     * @param loginTime 登录时间
     * @param realNameType 实名类型
     * @param message 相关信息
     */
    void login(boolean result, String username, String loginTime, String realNameType, String message);
    
    /**
     * 登出
     * @param username 用户名
     */
    void logout(String username);
    
    /**
     * 支付
     * @param result 是否成功
     * @param message 相关信息
     */
    void pay(boolean result, String message);
    
}
