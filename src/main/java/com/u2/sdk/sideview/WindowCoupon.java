/*
 * Shows a paged list of coupons in an inflated panel and lets the user claim each one. The
 * constructor inflates the layout, wires back and close to WindowHomePage, and calls init().
 * init() sets the adapter and a scroll listener, then loads page 1 through getcoupondata(). Each
 * page is appended to the shared datas list that ListAdapter renders. Every row has a claim button
 * that calls sumbit(). On a successful claim, sumbit() marks the coupon as claimed in datas and
 * greys out the button, so the row keeps that state when it is drawn again.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.domain.DealResult;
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

public class WindowCoupon implements View.OnClickListener {
    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * Static root of the most recently built panel; the caller attaches it, since it is inflated
     * with no parent.
     */
    private static LinearLayout containerView;
    private static WindowCoupon windowCoupon;
    private ListView coupon_list;
    /**
     * Accumulates every loaded page. getGetstatus() on an entry is also updated locally after a
     * claim succeeds.
     */
    private final List<DealResult.ListsBean> datas = new ArrayList<>();
    /**
     * The page most recently requested. The scroll listener raises it before a request, and a
     * failed request lowers it again.
     */
    private int pagecode = 1;
    /**
     * Set when the server's now_page equals total_page; after that, scrolling to the end only
     * shows a toast.
     */
    private boolean isOver;
    private ListAdapter adapter;
    private final TextView close;
    private final ImageView back;

    WindowCoupon(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(context, "layout", "window_coupon"),
                null);
        close = containerView.findViewById(MResource.getIdByName(context, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(context, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    /**
     * Every call ends with a new WindowCoupon whose constructor replaces containerView, so each
     * returned panel starts empty at page 1.
     */
    public static LinearLayout getInstance(Context context) {
        if (containerView == null) {
            windowCoupon = new WindowCoupon(context);
        } else {
            windowCoupon = null;
            containerView = null;
            windowCoupon = new WindowCoupon(context);

        }
        return containerView;
    }

    private void init() {
        coupon_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "coupon_list"));
        adapter = new ListAdapter();
        coupon_list.setAdapter(adapter);
        // A new page is requested only when three things hold: the last row has been seen, the
        // list is idle, and more than 2000 ms have passed since the last trigger. The first
        // trigger passes at once because timestart starts at 0.
        coupon_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 开始时间
            long timestart;
            // 结束时间
            long timeend;
            boolean isLastRow;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The total > 0 test keeps an empty list from counting as the end. isLastRow stays
                // set until a trigger clears it.
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        && (totalItemCount > 0)) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                double interval = timeend - timestart;
                if (isLastRow == true && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 2000 < interval) {
                    if (!isOver) {
                        // Incremented before the request, so getcoupondata sends the new page
                        // number.
                        pagecode++;
                        getcoupondata();
                    } else {
                        new U2Toast().showLong("沒有更多数据");
                    }
                    // The throttle also resets after the no-more-data toast, which limits it to
                    // one per 2000 ms.
                    timestart = timeend;
                    isLastRow = false;
                }
            }
        });
        getcoupondata();
    }

    @Override
    public void onClick(View v) {
        if (back.getId() == v.getId()) {
            WindowHomePage.remove();
        }

        if (close.getId() == v.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
    }

    /**
     * Requests page pagecode in the background, then appends the rows and updates isOver from the
     * page numbers the server returns.
     */
    public void getcoupondata() {
        new U2Task<>(new U2TaskCore<DealResult>() {
            @Override
            public DealResult doInBackground() {
                return U2HttpApi.getInstance(mContext)
                        .getdealdata(pagecode + "");
            }

            @Override
            public void onPostExecute(DealResult respon) {
                if (respon == null || respon.getLists() == null) {
                    // The failed page is asked for again by the next scroll.
                    if (1 < pagecode) {
                        pagecode--;
                    }
                    return;
                }
                // An empty page adds nothing and skips the refresh, but its page numbers are still
                // checked below.
                if (0 != respon.getLists().size()) {
                    datas.addAll(respon.getLists());
                    adapter.notifyDataSetChanged();
                }
                // Uses the server's own now_page rather than pagecode. For example, now_page 2 of
                // total_page 2 sets isOver.
                if (respon.getNow_page() == respon.getTotal_page()) {
                    isOver = true;
                }
            }
        }).execute();
    }

    /**
     * One row per entry in datas, with the position as the row id.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row layout is inflated on every call, so each row gets fresh views and a fresh
            // claim listener bound to its position.
            convertView = View.inflate(mContext,
                    MResource.getIdByName(mContext, "layout", "window_coupon_item"), null);
            TextView coupon_number = convertView.findViewById(MResource.getIdByName(mContext, "id", "coupon_number"));
            coupon_number.setText(datas.get(position).getCoupon_money() + "");
            TextView coupon_need = convertView.findViewById(MResource.getIdByName(mContext, "id", "coupon_need"));
            coupon_need.setText("充值满" + datas.get(position).getPay_money() + "元可用");
            SpannableString spannableString = new SpannableString(coupon_need.getText().toString());
            // Colours the amount red. The prefix before it is three characters long, so for a
            // pay_money of 100 the span runs from index 3 to 6 and covers exactly "100".
            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 3, (datas.get(position).getPay_money() + "").length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            coupon_need.setText(spannableString);
            TextView time = convertView.findViewById(MResource.getIdByName(mContext, "id", "time"));
            time.setText(datas.get(position).getTime());
            final TextView sumbit = convertView.findViewById(MResource.getIdByName(mContext, "id", "sumbit"));
            sumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Util.blockDoubleClick runs first on every tap. A coupon already marked as
                    // claimed (status 1) sends no request.
                    Util.blockDoubleClick(v);
                    if (1 == datas.get(position).getGetstatus()) {
                        return;
                    } else {
                        sumbit(position, datas.get(position).getCid() + "", sumbit);
                    }
                }
            });
            // Rows already claimed show the claimed label. The grey tint is applied only on API 21
            // and up, because setBackgroundTintList does not exist earlier.
            if (1 == datas.get(position).getGetstatus()) {
                sumbit.setText("已领取");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    sumbit.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                }
            }
            return convertView;
        }
    }

    /**
     * Sends the claim request for coupon cid. The server reply is a JSON object in which "a"
     * carries the status and "b" the message to show.
     */
    private void sumbit(final int position, final String cid, final TextView view) {
        new U2Task<>(new U2TaskCore<String>() {
            @Override
            public String doInBackground() {
                return U2HttpApi.getInstance(mContext).receiveDjq(cid);
            }

            @Override
            public void onPostExecute(String response) {
                try {
                    // An empty response counts as failure and shows a retry message instead of
                    // being parsed.
                    if ("".equals(response)) {
                        new U2Toast().showLong("领取失败,稍后再试");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(response);
                    if (1 == jsonObject.optInt("a")) {
                        // Updating the data entry, not just the button, keeps the claimed state
                        // when the row is inflated again.
                        datas.get(position).setGetstatus(1);
                        view.setText("已领取");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            view.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                        }
                    }
                    // The server message in "b" is shown whether or not the claim succeeded.
                    new U2Toast().showLong(jsonObject.optString("b"));
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and no toast appears.
                    e.printStackTrace();
                }
            }
        }).execute();
    }

}
