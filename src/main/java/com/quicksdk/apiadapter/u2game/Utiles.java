/*
 * Static helpers for the adapter: reading the logged-in UID, parsing strings to numbers with a
 * default on failure, scaling amounts by 100 and formatting money with BigDecimal, formatting
 * timestamps in seconds, filling empty GameRoleInfo fields with a default, and working out age
 * from a birth date. The methods do not depend on each other. Only getUid reads shared state, the
 * UserInfo held by the UserAdapter singleton, so it needs a completed login.
 */
package com.quicksdk.apiadapter.u2game;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.Date;

public class Utiles {
    private static final String TAG = ActivityAdapter.TAG;


    /**
     * 获取渠道返回的UID
     *
     * @param activity
     * @return
     */
    public static String getUid(Activity activity) {
        // A user must be logged in: getUserInfo returns null before login and after logout, and
        // the next line reads from the result.
        UserInfo userInfo = UserAdapter.getInstance().getUserInfo(activity);
        // 优先使用平台UID
        String platformUid = userInfo.getPlatformUid();
        String uid = userInfo.getUID();
        Log.d(TAG, "getUid: platformUid == " + platformUid);
        Log.d(TAG, "getUid: uid == " + uid);
        // Returns the platform UID when it is non-empty, otherwise the channel UID. For example,
        // an empty platform UID with UID "u100" returns "u100".
        return TextUtils.isEmpty(platformUid) ? uid : platformUid;
    }



    /**
     * @desc   字符串转long类型
     * @param data
     * @param default_long
     * @return
     */
    public static long stringToLong(String data,long default_long) {
        long value = default_long;
        try {
            // Any parse failure, such as null, blank text, a decimal like "3.5" or a value outside
            // the long range, keeps the default and is only logged.
            value = Long.valueOf(data);
        } catch (Exception e) {
            Log.d(TAG, "stringToLong: "+e.toString());
        }
        return value;
    }

    /**
     * @desc   字符串转int类型
     * @param data
     * @param default_int
     * @return
     */
    public static int stringToInt(String data,int default_int) {
        int value = default_int;
        try {
            // Same fallback rule as stringToLong, except that values outside the int range, such
            // as "3000000000", also return the default.
            value = Integer.valueOf(data);
        } catch (Exception e) {
            Log.d(TAG, "stringToInt: "+e.toString());
        }
        return value;
    }

    /**
     * @desc   字符串转float类型
     * @param data
     * @param default_float
     * @return
     */
    public static float stringToFloat(String data,int default_float) {
        float value = default_float;
        try {
            // Accepts decimals and exponents such as "1.5" or "2e3". The int default is widened to
            // float, and null or non-numeric input returns it.
            value = Float.valueOf(data);
        } catch (Exception e) {
            Log.d(TAG, "stringToFloat: "+e.toString());
        }
        return value;
    }

    /**
     * @desc   元为单位转成分，保留两位小数，String类型
     * @param price
     * @return
     */
    public static String dealMoneyToFen(double price) {
        // 1. 转成BigDecimal
        BigDecimal orderInfoAmount = BigDecimal.valueOf(price);
        // BigDecimal.valueOf uses the double's shortest decimal form, so 0.1 times 100 is exactly
        // 10.0 and formats as "10.00". Digits past two places round half-even (0.12345 gives
        // "12.34"), and the decimal separator follows the default locale.
        BigDecimal bigDecimalMoney = orderInfoAmount.multiply(new BigDecimal(100));
        DecimalFormat df = new DecimalFormat("0.00");
        String money = df.format(bigDecimalMoney);
        Log.d(TAG, "pay: orderInfo.getAmount() == "+price);
        Log.d(TAG, "pay: money == "+money);
        return money;
    }

    /**
     * @desc   元为单位转成分，int类型
     * @param price
     * @return
     */
    public static int dealMoneyToFenWithInteger(double price) {
        BigDecimal orderInfoAmount = BigDecimal.valueOf(price);
        BigDecimal bigDecimal = orderInfoAmount.multiply(new BigDecimal(100));
        // intValue drops the fraction, and for results beyond the int range it keeps only the low
        // 32 bits. For example, 12.345 becomes 1234.5 and then 1234.
        int money = bigDecimal.intValue();
        Log.d(TAG, "pay: orderInfo.getAmount() == "+price);
        Log.d(TAG, "pay: money == "+money);
        return money;
    }

    /**
     * @desc   元为单位转成分，long类型
     * @param price
     * @return
     */
    public static long dealMoneyToFenWithLong(double price) {
        BigDecimal orderInfoAmount = BigDecimal.valueOf(price);
        BigDecimal bigDecimal = orderInfoAmount.multiply(new BigDecimal(100));
        // Same truncation as the int version but with a 64-bit range: 19.999 becomes 1999.9 and
        // then 1999.
        long money = bigDecimal.longValue();
        Log.d(TAG, "pay: orderInfo.getAmount() == "+price);
        Log.d(TAG, "pay: money == "+money);
        return money;
    }

    /**
     * @desc   float类型转换
     * @param price
     * @return
     */
    public static float dealMoneyWithFloat(double price) {
        // Takes the exact binary value of the double, not BigDecimal.valueOf, and narrows it to
        // float precision. No scaling by 100 happens here.
        BigDecimal orderInfoAmount = new BigDecimal(price);
        float money = orderInfoAmount.floatValue();
        Log.d(TAG, "pay: orderInfo.getAmount() == "+price);
        Log.d(TAG, "pay: money == "+money);
        return money;
    }

    /**
     * @desc   金额保留两位小数
     * @param price
     * @return
     */
    public static String dealMoney(double price) {
        // 1. 转成BigDecimal
        BigDecimal bigDecimalMoney = BigDecimal.valueOf(price);
        // Formats the amount itself, not scaled by 100. For example, 5 gives "5.00" and 1.005
        // gives "1.00" under half-even rounding, using the locale's decimal separator.
        DecimalFormat df = new DecimalFormat("0.00");
        String money = df.format(bigDecimalMoney);
        Log.d(TAG, "pay: orderInfo.getAmount() == "+price);
        Log.d(TAG, "pay: money == "+money);
        return money;
    }

    /**
     * @desc   时间戳转String
     * @param timestamp
     * @return
     */
    public static String dateUtils(String timestamp) {
        // Stays empty when timestamp is null or not a whole number.
        String time = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // The input is read as seconds and multiplied by 1000 to get Date's milliseconds, then
            // formatted in the device's default time zone.
            long aLong = Long.parseLong(timestamp);
            Date date = new Date(aLong * 1000);
            time = sdf.format(date);
            Log.d(TAG, "dateUtils: time == "+time);
        }catch (Exception e){
            Log.e(TAG, "dateUtils: "+e.toString());
        }
        return time;
    }

    /**
     * @desc   检测参数类
     * @param roleInfo
     * @return
     */
    public static GameRoleInfo checkRoleInfo(GameRoleInfo roleInfo, String defaultValue) {
        Log.d(TAG, "checkRoleInfo: ");
        // Each null or empty field is overwritten on the object itself with defaultValue, so the
        // caller's object is changed as well as returned. Fields that already have text are kept.
        if(TextUtils.isEmpty(roleInfo.getServerID())){
            Log.e(TAG, "checkRoleInfo: getServerID is "+roleInfo.getServerID());
            roleInfo.setServerID(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getServerName())){
            Log.e(TAG, "checkRoleInfo: getServerName is "+roleInfo.getServerName());
            roleInfo.setServerName(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getGameRoleName())){
            Log.e(TAG, "checkRoleInfo: getGameRoleName is "+roleInfo.getGameRoleName());
            roleInfo.setGameRoleName(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getGameRoleID())){
            Log.e(TAG, "checkRoleInfo: getGameRoleID is "+roleInfo.getGameRoleID());
            roleInfo.setGameRoleID(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getGameBalance())){
            Log.e(TAG, "checkRoleInfo: getGameBalance is "+roleInfo.getGameBalance());
            roleInfo.setGameBalance(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getVipLevel())){
            Log.e(TAG, "checkRoleInfo: getVipLevel is "+roleInfo.getVipLevel());
            roleInfo.setVipLevel(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getGameRoleLevel())){
            Log.e(TAG, "checkRoleInfo: getGameRoleLevel is "+roleInfo.getGameRoleLevel());
            roleInfo.setGameUserLevel(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getPartyName())){
            Log.e(TAG, "checkRoleInfo: getPartyName is "+roleInfo.getPartyName());
            roleInfo.setPartyName(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getRoleCreateTime())){
            Log.e(TAG, "checkRoleInfo: getRoleCreateTime is "+roleInfo.getRoleCreateTime());
            roleInfo.setRoleCreateTime(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getPartyId())){
            Log.e(TAG, "checkRoleInfo: getPartyId is "+roleInfo.getPartyId());
            roleInfo.setPartyId(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getGameRoleGender())){
            Log.e(TAG, "checkRoleInfo: getGameRoleGender is "+roleInfo.getGameRoleGender());
            roleInfo.setGameRoleGender(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getGameRolePower())){
            Log.e(TAG, "checkRoleInfo: getGameRolePower is "+roleInfo.getGameRolePower());
            roleInfo.setGameRolePower(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getPartyRoleId())){
            Log.e(TAG, "checkRoleInfo: getPartyRoleId is "+roleInfo.getPartyRoleId());
            roleInfo.setPartyRoleId(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getPartyRoleName())){
            Log.e(TAG, "checkRoleInfo: RoleCreateTime is "+roleInfo.getPartyRoleName());
            roleInfo.setPartyRoleName(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getProfession())){
            Log.e(TAG, "checkRoleInfo: getProfession is "+roleInfo.getProfession());
            roleInfo.setProfession(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getProfessionId())){
            Log.e(TAG, "checkRoleInfo: getProfessionId is "+roleInfo.getProfessionId());
            roleInfo.setProfessionId(defaultValue);
        }
        if(TextUtils.isEmpty(roleInfo.getFriendlist())){
            Log.e(TAG, "checkRoleInfo: getFriendlist is "+roleInfo.getFriendlist());
            // The friend list ignores defaultValue and is set to "{}", an empty JSON object.
            roleInfo.setFriendlist("{}");
        }

        return roleInfo;
    }

    /**
     * 获取年龄
     * @param Birthday
     * @return
     */
    public static int getAge(String Birthday){
        // Expects ISO yyyy-MM-dd text. LocalDate.parse throws DateTimeParseException for any other
        // form, and nothing here catches it. java.time is available only from Android API level
        // 26.
        LocalDate birth = LocalDate.parse(Birthday);
        LocalDate now = LocalDate.now();    // 当前时间

        // Counts completed years only: a birth date one day short of ten years ago gives 9, and
        // exactly ten years ago gives 10.
        Period p=Period.between(birth,now); //Period是一个日期间隔

        return p.getYears();
    }

    /**
     * 根据生日(yyyyMMdd)获取年龄
     * @param channelBirthday
     * @return
     */
    public static int getAgeByBirthday(String channelBirthday){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        int age = 0;
        try {
            // Parses compact yyyyMMdd text, rewrites it as yyyy-MM-dd and applies the same period
            // logic as getAge. SimpleDateFormat is lenient by default, so an out-of-range month or
            // day rolls over into a later date instead of failing. Text that cannot be parsed
            // leaves age at 0.
            date = simpleDateFormat.parse(channelBirthday);
            String format = sm.format(date);
            LocalDate birth = LocalDate.parse(format);
            LocalDate now = LocalDate.now();    // 当前时间
            Period p=Period.between(birth,now); //Period是一个日期间隔
            age=p.getYears();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "getAgeByBirthday: age == "+age);
        return age;
    }

}
