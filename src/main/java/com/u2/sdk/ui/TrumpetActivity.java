/*
 * Lists the signed-in user's trumpet accounts in a panel sized to the screen, lets the user add
 * one by name, and lets the user pick one to complete login. onCreate builds the views and then
 * loads the list; mDatas is shared by reference with the adapter, so every reload clears and
 * refills that same list and then notifies the adapter. Tapping a row writes the account's
 * username and id into U2SDKService.userinfo, and sendMessage then asks the server whether that
 * account may be used. On acceptance, the service is started with a login-success extra and the
 * bridge's login callback fires; on refusal, the name is cleared and the login screen is shown
 * again. Another link either opens an installed companion app or opens an invite URL.
 */
package com.u2.sdk.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.core.U2BridgeDelegate;
import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKCore;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.TrumpetResult;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class TrumpetActivity extends Activity implements AdapterView.OnItemClickListener {

    private LinearLayout container_view;
    private TextView tvUsername;//用户名
    private ListView lvTrumpet;//小号列表
    private Button btnAdd;//创建小号
    private TrumpetAdapter adapter;//适配器
    private List<TrumpetResult.DataBean> mDatas;//数据
    private TextView trumpet_fanli_text;
    private TextView trumpet_activity_text;
    private TextView trumpet_finish;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layouts and view ids are resolved by name at runtime through MResource, so each name
        // used here must exist in the host app's resources.
        setContentView(MResource.getIdByName(getApplication(), "layout", "u2_activity_trumpet"));
        mDatas = new ArrayList<>();
        container_view = findViewById(MResource.getIdByName(this, "id", "container_view"));
        // Posting to the view delays the resize until the container is attached and has
        // LayoutParams. In landscape the width is half the display plus 200 px, so a 1920 px
        // display gives 1160; otherwise the width is the display minus 180 px.
        container_view.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) container_view.getLayoutParams();
                // 获取屏幕大小
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                if (U2SDKService.appIsLandscape) {
                    layoutParams.width = width / 2 + 200;
                } else {
                    layoutParams.width = width - 180;
                }
                container_view.setLayoutParams(layoutParams);
            }
        });
        // initView must run before getTrumpet, because the load's result notifies the adapter that
        // initView creates.
        initView();
        getTrumpet();
    }

    private void initView() {
        tvUsername = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_username"));
        tvUsername.setText(U2SDKService.userinfo.username);
        trumpet_fanli_text = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_fanli_text"));
        trumpet_activity_text = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_activity_text"));
        btnAdd = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_add"));
        trumpet_finish = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_finish"));

        // The close link appears only when isVeGameEngine is false; tapping it sets isCloseQuick,
        // reopens login on the core's stored activity, and closes this screen.
        if (!U2SDKService.isVeGameEngine) {
            trumpet_finish.setVisibility(View.VISIBLE);
            trumpet_finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    U2SDKService.isCloseQuick = true;
                    U2SDKCore.getInstance(null).showLogin(U2SDKCore.getInstance(null).activity);
                    if (U2SDKService.isVeGameEngine) {
                        U2CloudTool.cloudUsername = "";
                        U2CloudTool.cloudAuthToken = "";
                    }
                    TrumpetActivity.this.finish();
                }
            });
        } else {
            trumpet_finish.setVisibility(View.GONE);
        }

        btnAdd.setOnClickListener(new View.OnClickListener() {//创建小号监听
            @Override
            public void onClick(View v) {
                // A new EditText is made on each click, so each dialog starts empty and reads its
                // own input.
                final EditText et = new EditText(TrumpetActivity.this);
                new AlertDialog.Builder(TrumpetActivity.this).setTitle("添加小号").setView(
                        et).setNegativeButton("取消", null).setPositiveButton(
                        "确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                String in = et.getText().toString().trim();
                                // Empty input is rejected after trimming; names longer than 8
                                // characters are also rejected, so the longest name accepted is 8
                                // characters.
                                if ("".equals(in)) {
                                    new U2Toast().showLong("昵称不能为空");
                                } else if (8 < in.length()) {
                                    new U2Toast().showLong("昵称长度不能超过8位");
                                } else {
                                    addTrumpet(in);
                                }
                            }
                        }).create().show();
            }
        });

        lvTrumpet = findViewById(MResource.getIdByName(getApplication(), "id", "trumpet_listview"));
        adapter = new TrumpetAdapter(this, mDatas);
        lvTrumpet.setAdapter(adapter);
        lvTrumpet.setOnItemClickListener(this);
        trumpet_fanli_text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//添加下划线
        trumpet_fanli_text.setOnClickListener(new View.OnClickListener() {//点击查看盒子返利监听
            @Override
            public void onClick(View v) {
                // If the companion package is installed, any running process with that exact name
                // is killed before the package is launched with actionId 6 in its extras.
                // Otherwise the invite URL is opened as a new task.
                if (Util.isAppInstalled(TrumpetActivity.this, "com.u2g99.box")) {
                    if (Util.isRunning(TrumpetActivity.this, "com.u2g99.box")) {
                        //可用此方式关闭盒子
                        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                        List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo info : infos) {
                            if (info.processName.equals("com.u2g99.box")) {
                                android.os.Process.killProcess(info.pid);
                            }
                        }
                    }
                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage("com.u2g99.box");
                    Bundle bundle = new Bundle();
                    bundle.putInt("actionId", 6);
                    LaunchIntent.putExtras(bundle);
                    startActivity(LaunchIntent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The agent id is appended directly to U2Constants.URL_INVITE with no
                    // separator added here.
                    Uri uri = Uri.parse(U2Constants.URL_INVITE + U2SDKService.agentId);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        });
        trumpet_activity_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 启动TrumpetActivity
     */
    public static void startSelf(Context context) {
        // The activity reads nothing from its intent; all the data it shows comes from
        // U2SDKService state.
        Intent intent = new Intent(context, TrumpetActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取小号数据
     */
    public void getTrumpet() {
        // Sends the username as "z", the game id as "c", the agent id as "e" and the app id as
        // "f". Only a datas code equal to the string "1" replaces the list contents with
        // result.mdatas; any other code leaves the current list unchanged.
        new U2Task<>(new U2TaskCore<ResultCode>() {

            @Override
            public ResultCode doInBackground() {
                JSONObject json = new JSONObject();
                try {
                    json.put("z", U2SDKService.userinfo.username);
                    json.put("c", U2SDKService.gameId);
                    json.put("e", U2SDKService.agentId);
                    json.put("f", U2SDKService.appId);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return U2HttpApi.getInstance(TrumpetActivity.this).gettrumpet(json.toString());
            }

            @Override
            public void onPostExecute(ResultCode result) {
                if (null != result.datas.getCode() && "1".equals(result.datas.getCode())) {//数据有效
                    mDatas.clear();
                    mDatas.addAll(result.mdatas);
                    adapter.notifyDataSetChanged();
                }
            }
        }).execute();
    }

    /**
     * 添加小号
     *
     * @param in 小号昵称
     */
    public void addTrumpet(final String in) {
        // Sends the same four keys as getTrumpet plus the new name under "x". On code "1", the
        // reply's mdatas holds the whole updated list, which replaces mDatas. Other codes toast
        // the server message, and a null code gives no feedback.
        new U2Task<>(new U2TaskCore<ResultCode>() {

            @Override
            public ResultCode doInBackground() {
                JSONObject json = new JSONObject();
                try {
                    json.put("z", U2SDKService.userinfo.username);
                    json.put("c", U2SDKService.gameId);
                    json.put("e", U2SDKService.agentId);
                    json.put("f", U2SDKService.appId);
                    json.put("x", in);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return U2HttpApi.getInstance(TrumpetActivity.this).addtrumpet(json.toString());
            }

            @Override
            public void onPostExecute(ResultCode result) {
                if (null != result.datas.getCode()) {
                    if ("1".equals(result.datas.getCode())) {
                        new U2Toast().showLong("添加成功");
                        mDatas.clear();
                        mDatas.addAll(result.mdatas);
                        adapter.notifyDataSetChanged();
                    } else {
                        new U2Toast().showLong(result.datas.getMsg());
                    }
                }
            }
        }).execute();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The choice is written into the shared user info before it is verified. If sendMessage
        // refuses the account, only trumpetusername is reset to the empty string, and trumpetId
        // keeps the chosen value.
        U2SDKService.userinfo.trumpetusername = mDatas.get(position).getUsername();
        U2SDKService.userinfo.trumpetId = mDatas.get(position).getId();
        sendMessage(position);
    }

    /**
     * 验证选择的小号是否可用
     */
    public void sendMessage(final int position) {
        // The reply is JSON in which an "a" below 1 means refusal; a missing "a" reads as 0
        // through optInt and so also counts as refusal. On refusal, "b" is shown, this activity
        // finishes and login reopens. A null reply or unparsable JSON does nothing, leaving this
        // screen open.
        new U2Task<String>(new U2TaskCore<String>() {
            @Override
            public String doInBackground() {
                return U2HttpApi.getInstance(TrumpetActivity.this).SendMessageXiaoHao();
            }

            @Override
            public void onPostExecute(String result) {
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (1 > jsonObject.optInt("a")) {
                            new U2Toast().showShort(jsonObject.optString("b"));
                            U2SDKService.userinfo.trumpetusername = "";
                            TrumpetActivity.this.finish();
                            U2SDKCore.getInstance(TrumpetActivity.this).showLogin(TrumpetActivity.this);
                        } else {
                            // isLogin is set before the service starts. The bridge then receives
                            // the chosen row's username and login time, RealNameType as text, and
                            // a fixed success message.
                            U2SDKService.isLogin = true;
                            Intent intent = new Intent(TrumpetActivity.this, U2SDKService.class);
                            intent.putExtra("login_success", "login_success");
                            startService(intent);

                            TrumpetResult.DataBean trumpet = mDatas.get(position);//获取选择的小号
                            U2BridgeDelegate.bridge.login(true, trumpet.getUsername(), trumpet.getLogin_time(),
                                    String.valueOf(U2SDKService.RealNameType),
                                    "登录成功");
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).execute();
    }


    /**
     * Holds the activity's mDatas by reference rather than a copy, so clearing and refilling that
     * list and then calling notifyDataSetChanged is enough to update the rows.
     */
    class TrumpetAdapter extends BaseAdapter {
        public List<TrumpetResult.DataBean> mdatas;
        private final Context context;

        public TrumpetAdapter(Context context, List<TrumpetResult.DataBean> mdatas) {
            this.mdatas = mdatas;
            this.context = context;
        }

        @Override
        public int getCount() {
            return mdatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the data bean; code that needs the row's
            // data reads mDatas directly, as onItemClick does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is given, and recycled views reuse the
            // ViewHolder stored in their tag. Only the nickname is shown, while selection uses the
            // username and id.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(
                        MResource.getIdByName(getApplication(), "layout", "ttw_trumpet_list"),
                        null);
                viewHolder = new ViewHolder();
                viewHolder.nickName = convertView.findViewById(MResource.getIdByName(getApplication(), "id", "lv_trumpet_username"));
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nickName.setText(mdatas.get(position).getNickname());
            return convertView;
        }

        class ViewHolder {
            TextView nickName;
        }

    }
}
