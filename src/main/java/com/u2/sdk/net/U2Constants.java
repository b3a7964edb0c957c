/*
 * Table of server addresses plus two mutable switches. Every address is built by appending a fixed
 * path to BASE_URL when the class initializes, so setting u2sdk.base only works if it is set
 * before that. The switches are plain public statics that other SDK code writes.
 */
package com.u2.sdk.net;

/**
 * Server addresses and global switches of the SDK.
 */
public class U2Constants {

    /**
     * False unless some caller sets it; this class itself never reads it.
     */
    public static boolean IS_DEBUG_MODE = false;

    // Set from the init reply (U2HttpApi.initApi) when the server asks for the H5 pay page.
    public static boolean PAY_TYPE_H5 = false;
    /**
     * It has no initial value, so it stays null until assigned.
     */
    public static String PAY_H5_URL;

    // The system property u2sdk.base points every address below at another server.
    public static final String BASE_URL = System.getProperty("u2sdk.base", "https://api.sdk-vendor.example");

    public static final String API_INIT = BASE_URL + "/sdk/init";

    // Account
    public static final String URL_USER_LOGIN = BASE_URL + "/sdk/user/login";
    public static final String URL_USER_REGISTER = BASE_URL + "/sdk/user/register";
    public static final String URL_USER_MOBILE_REGISTER = BASE_URL + "/sdk/user/mobile_register";
    /**
     * The constant names here do not always match their paths (this one ends in onekey_register),
     * so find an address by its path rather than by its name.
     */
    public static final String URL_USER_ONKEY2REGISTER = BASE_URL + "/sdk/user/onekey_register";
    public static final String URL_USER_TOURIST = BASE_URL + "/sdk/user/tourist";
    public static final String URL_USER_TOURIST_BINDING = BASE_URL + "/sdk/user/tourist_binding";
    public static final String URL_USER_LOGIN_OUT = BASE_URL + "/sdk/user/logout";
    public static final String URL_WEICHAT_LOGIN = BASE_URL + "/sdk/user/wechat_login";
    public static final String URL_USER_IDENTIFYCODE = BASE_URL + "/sdk/user/identify_code";
    public static final String URL_IDENTIFY = BASE_URL + "/sdk/user/identify";
    public static final String URL_IMSI_USERINFO = BASE_URL + "/sdk/user/by_imei";
    public static final String FOR_GET_PASSWORD = BASE_URL + "/sdk/user/forget_password";
    public static final String CHANGE_PASSWORD = BASE_URL + "/sdk/user/change_password";
    public static final String BIND_PHONE = BASE_URL + "/sdk/user/bind_phone";
    public static final String CHANGE_BIND_CHECK = BASE_URL + "/sdk/user/change_bind_check";
    public static final String SUMBIT_CHANGE_PHONE = BASE_URL + "/sdk/user/change_phone";
    public static final String SEND_TIME = BASE_URL + "/sdk/user/online_time";

    // Trumpets (sub-accounts)
    public static final String URL_TRUMPET = BASE_URL + "/sdk/trumpet/list";
    public static final String URL_ADD_TRUMPET = BASE_URL + "/sdk/trumpet/add";
    public static final String CHANGE_TRUMPET_NICK = BASE_URL + "/sdk/trumpet/nickname";
    /**
     * Despite its name, this address is the trumpet login path.
     */
    public static final String SEND_MESSAGE_XIAOHAO = BASE_URL + "/sdk/trumpet/login";

    // Notices, service, role, logs
    public static final String URL_NOTICE_BOARD = BASE_URL + "/sdk/notice/get";
    public static final String URL_NOTICE_BOARD_MSGCHANGE = BASE_URL + "/sdk/notice/read";
    public static final String URL_GETSERVICE_TELANDQQ = BASE_URL + "/sdk/service/contact";
    public static final String URL_SET_ROLE_DATE = BASE_URL + "/sdk/role/report";
    public static final String SEND_ERROR = BASE_URL + "/sdk/log/error";
    public static final String MESSAGE_LIST = BASE_URL + "/sdk/message/list";
    // Screen translation (fytapi/QyGameScreenShotEntry)
    public static final String URL_TRANSLATE = BASE_URL + "/translate";

    // Float window home
    public static final String GET_MAIN_DATAS = BASE_URL + "/sdk/home/main";
    public static final String GET_MAIN_GONGLUE = BASE_URL + "/sdk/home/guide";
    public static final String GET_DATA_NUMBER = BASE_URL + "/sdk/home/red_dot";
    /**
     * The name says time, but the path is the server list of the float home.
     */
    public static final String GET_SERVER_TIME = BASE_URL + "/sdk/home/servers";

    // Gifts
    public static final String GET_GIFT_DATA = BASE_URL + "/sdk/gift/list";
    public static final String GET_PAY_GIFT = BASE_URL + "/sdk/gift/pay_list";
    public static final String GET_MY_GIFT = BASE_URL + "/sdk/gift/mine";
    public static final String GET_GIFT_RECEIVE = BASE_URL + "/sdk/gift/receive";

    // Rebates
    public static final String SUMBIT_FANLI = BASE_URL + "/sdk/rebate/submit";
    public static final String FANLI_LIST = BASE_URL + "/sdk/rebate/list";
    public static final String FANLI_RECORD = BASE_URL + "/sdk/rebate/record";

    // Coupons
    public static final String GET_DJQ_DATA = BASE_URL + "/sdk/coupon/list";
    public static final String RECEIVE_DJQ = BASE_URL + "/sdk/coupon/receive";
    /**
     * There are two separate coupon-check addresses: this one under coupon and URL_GET_PAYDATA
     * under pay (check_coupon).
     */
    public static final String URL_CHECKDEDUCTION = BASE_URL + "/sdk/coupon/check";

    // Payment
    public static final String URL_GET_PAYWAY = BASE_URL + "/sdk/pay/channels";
    public static final String URL_GET_PAYDATA = BASE_URL + "/sdk/pay/check_coupon";
    public static final String URL_PAY_SUM = BASE_URL + "/sdk/pay/sum";
    /**
     * The name ends in 1 but the path ends in sum2; URL_PAY_SUM is the plain sum path.
     */
    public static final String URL_PAY_SUM1 = BASE_URL + "/sdk/pay/sum2";
    public static final String URL_CHECK_ORDER = BASE_URL + "/sdk/pay/check_order";
    public static final String GET_PAY_SUCCEED = BASE_URL + "/sdk/pay/status";
    public static final String URL_ORDER_SEARCH = BASE_URL + "/sdk/pay/orders";
    public static final String CHARGE_RECORD = BASE_URL + "/sdk/pay/record";
    /**
     * The two balance queries (ptb_balance, djq_balance) are distinct from the pay paths
     * URL_USER_CHAGETTB and URL_USER_CHAGEDJQ below.
     */
    public static final String URL_USER_PAYTTB = BASE_URL + "/sdk/pay/ptb_balance";
    public static final String URL_USER_PAYDJQ = BASE_URL + "/sdk/pay/djq_balance";
    public static final String URL_USER_CHAGETTB = BASE_URL + "/sdk/pay/ptb";
    public static final String URL_USER_CHAGEDJQ = BASE_URL + "/sdk/pay/djq";
    public static final String URL_USER_CHAGEGUA = BASE_URL + "/sdk/pay/guazi";
    public static final String URL_START_PAY = BASE_URL + "/sdk/pay/starcoin";
    public static final String URL_WEL_PAY = BASE_URL + "/sdk/pay/welfare";
    public static final String URL_CHARGER_ZIFUBAO = BASE_URL + "/sdk/pay/alipay";
    /**
     * Several channels come in pairs, such as alipay/alipay2 and wxh5/wxh5_2; the second form is a
     * separate path, not an alias.
     */
    public static final String URL_CHARGER_NEW_ZIFUBAO = BASE_URL + "/sdk/pay/alipay2";
    public static final String URL_CHARGER_WXH5 = BASE_URL + "/sdk/pay/wxh5";
    public static final String URL_CHARGER_NEW_WXH5 = BASE_URL + "/sdk/pay/wxh5_2";
    public static final String URL_CHARGER_HAAIBEI_ZIFUBAO = BASE_URL + "/sdk/pay/haibei_alipay";
    /**
     * The haibei channel has its own status query, apart from GET_PAY_SUCCEED and URL_CHECK_ORDER.
     */
    public static final String URL_CHARGER_HAAIBEI_STATUS = BASE_URL + "/sdk/pay/haibei_status";
    public static final String URL_HAIBEIFU = BASE_URL + "/sdk/pay/haibei";
    public static final String URL_JZPAY = BASE_URL + "/sdk/pay/jz";
    public static final String URL_WFT_WECHAT = BASE_URL + "/sdk/pay/wft_wechat";
    public static final String URL_CHARGER_WP = BASE_URL + "/sdk/pay/wp";

    // Platform coin (ptb) top-up
    public static final String GET_PTB_PAY_WAY = BASE_URL + "/sdk/ptb/channels";
    public static final String URL_ALIPAY_PTB = BASE_URL + "/sdk/ptb/alipay";
    /**
     * The ptb top-up keeps its own Alipay and WeChat paths, each with a second form, apart from
     * the game pay paths above.
     */
    public static final String URL_ALIPAY_PTB2 = BASE_URL + "/sdk/ptb/alipay2";
    public static final String URL_WECHAT_PTB = BASE_URL + "/sdk/ptb/wechat";
    public static final String URL_WECHAT_PTB2 = BASE_URL + "/sdk/ptb/wechat2";

    // Web pages; URL_INVITE gets the agent id appended
    public static final String URL_INVITE = BASE_URL + "/page/invite?agent=";
    public static final String URL_USER_AGREMENT = BASE_URL + "/page/agreement";
    public static final String URL_PRIVACY_POLICY = BASE_URL + "/page/privacy";
    public static final String URL_CHILDREN_PROTECTION = BASE_URL + "/page/children";
    public static final String URL_THIRD_PARTY_LIST = BASE_URL + "/page/third_party";
    public static final String WEBVIEW_FEEDBACK = BASE_URL + "/page/feedback";
}
