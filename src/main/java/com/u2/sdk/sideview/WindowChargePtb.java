/*
 * Builds the recharge panel for buying coins. It offers a grid of six preset amounts plus a
 * free-entry field, a choice between the "wx" and "zfb" payment paths, and a submit button. init
 * wires the views, fills the preset amounts, creates the grid cells and fetches the available
 * payment channels in the background into ptbPayWay. Select indexes the shared data array, where
 * slots 0 to 5 hold the presets and slot 6 the typed value. On submit, the panel reads
 * data[Select] and gathers user and device fields from U2SDKService. It then sends an order
 * request whose reply either starts the Alipay SDK or opens a WindowWeb page.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.u2.sdk.core.U2SDKCore;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.PtbPayWay;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.NumUtil;
import com.u2.sdk.util.ThreadPoolManager;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class WindowChargePtb implements View.OnClickListener {
  /**
   * Index into data and viewdatas for the chosen amount. Values 0 to 5 are presets, and 6 means
   * the typed amount, which has no cell in viewdatas. It starts at 0, matching the cell that
   * CrateText highlights first.
   */
  private int Select;
  private static LinearLayout containerView;
  private final LayoutInflater inflater;
  private static WindowChargePtb windowChargePtb;
  private final List<TextView> viewdatas = new ArrayList<>();
  /**
   * Seven coin amounts: six presets set in init, and slot 6 written from the text field.
   */
  private final int[] data = new int[7];
  private final Context mContext;
  private final ImageView back;
  private final TextView close;
  private GridLayout grid;
  private LinearLayout lin_wx;
  private LinearLayout lin_zfb;
  private EditText edit_ptb;
  private TextView sumbit;
  /**
   * Set only after a successful channel fetch and null until then; both pay requests read their
   * channel value from it.
   */
  private PtbPayWay ptbPayWay;
  /**
   * Order fields filled in onClick on submit and read by the background pay request.
   */
  private String outTradeNo, payType, amount, username, osType, imei, appId, agentId,
      goodsName;
  /**
   * true selects the wx path and false the zfb path; the panel starts on wx.
   */
  private boolean iswx = true;

  private ImageView select_wx, select_zfb;
  private String serverId;
  private final HamePageMessage hamePageMessage;

  WindowChargePtb(Context context, HamePageMessage hamePageMessage) {
    mContext = context;
    this.hamePageMessage = hamePageMessage;
    inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    containerView =
        (LinearLayout)
            inflater.inflate(
                MResource.getIdByName(context, "layout", "window_charge_ptb"), null);
    close = containerView.findViewById(MResource.getIdByName(context, "id", "close"));
    close.setOnClickListener(this);
    back = containerView.findViewById(MResource.getIdByName(context, "id", "back"));
    back.setOnClickListener(this);
    init();
  }

  /**
   * Builds a fresh panel on every call, dropping any previous static references, and returns the
   * new root view.
   */
  public static LinearLayout getInstance(
      Context context, HamePageMessage hamePageMessage) {
    if (containerView == null) {
      windowChargePtb = new WindowChargePtb(context, hamePageMessage);
    } else {
      windowChargePtb = null;
      containerView = null;
      windowChargePtb = new WindowChargePtb(context, hamePageMessage);
    }
    return containerView;
  }

  private void init() {
    edit_ptb =
        containerView.findViewById(MResource.getIdByName(mContext, "id", "edit_ptb"));
    lin_wx =
        containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_wx"));
    lin_zfb =
        containerView.findViewById(MResource.getIdByName(mContext, "id", "lin_zfb"));
    grid = containerView.findViewById(MResource.getIdByName(mContext, "id", "grid"));
    sumbit =
        containerView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
    select_wx =
        containerView.findViewById(MResource.getIdByName(mContext, "id", "select_wx"));
    select_zfb =
        containerView.findViewById(MResource.getIdByName(mContext, "id", "select_zfb"));
    lin_wx.setOnClickListener(this);
    lin_zfb.setOnClickListener(this);
    sumbit.setOnClickListener(this);
    edit_ptb.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {}

          // An emptied field falls back to the first preset. Otherwise the parsed number is stored
          // in data[6] and becomes the selection, so submit uses the typed amount.
          @Override
          public void afterTextChanged(Editable s) {
            if (edit_ptb.getText().toString().isEmpty()) {
              select(0);
            } else {
              data[6] = NumUtil.stringToInt(edit_ptb.getText().toString());
              select(6);
            }
          }
        });

    // Preset coin amounts for grid cells 0 to 5; slot 6 is left for the typed value.
    data[0] = 100;
    data[1] = 200;
    data[2] = 500;
    data[3] = 1000;
    data[4] = 2000;
    data[5] = 5000;
    CrateText();
    getpayway();
  }

  /**
   * Creates the six preset cells in a 3x2 grid: the column is i % 3, the first three cells go in
   * row 0 and the rest in row 1. For example, i = 4 lands in column 1, row 1, and as a
   * middle-column cell it gets 10dp side margins that space the three cells apart. Sizes are dp
   * values multiplied by the display density.
   */
  private void CrateText() {
    final float scale = mContext.getResources().getDisplayMetrics().density;
    for (int i = 0; 6 > i; i++) {
      TextView text = new TextView(mContext);
      grid.addView(text);
      GridLayout.LayoutParams layoutParams =
          (GridLayout.LayoutParams) text.getLayoutParams();
      layoutParams.columnSpec = GridLayout.spec(i % 3, 1, 1);
      if (3 > i) {
        layoutParams.rowSpec = GridLayout.spec(0, 1, 1);
      } else {
        layoutParams.rowSpec = GridLayout.spec(1, 1, 1);
      }
      if (1 == i % 3) {
        layoutParams.leftMargin = (int) (10 * scale);
        layoutParams.rightMargin = (int) (10 * scale);
      }
      layoutParams.topMargin = (int) (5 * scale);
      layoutParams.bottomMargin = (int) (5 * scale);
      layoutParams.height = (int) (30 * scale);
      text.setText(data[i] + "");
      text.setGravity(Gravity.CENTER);
      layoutParams.setGravity(Gravity.FILL);
      text.setLayoutParams(layoutParams);
      text.setTextColor(Color.parseColor("#2598ff"));
      text.setBackgroundResource(MResource.getIdByName(mContext, "drawable", "u2_white3"));
      viewdatas.add(text);
      // The index is copied to a final local so each lambda keeps its own cell number.
      final int index = i;
      text.setOnClickListener(view -> select(index));
    }
    // Highlights cell 0 up front because Select starts at 0. Background tint requires API 21 or
    // later.
    viewdatas.get(0).setTextColor(Color.parseColor("#ffffff"));
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
      viewdatas.get(0).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2598ff")));
  }

  /**
   * Moves the highlight. Any previous preset cell is reset to blue text on white, then a preset s
   * is painted white on blue. s = 6 only clears the old highlight, since the typed amount has no
   * cell, and going from 6 to 6 changes nothing visible.
   */
  public void select(int s) {
    if (6 == s) {
      if (6 != Select) {
        viewdatas.get(Select).setTextColor(Color.parseColor("#2598ff"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
      }
      Select = 6;
    } else {
      if (6 != Select) {
        viewdatas.get(Select).setTextColor(Color.parseColor("#2598ff"));
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
      }
      Select = s;
      viewdatas.get(s).setTextColor(Color.parseColor("#ffffff"));
      if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) viewdatas.get(Select).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2598ff")));
    }
  }

  /**
   * Fetches the channel config off the main thread. Only a reply whose z is "1" is kept; anything
   * else, including null, shows a failure toast and leaves ptbPayWay unset.
   */
  public void getpayway() {
    new U2Task<PtbPayWay>(
        new U2TaskCore<PtbPayWay>() {
          @Override
          public PtbPayWay doInBackground() {
            return U2HttpApi.getInstance(mContext).PtbChargeWay();
          }

          @Override
          public void onPostExecute(PtbPayWay ptbPayWay) {
            if (ptbPayWay != null) {
              if ("1".equals(ptbPayWay.getZ())) {
                WindowChargePtb.this.ptbPayWay = ptbPayWay;
              } else {
                new U2Toast().showLong("获取支付渠道失败");
              }
            } else {
              new U2Toast().showLong("获取支付渠道失败");
            }
          }
        })
        .execute();
  }

  /**
   * Requests a zfb order using the channel value from ptbPayWay and the fields set in onClick. If
   * the reply's z is "1", the panel is popped and the order string in c is handed to the Alipay
   * SDK; otherwise the message in b is shown. Null or unparseable replies are ignored without
   * feedback.
   */
  private void Alipay() {
    new U2Task<String>(
        new U2TaskCore<String>() {
          @Override
          public String doInBackground() {
            return U2HttpApi.getInstance(mContext)
                .PtbAlipay(
                    ptbPayWay.getC().getZfb(),
                    payType,
                    amount,
                    username,
                    serverId,
                    imei,
                    osType,
                    agentId,
                    goodsName,
                    appId,
                    outTradeNo);
          }

          @Override
          public void onPostExecute(String s) {
            if (s != null) {
              try {
                JSONObject jsonObject = new JSONObject(s);
                if ("1".equals(jsonObject.optString("z"))) {
                  back.performClick();
                  payTask(jsonObject.optString("c"));
                } else {
                  new U2Toast().showShort(jsonObject.optString("b"));
                }
              } catch (JSONException ignored) {
              }
            }
          }
        })
        .execute();
  }

  /**
   * Runs PayTask.payV2 on a pool thread rather than the calling thread, using the activity held by
   * U2SDKCore. The catch covers only failures while queuing the task, not the payment itself.
   */
  private void payTask(final String payInfo) {
    try {
      ThreadPoolManager.getInstance()
          .addTask(
              () -> {
                PayTask alipay =
                    new PayTask(U2SDKCore.getInstance(null).activity);
                alipay.payV2(payInfo, true);
              });
    } catch (Exception e) {
      e.printStackTrace();
      new U2Toast().showLong("支付失败" + e);
    }
  }

  /**
   * Follows the same request flow for the wx path. On success the panel is popped and the URL in c
   * opens in a WindowWeb page, with mode 3 when the wx channel value is 3 and mode 1 otherwise.
   */
  private void wxpay() {
    new U2Task<String>(
        new U2TaskCore<String>() {
          @Override
          public String doInBackground() {
            return U2HttpApi.getInstance(mContext)
                .PtbWxpay(
                    ptbPayWay.getC().getWx(),
                    payType,
                    amount,
                    username,
                    serverId,
                    imei,
                    osType,
                    agentId,
                    goodsName,
                    appId,
                    outTradeNo);
          }

          @Override
          public void onPostExecute(String s) {
            if (s != null) {
              try {
                JSONObject jsonObject = new JSONObject(s);
                if ("1".equals(jsonObject.optString("z"))) {
                  back.performClick();
                  if (3 == ptbPayWay.getC().getWx()) {
                    WindowHomePage.addView(
                        WindowWeb.getInstance(
                            mContext,
                            "微信支付",
                            jsonObject.optString("c"),
                            true,
                            3));
                  } else {
                    WindowHomePage.addView(
                        WindowWeb.getInstance(
                            mContext,
                            "微信支付",
                            jsonObject.optString("c"),
                            true,
                            1));
                  }
                } else {
                  new U2Toast().showLong(jsonObject.optString("b"));
                }
              } catch (JSONException ignored) {
              }
            }
          }
        })
        .execute();
  }

  @Override
  public void onClick(View view) {
    if (back.getId() == view.getId()) {
      WindowHomePage.remove();
    }
    if (close.getId() == view.getId()) {
      WindowHomePage.GoneViewshowFloat();
    }
    // Submit takes the current selection and the static session values at click time, then sends
    // the request for whichever path iswx selects.
    if (sumbit.getId() == view.getId()) {
      Util.blockDoubleClick(view);
      payType = iswx ? "wx" : "zfb";
      // The amount is the coin count divided by 10, as a decimal string: selecting 500 gives
      // "50.0", and a typed 35 gives "3.5".
      amount = data[Select] / 10d + "";
      username = U2SDKService.userinfo.username;
      osType = "an";
      outTradeNo = getOutTradeNo();
      imei = U2SDKService.dm.imeil;
      appId = U2SDKService.appId;
      agentId = U2SDKService.agentId;
      serverId = U2SDKService.serverId;
      goodsName = "金币:" + data[Select];
      if (iswx) {
        wxpay();
      } else {
        Alipay();
      }
    }
    // Payment path toggles: tapping the row that is already chosen changes nothing, otherwise the
    // flag flips and the two check icons swap.
    if (lin_wx.getId() == view.getId()) {
      if (iswx) {
        return;
      }
      iswx = true;
      select_wx.setImageResource(
          MResource.getIdByName(mContext, "drawable", "recharge_selection"));
      select_zfb.setImageResource(
          MResource.getIdByName(mContext, "drawable", "recharge_unchecked"));
    }

    if (lin_zfb.getId() == view.getId()) {
      if (iswx) {
        iswx = false;
        select_wx.setImageResource(
            MResource.getIdByName(mContext, "drawable", "recharge_unchecked"));
        select_zfb.setImageResource(
            MResource.getIdByName(mContext, "drawable", "recharge_selection"));
      }
    }
  }

  /**
   * The order number is the current millisecond time followed by four digits. nextInt(9999) gives
   * 0 to 9998, and % 9000 + 1000 maps that into 1000 to 9999; for example, 9500 becomes 1500 and
   * 42 becomes 1042.
   */
  private String getOutTradeNo() {
    long time = System.currentTimeMillis();
    Random rnd = new Random();
    int n = rnd.nextInt(9999);
    n = n % 9000 + 1000;
    return "" + System.currentTimeMillis() + n;
  }
}
