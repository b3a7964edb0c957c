/*
 * Parses server JSON replies for many request types into one mutable object with public fields.
 * Each parse method reads its own set of keys, often short keys such as z, b and c whose role
 * changes from method to method. Each method overwrites only the fields it reads, so values left
 * from an earlier parse on the same instance remain. The login-related parsers also write the
 * username and token into static fields of U2CloudTool. buildJson and getShotName return null, so
 * the type acts in JsonParseInterface only as a parser.
 */
package com.u2.sdk.domain;

import android.content.Context;
import android.text.TextUtils;

import com.u2.sdk.core.U2CloudTool;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResultCode implements JsonParseInterface {
    public int code;

    public String username;
    public String password;
    public String sign;
    public String token;

    public String orderid;

    public long logintime;

    public String msg;

    public String data;
    public String notiurl;
    public String md5;
    public String lmit;
    public String nrz;
    public String frz;
    public String rz;
    public String h5;
    public String severid;
    public String Msg;
    /**
     * Filled by parseTrumpetJson: datas gets the reply's code and message, and mdatas gets one
     * entry per array element.
     */
    public TrumpetResult datas=new TrumpetResult();
    public List<TrumpetResult.DataBean> mdatas=new ArrayList<>();
    public List<DeductionInfoResult.DataBean> Dedumdatas = new ArrayList<>();//抵扣列表

    @Override
    public JSONObject buildJson(Context ctx) {
        return null;
    }

    public String getShotName() {
        return null;
    }

    /**
     * Missing keys fall back to defaults: code becomes 0 and the strings become empty.
     */
    public void parseJson(JSONObject json) {
        code = json.optInt("z", 0);
        username = json.optString("b", "");
        // Clears the shared username when the reply has none, so a user name from earlier is not
        // kept.
        if (TextUtils.isEmpty(username)) {
            U2CloudTool.username = "";
        } else {
            U2CloudTool.username = username;
        }
        password = json.optString("c", "");
        sign = json.optString("d", "");

        token = json.optString("token", "");
        // The shared token falls back to the password value when there is no token. For example,
        // an empty token with c equal to abc leaves U2CloudTool.token as abc.
        if (!TextUtils.isEmpty(token)) {
            U2CloudTool.token = token;
        } else {
            U2CloudTool.token = password;
        }

        // A missing or empty e gives 0. Otherwise optLong parses it, so a numeric string such as
        // 1700 gives 1700, and text that is not a number also gives 0.
        if(json.optString("e", "").isEmpty()){
            logintime = 0;
        }else{
            logintime = json.optLong("e",0);
        }
        msg = json.optString("f", "");
    }

    /**
     * Handles the token and login time the same way as parseJson. It also reads the order id, sid
     * and the nrz, lmit, frz and rz strings, and takes msg from x instead of f.
     */
    public void parseLoginJson(JSONObject json) {
        code = json.optInt("z", 0);
        username = json.optString("b", "");

        if (TextUtils.isEmpty(username)) {
            U2CloudTool.username = "";
        } else {
            U2CloudTool.username = username;
        }
        password = json.optString("c", "");
        sign = json.optString("d", "");
        orderid = json.optString("h", "");
        nrz = json.optString("nrz", "");
        lmit = json.optString("lmit", "");
        frz = json.optString("frz", "");
        rz = json.optString("rz", "");
        severid=json.optString("sid","");

        token = json.optString("token", "");
        if (!TextUtils.isEmpty(token)) {
            U2CloudTool.token = token;
        } else {
            U2CloudTool.token = password;
        }
        if(json.optString("e", "").isEmpty()){
            logintime = 0;
        }else{
            logintime = json.optLong("e",0);
        }

        msg = json.optString("x", "");
    }

    /**
     * 退出登录 接口解析
     *
     * @param json
     */
    public void loginoutJson(JSONObject json) {
        code = json.optInt("z", 0);
        msg = json.optString("b", "");
    }

    public void regJson(JSONObject json) {
        code = json.optInt("z", 0);
        username = json.optString("b", "");
        password = json.optString("c", "");
        // Both msg and sign come from key d, so after this call they always hold the same text.
        msg = json.optString("d", "");
        sign = json.optString("d", "");
        if(json.optString("e", "").isEmpty()){
            logintime = 0;
        }else{
            logintime = json.optLong("e",0);
        }
    }

    public void oneregJson(JSONObject json) {
        code = json.optInt("z", 0);
        username = json.optString("b", "");
        msg = json.optString("c", "");
    }

    public void parseTTBJson(JSONObject json) {
        code = json.optInt("z", 0);
        orderid = json.optString("b", "");
        msg = json.optString("c", "");
    }

    /**
     * The key roles differ from parseTTBJson: here b is the message and c the data, while
     * parseTTBJson reads b as the order id and c as the message.
     */
    public void parseWXJson(JSONObject json) {
        code = json.optInt("z", 0);
        data = json.optString("c", "");
        msg = json.optString("b", "");
    }

    public void parseWPJson(JSONObject json) {
        code = json.optInt("z", 0);
        msg = json.optString("b", "");
        data = json.optString("c", "");
    }

    public void parseAlipayJson(JSONObject json) {
        code = json.optInt("z", 0);
        msg = json.optString("b", "");
        data = json.optString("c", "");
    }

    public void parseSumPayJson(JSONObject json) {
        code = json.optInt("z", 0);
        msg = json.optString("b", "");
        data = json.optString("c", "");
        h5=json.optString("h5","0");
    }

    public void parseH5Json(JSONObject json) {
        code = json.optInt("z", 0);
        msg = json.optString("b", "");
        data = json.optString("c", "");
    }
    public void parseTTBTwoJson(JSONObject json) {
        code = json.optInt("z", 0);
        data = json.optString("b", "");
        msg = json.optString("c", "");
        nrz = json.optString("nrz", "");
        frz = json.optString("frz", "");
        lmit = json.optString("lmit", "");
    }

    public void parseVisitorBindingJson(JSONObject json) {
        code = json.optInt("z", 0);
        username = json.optString("b", "");
        password = json.optString("c", "");
        msg = json.optString("d", "");

    }
    /**
     * Unlike the z-keyed parsers, this reply uses the long key names code, data and msg.
     */
    public void parseNoticeBoardJson(JSONObject json) {
        code = json.optInt("code", 0);
        data = json.optString("data", "");
        msg = json.optString("msg", "");
    }
    /**
     * Appends to mdatas without clearing it, so parsing twice on one instance keeps the entries
     * from both replies. A missing data key, or one that is not an array, leaves the list
     * unchanged.
     */
    public void parseTrumpetJson(JSONObject json) {
        datas.setCode(json.optString("code",""));
        datas.setMsg(json.optString("msg",""));
        JSONArray data = json.optJSONArray("data");
        if(data!=null) {
            for (int i = 0; i < data.length(); i++) {
                JSONObject jsonObject = data.optJSONObject(i);
                TrumpetResult.DataBean Trumpet = new TrumpetResult.DataBean();
                Trumpet.setUsername(jsonObject.optString("username",""));
                Trumpet.setNickname(jsonObject.optString("nickname",""));
                Trumpet.setSign(jsonObject.optString("sign",""));
                Trumpet.setId(jsonObject.optString("id",""));
                Trumpet.setLogin_time(jsonObject.optString("login_time",""));
                mdatas.add(Trumpet);
            }
        }

    }
    public void parseWXH5payJson(JSONObject json) {
        // The reply's code goes into Msg as a string, not into the int code, which keeps its
        // earlier value.
        Msg = json.optString("code", "");
        data = json.optString("data", "");
        msg = json.optString("msg", "");

    }

    /**
     * 查询订单号返回成功 失败
     * @param json
     */
    public void parseOrderidJson(JSONObject json) {
        code = json.optInt("z", 0);
        msg = json.optString("b", "");
    }

    public double discount;

    public void parseDiscountJson(JSONObject json) {
            code = json.optInt("code", 0);
            // A missing data key yields 1.0; optDouble also parses numeric strings, so the text
            // 0.8 gives 0.8.
            discount = json.optDouble("data", 1);
            msg = json.optString("msg", "");

    }

    public void parseSFTWXJson(JSONObject json) {
        code = json.optInt("z", 0);
        // When c is an object, data keeps its JSON text and the three fields below are read from
        // the parsed object. If c is a plain string, only data is set.
        data = json.optString("c", "");
        JSONObject cJson = json.optJSONObject("c");
        if (cJson != null) {
            Msg = cJson.optString("MsgSender", "");
            notiurl = cJson.optString("SHENGURLWX_NOTIFY_URL", "");
            md5 = cJson.optString("SHENGURL_MD5_KEY", "");
        }

        msg = json.optString("b", "");
    }


    public void parseGFWXJson(JSONObject json) {
        code  = json.optInt("code", 0);
        data  = json.optString("data", "");
        msg   = json.optString("msg", "");

    }

    public void parseGFJson(JSONObject json) {
        code  = json.optInt("z", 0);
        data  = json.optString("c", "");
        msg   = json.optString("b", "");

    }

    public String url;

    public void parseCFTJson(JSONObject json){
        code  = json.optInt("z", 0);
        url   = json.optString("b", "");
        msg   = json.optString("c", "");
        orderid = json.optString("d","");
    }

}
