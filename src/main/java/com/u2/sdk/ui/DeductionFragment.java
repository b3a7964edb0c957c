/*
 * Shows a bottom-anchored, full-screen dialog in which the player picks a deduction coupon for a
 * payment. The caller passes a callback, the charge amount, the current coupon id and the pay type
 * through setDeduction, then shows the fragment. onCreateDialog builds the window, finds the views
 * and starts getData, which posts those values with the user, game, agent and app ids and fills
 * two lists from the reply: group 1 fills the tappable list and group 0 the second list. Tapping a
 * usable coupon, or the confirm button, hands that coupon or null to the callback and closes the
 * dialog.
 */
package com.u2.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.adapter.DeductionAdapter;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.domain.DeductionInfoResult;
import com.u2.sdk.domain.SetOnSelectDeduction;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抵扣劵dialog
 */
public class DeductionFragment extends DialogFragment implements AdapterView.OnItemClickListener,View.OnClickListener {

    /**
     * Set from getActivity in onCreateDialog and used for every resource-name lookup and for the
     * adapters.
     */
    private Context context;
    private Dialog dialog;

    /**
     * 没有抵扣券时的提示
     */
    private TextView tag;
    private ImageView ivClose;
    /**
     * 可选抵扣券数量
     */
    private TextView coupon_number;
    private TextView sure;
    private ListView listView;
    private ListView listView2;
    /**
     * adapter shows mDatas in listView, the only list that answers taps; adapter2 shows mDatas2 in
     * listView2.
     */
    private DeductionAdapter adapter;
    private DeductionAdapter adapter2;

    private LinearLayout sum_lin;
    private RelativeLayout re_button;

    /**
     * Filled from group 1 of the reply, and each entry is marked usable with av "1".
     */
    private final List<DeductionInfoResult.DataBean> mDatas = new ArrayList<>();
    /**
     * Filled from group 0 of the reply, and each entry is marked with av "0".
     */
    private final List<DeductionInfoResult.DataBean> mDatas2 = new ArrayList<>();

    /**
     * These four are set by setDeduction: getData sends paytype and charge_money, and the reply
     * handler compares cid with each coupon id.
     */
    private SetOnSelectDeduction setOnSelectDeduction;
    private Double charge_money = 0.0;
    private String cid;
    private String paytype;

    private final int select = 1;
    private final int selectcoupon = -1;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        context = getActivity();
        // The style, layouts and view ids are all looked up by resource name through MResource.
        dialog = new Dialog(getActivity(), MResource.getIdByName(context,
                "style", "style_dialog"));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The landscape flag picks the layout, and in landscape getData also leaves the list
        // heights as the layout sets them.
        if (U2SDKService.appIsLandscape) {
            dialog.setContentView(MResource.getIdByName(context,
                    "layout", "u2_fragment_deduction_lan"));
        } else {
            dialog.setContentView(MResource.getIdByName(context,
                    "layout", "u2_fragment_deduction"));
        }
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // Bottom gravity with MATCH_PARENT width and height makes the dialog window fill the
        // screen.
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        // initView must run before initData, because initData attaches adapters to the lists found
        // there and the reply handler writes to the views found there.
        initView();
        initData();
        return dialog;
    }

    private void initView() {
        sum_lin = dialog.findViewById(MResource.getIdByName(context,
                "id", "sum_lin"));
        tag = dialog.findViewById(MResource.getIdByName(context,
                "id", "tag"));

        sure = dialog.findViewById(MResource.getIdByName(context,
                "id", "sure"));
        // The confirm button goes to onClick, which reports that no coupon is chosen.
        sure.setOnClickListener(this);
        ivClose = dialog.findViewById(MResource.getIdByName(context, "id", "deduction_close"));
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        listView = dialog.findViewById(MResource.getIdByName(context,
                "id", "fragment_deduction_listview"));
        listView2 = dialog.findViewById(MResource.getIdByName(context,
                "id", "fragment_deduction_listview2"));

        coupon_number = dialog.findViewById(MResource.getIdByName(context,
                "id", "coupon_number"));

        re_button = dialog.findViewById(MResource.getIdByName(context, "id", "re_button"));
    }



    private void initData() {
        adapter = new DeductionAdapter(context, mDatas);
        adapter2 = new DeductionAdapter(context, mDatas2);
        listView.setAdapter(adapter);
        listView2.setAdapter(adapter2);
        // Only the first list gets the item listener, so coupons shown in the second list cannot
        // be picked.
        listView.setOnItemClickListener(this);
        getData();
    }

    public void getData() {
        new U2Task<>(new U2TaskCore<DeductionInfoResult>() {
            @Override
            public DeductionInfoResult doInBackground() {
                JSONObject json = new JSONObject();
                try {
                    // The body carries the signed-in user name and the game, agent and app ids
                    // from U2SDKService, plus the values from setDeduction; U2SDKService.userinfo
                    // must be non-null here.
                    json.put("z", U2SDKService.userinfo.username);
                    json.put("e", U2SDKService.gameId);
                    json.put("f", U2SDKService.agentId);
                    json.put("b", U2SDKService.appId);
                    json.put("paytype", paytype);
                    json.put("mm", charge_money);
                } catch (JSONException e) {
                    // A failed put is only logged, and the request still goes out with whatever
                    // keys were added.
                    e.printStackTrace();
                }
                return U2HttpApi.getInstance(context).checkDeduction(json.toString());
            }

            @Override
            public void onPostExecute(DeductionInfoResult result) {
                // A null result or any code other than "1" leaves the dialog as built, with both
                // lists empty and no hint shown.
                if (result != null && "1".equals(result.getCode())) {
                    // A reply with one group only, or with a null group, has the missing group
                    // taken as an empty list, so both groups below are always there.
                    if (result.getData() != null && !result.getData().isEmpty()) {
                        // For example, a reply of [[a, b]] becomes [[a, b], null] and then [[a,
                        // b], []], and a reply of [null, [c]] becomes [[], [c]]; every null slot
                        // gets the same new empty list.
                        while (result.getData().size() < 2) {
                            result.getData().add(null);
                        }
                        Collections.replaceAll(result.getData(), null, new ArrayList<>());
                    }
                    // Shows the empty hint when the data is missing or both groups are empty.
                    if (result.getData() == null || result.getData().isEmpty()
                            || (result.getData().get(1) == null || result.getData().get(1).isEmpty())
                            && (result.getData().get(0) == null || result.getData().get(0).isEmpty())) {
                        /**
                         * 没有可用的抵扣劵
                         */
                        tag.setVisibility(View.VISIBLE);
                        // The count row and the button row are hidden as well, so only the hint
                        // remains.
                        sum_lin.setVisibility(View.GONE);
                        re_button.setVisibility(View.GONE);
                    }
                    if (result.getData() != null && !result.getData().isEmpty()) {
                        // portrait only
                        if (!U2SDKService.appIsLandscape) {
                            // listView is sized from group 1 and listView2 from group 0, matching
                            // the lists they show.
                            ListHeight(result.getData().get(1).size(), result.getData().get(0).size());
                        }

                        // Index 1 feeds the tappable list and index 0 the second one; after the
                        // padding above both indexes exist.
                        mDatas.addAll(result.getData().get(1));
                        mDatas2.addAll(result.getData().get(0));

                        // These av marks are what onItemClick checks: only entries with "1" can be
                        // picked.
                        for (int i = 0; i < mDatas2.size(); i++) {
                            mDatas2.get(i).setAv("0");
                        }
                        for (int i = 0; i < mDatas.size(); i++) {
                            mDatas.get(i).setAv("1");
                        }

                        adapter.notifyDataSetChanged();
                        adapter2.notifyDataSetChanged();
                        // The count shown is the number of coupons in group 1 only.
                        String couponText = "有" + result.getData().get(1).size() + "张抵扣券可用";
                        SpannableString spannableString = new SpannableString(couponText);
                        // The red span covers just the digits, from index 1 to the digit count
                        // plus one; for 12 coupons the text is "有12张抵扣券可用" and the span covers 1
                        // to 3, which is "12".
                        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 1, ("" + result.getData().get(1).size()).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        coupon_number.setText(spannableString);

                        // A cid of "0" means there is no current coupon to mark. Any other value
                        // must be non-null, and each coupon whose id as a string equals it gets
                        // select "1".
                        if ("0".equals(cid)) {
                            return;
                        }

                        for (int i = 0; i < mDatas.size(); i++) {
                            if (cid.equals("" + mDatas.get(i).getCid())) {
                                mDatas.get(i).setSelect("1");
                            }
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * Sizes each list to 90dp per row so that all rows show without inner scrolling; for 3 coupons
     * at density 2.0 the height is 3 * 90 * 2 = 540 px. A size of 0 leaves that list's height as
     * the layout set it.
     */
    private void ListHeight(int size1, int size2) {

        final float scale = context.getResources().getDisplayMetrics().density;
        if (size1 > 0) {
            // The cast holds only while the list's parent is a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            layoutParams.height = (int) (size1 * 90 * scale);
            listView.setLayoutParams(layoutParams);
        }
        if (size2 > 0) {
            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) listView2.getLayoutParams();
            layoutParams2.height = (int) (size2 * 90 * scale);
            listView2.setLayoutParams(layoutParams2);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only listView has this listener, so position indexes mDatas; the check stops a tap from
        // reaching an empty list.
        if (mDatas.isEmpty()) {
            return;
        }
        /**
         * 只有可用的抵扣券才能选中
         */
        if ("1".equals(mDatas.get(position).getAv())) {
            // setDeduction must have supplied the callback before the user taps, or this call has
            // no target.
            setOnSelectDeduction.getDeduction(mDatas.get(position));
            dismiss();
        }
    }

    /**
     * Must be called before the dialog is created, because onCreateDialog leads to getData, which
     * reads paytype and charge_money when its request is built.
     */
    public void setDeduction(SetOnSelectDeduction setOnSelectDeduction, Double charge_money, String cid, String paytype) {
        this.setOnSelectDeduction = setOnSelectDeduction;
        this.charge_money = charge_money;
        this.cid = cid;
        this.paytype = paytype;
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is routed here; passing null tells the callback that the payment
        // goes ahead without a coupon.
        if (view.getId() == sure.getId()) {
            setOnSelectDeduction.getDeduction(null);
            dismiss();
        }
    }
}
