/*
 * Builds the customer-service panel of the side window and returns its root view. Each getInstance
 * call inflates a fresh landscape or portrait layout into the static containerView, and the
 * constructor then wires the contact rows and buttons. The targets of these depend on
 * U2SDKService.isLogin: logged-in users are routed through WindowHomePage and others through
 * WindowForgetPassword. Contact text is read from U2SDKService fields at build time, and the QQ
 * and wx1 rows are hidden when their value is null or empty. Taps open a WindowWeb page, start an
 * external app or the dialer, or copy text to the clipboard; url() appends signed login parameters
 * to the feedback address.
 */
package com.u2.sdk.sideview;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.RoleData;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.Md5Util;

import java.util.List;

import third.toast.U2Toast;

public class WindowKefu implements OnClickListener {


    private static WindowKefu windowKefu;
    /**
     * Root of the most recently inflated layout. It is static so that getInstance can return what
     * the constructor assigned, and each new build replaces it.
     */
    private static LinearLayout containerView;
    private final LayoutInflater inflater;
    private final Context mContext;
    private LinearLayout fankui;
    private TextView role_copy;
    private TextView jump_promble;
    private TextView qq_text;
    private TextView wx_text;
    private TextView wx_text1;
    private TextView tel_text;
    /**
     * Used only as the first line of the role text that role_copy puts on the clipboard.
     */
    private final String gamename;


    private final TextView close;
    private final ImageView back;


    /**
     * Both branches end by constructing a new WindowKefu, so every call inflates a new layout. The
     * constructor writes containerView as a side effect, and that view is what gets returned.
     */
    public static LinearLayout getInstance(Context context, String gamename) {
        if (containerView == null) {
            windowKefu = new WindowKefu(context, gamename);
        } else {
            windowKefu = null;
            containerView = null;
            windowKefu = new WindowKefu(context, gamename);
        }
        return containerView;
    }


    @SuppressLint("InflateParams")
    WindowKefu(Context context, String gamename) {
        mContext = context;
        this.gamename = gamename;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // The flag is read once, at construction, so a change of orientation only shows after
        // getInstance is called again.
        if (U2SDKService.appIsLandscape) {
            containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_kefu_lan"), null);
        } else {
            containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(context, "layout", "window_kefu_p"), null);
        }


        // close and back are looked up here rather than in init because they are final; onClick
        // tells them apart by comparing view ids.
        close = containerView.findViewById(MResource.getIdByName(context, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(context, "id", "back"));
        back.setOnClickListener(this);



        // Must run after containerView is assigned, since every lookup in init goes through it.
        init();
    }

    private void init() {
        fankui = containerView.findViewById(MResource.getIdByName(mContext, "id", "fankui"));
        fankui.setOnClickListener(this);
        qq_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "qq_text"));
        wx_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "wx_text"));
        wx_text1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "wx_text1"));
        tel_text = containerView.findViewById(MResource.getIdByName(mContext, "id", "tel_text"));
        role_copy = containerView.findViewById(MResource.getIdByName(mContext, "id", "role_copy"));
        jump_promble = containerView.findViewById(MResource.getIdByName(mContext, "id", "jump_promble"));
        // The FAQ page is keyed by the logged-in username, or by U2SDKService.agentId before
        // login, and is pushed onto whichever window host matches the login state.
        jump_promble.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (U2SDKService.isLogin) {
                    WindowHomePage.addView(WindowWeb.getInstance(mContext, "常见问题", "http://sdk.vendor.example/appview/server/index?username=" + U2SDKService.userinfo.username));
                } else {
                    WindowForgetPassword.addView(WindowWeb.getInstance(mContext, "常见问题", "http://sdk.vendor.example/appview/server/index?cpsId=" + U2SDKService.agentId));
                }

            }
        });

        // Unlike the other contact rows, role_copy and fankui share the class-level onClick and
        // are dispatched by id.
        role_copy.setOnClickListener(this);


        qq_text.setText("客服QQ:" + U2SDKService.service_qq);
        wx_text.setText("微信号  (" + U2SDKService.service_wx + ")");
        wx_text1.setText("返利客服:点击跳转");
        // Hides both the row and its view_wx companion, so an empty service_wx1 leaves no
        // clickable wx_text1 behind.
        if (U2SDKService.service_wx1 == null || "".equals(U2SDKService.service_wx1)) {
            containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_wx")).setVisibility(View.GONE);
            containerView.findViewById(MResource.getIdByName(mContext, "id", "view_wx")).setVisibility(View.GONE);
        }
        if (U2SDKService.service_qq == null || "".equals(U2SDKService.service_qq)) {
            containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_qq")).setVisibility(View.GONE);
            containerView.findViewById(MResource.getIdByName(mContext, "id", "view_qq")).setVisibility(View.GONE);
        }
        // The phone row has no empty check, so it stays visible even when service_tel is null or
        // empty.
        tel_text.setText("投诉电话:" + U2SDKService.service_tel);


        qq_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpQQ(U2SDKService.service_qq);
            }
        });

        wx_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // jumpwx copies service_wx, the same value passed here.
                jumpwx(U2SDKService.service_wx);
            }
        });

        wx_text1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // service_wx1 is used directly as the page address, which is why its row is hidden
                // when the value is empty.
                WindowHomePage.addView(WindowWeb.getInstance(mContext, "问题反馈", U2SDKService.service_wx1));
            }
        });
        tel_text.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in; the user still has to
                // place the call.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + U2SDKService.service_tel));
                mContext.startActivity(dialIntent);
            }
        });

    }

    /**
     * Opens a chat intent built from the given number only if one of the two packages checked by
     * isQQClientAvailable is installed; otherwise it shows a toast.
     */
    private void jumpQQ(String qq) {
        if (isQQClientAvailable(mContext)) {

            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            new U2Toast().showLong("未安装手机qq");
        }
    }

    /**
     * Copies service_wx as plain text to the clipboard and confirms with a toast; no other app is
     * launched.
     */
    private void jumpwx(String wx) {


        ClipboardManager clipboardManager = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("simple text", U2SDKService.service_wx);
        clipboardManager.setPrimaryClip(clipData);
        new U2Toast().showLong("已复制");


    }


    /**
     * 判断手机是否装有qq客户端
     */
    public boolean isQQClientAvailable(Context mContext) {
        // Scans the full list of installed packages and returns true on the first case-insensitive
        // match of either name. A null list or no match returns false.
        final PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if ("com.tencent.qqlite".equalsIgnoreCase(pn)
                        || "com.tencent.mobileqq".equalsIgnoreCase(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The checks are separate ifs rather than else-ifs; each tap runs only the branch whose view
     * id matches, provided the layout ids are distinct.
     */
    @Override
    public void onClick(View v) {
        if (back.getId() == v.getId()) {
            // Back removes the current page from the host for the current login state, while close
            // hides that host (see GoneViewshowFloat).
            if (U2SDKService.isLogin) {
                WindowHomePage.remove();
            } else {
                WindowForgetPassword.remove();
            }
        }
        if (close.getId() == v.getId()) {
            if (U2SDKService.isLogin) {
                WindowHomePage.GoneViewshowFloat();
            } else {
                WindowForgetPassword.GoneView();
            }
        }

        // Both branches open the same signed feedback URL. url() reads
        // U2SDKService.userinfo.username even on the not-logged-in branch.
        if (fankui.getId() == v.getId()) {
            if (U2SDKService.isLogin) {
                WindowHomePage.addView(WindowWeb.getInstance(mContext, "问题反馈", url(U2Constants.WEBVIEW_FEEDBACK)));
            } else {
                WindowForgetPassword.addView(WindowWeb.getInstance(mContext, "问题反馈", url(U2Constants.WEBVIEW_FEEDBACK)));
            }
        }
        if (role_copy.getId() == v.getId()) {
            // Without role data nothing is copied; the toast tells the user to obtain the role
            // info from inside the game first.
            if (U2SDKService.roleData == null) {
                new U2Toast().showLong("获取信息失败,请从游戏中获取");
                return;
            }
            RoleData roleData = U2SDKService.roleData;
            // Builds one field per line in a fixed order, starting with gamename, followed by the
            // game, server and role ids and names, level, account and trname.
            String data = "游戏名:" + gamename + "\n游戏id:" + roleData.gid + "\n区服id:" + roleData.serverid + "\n区服名:" + roleData.servername + "\n角色id:" + roleData.roleid + "\n" +
                    "角色名:" + roleData.roleName + "\n角色等级:" + roleData.roleLevel + "\n账号:" + roleData.username + "\n小号:" + roleData.trname;
            ClipboardManager clipboardManager = (ClipboardManager)
                    mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("simple text", data);
            clipboardManager.setPrimaryClip(clip);
            new U2Toast().showLong("复制成功");
        }
    }

    /**
     * Appends gameid, username, logintime, sign and device as a query string, so the passed url is
     * expected to have no query of its own.
     */
    public String url(String url) {
        String appkey = "APP_KEY_PLACEHOLDER";
        String time = String.valueOf(System.currentTimeMillis());
        // Dropping the last three digits turns milliseconds into seconds: "1234567890123" becomes
        // "1234567890". The same value goes into both the signed string and the query.
        String timeStr = time.substring(0, time.length() - 3);
        String sign = "username=" + U2SDKService.userinfo.username + "&appkey=" + appkey + "&logintime=" + timeStr;
        // The signature is the MD5 of username, appkey and logintime joined in that fixed order,
        // so the receiving side must rebuild the string identically.
        sign = Md5Util.md5(sign);
        return url + "?" + "gameid=" + U2SDKService.gameId + "&" + "username=" + U2SDKService.userinfo.username + "&" + "logintime=" + timeStr + "&" + "sign=" + sign + "&" + "device=android";

    }
}
