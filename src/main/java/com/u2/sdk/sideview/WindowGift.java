/*
 * Builds a gift panel from a layout resource: two radio tabs pick a gift type, a paged list of
 * gifts is loaded through U2HttpApi in U2Task background calls, and each row either claims a gift
 * or copies its code to the clipboard. getInstance constructs a new WindowGift and returns the
 * container that the constructor stores in a static field. A tab change resets paging and calls
 * getgift, and an idle scroll at the last row asks for the next page. getgift and getReceive share
 * datas and adapter, and a request counter drops replies that a newer getgift request has
 * superseded.
 */
package com.u2.sdk.sideview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.u2.sdk.domain.GiftReceiveResult;
import com.u2.sdk.domain.GiftResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.SizeUtils;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

import third.toast.U2Toast;

/**
 * Listens for clicks on the back and close views, which the constructor registers on this
 * instance.
 */
public class WindowGift implements View.OnClickListener {
    /**
     * Set by the constructor; getInstance returns it after building a new instance.
     */
    private static LinearLayout containerView = null;
    private final Context mContext;
    private final LayoutInflater inflater;
    private final TextView close;
    private static WindowGift windowGift = null;
    private final ImageView back;
    private RadioGroup radG;
    private RadioButton rad1, rad2;
    private ListView gift_list;
    /**
     * Tab selection passed to GetGiftDatas: 1 for rad1, 2 for rad2.
     */
    private int giftType = 1;
    /**
     * isOver becomes true once a reply reports its page as the last page; isloading is true from
     * the start of getgift until its reply is handled, and it blocks scroll-triggered loads.
     */
    private boolean isOver, isloading;
    /**
     * One-based page of the next or current request, reset to 1 on each tab change.
     */
    private int pagecode = 1;
    /**
     * Count of getgift calls; each request keeps its own number and applies its reply only if no
     * later call has happened.
     */
    private int loads;

    /**
     * Both branches build a fresh instance, so every call returns a newly inflated container; the
     * constructor assigns containerView, which is why it can be returned right after construction.
     */
    public static LinearLayout getInstance(Context context) {
        if (containerView == null) {
            windowGift = new WindowGift(context);
        } else {
            windowGift = null;
            containerView = null;
            windowGift = new WindowGift(context);
        }
        return containerView;
    }

    /**
     * containerView must be inflated before the findViewById lookups and init, since all of them
     * read it.
     */
    WindowGift(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(context, "layout", "window_gift"), null);
        close = (TextView) containerView.findViewById(MResource.getIdByName(
                context, "id", "close"));
        close.setOnClickListener(this);
        back = (ImageView) containerView.findViewById(MResource.getIdByName(
                context, "id", "back"));
        back.setOnClickListener(this);
        init();
    }

    private ListAdapter adapter;
    private final List<GiftResult.ListsBean> datas = new ArrayList<>();

    private void init() {
        radG = containerView.findViewById(MResource.getIdByName(mContext, "id", "radG"));
        radG.setClipToOutline(true);
        rad1 = containerView.findViewById(MResource.getIdByName(mContext, "id", "rad1"));
        rad2 = containerView.findViewById(MResource.getIdByName(mContext, "id", "rad2"));
        // gds marks the selected tab and gdn the unselected one; the same two drawable instances
        // are swapped between the buttons.
        GradientDrawable gds = new GradientDrawable();
        gds.setCornerRadius(SizeUtils.dp2px(mContext, 38.0F));
        gds.setColor(Color.parseColor("#2697FC"));
        GradientDrawable gdn = new GradientDrawable();
        gdn.setCornerRadius(SizeUtils.dp2px(mContext, 38.0F));
        gdn.setColor(Color.parseColor("#F6F6F6"));

        radG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Selecting a tab restyles both buttons, sets giftType, and resets isOver,
                // pagecode and isloading so the new type loads from page 1.
                if (checkedId == rad1.getId()) {
                    rad1.setBackground(gds);
                    rad1.setTextColor(Color.parseColor("#ffffff"));
                    rad2.setBackground(gdn);
                    rad2.setTextColor(Color.parseColor("#666666"));
                    giftType = 1;
                    isOver = false;
                    pagecode = 1;
                    isloading = false;
                    getgift();
                }
                if (checkedId == rad2.getId()) {
                    rad2.setBackground(gds);
                    rad1.setBackground(gdn);
                    rad2.setTextColor(Color.parseColor("#ffffff"));
                    rad1.setTextColor(Color.parseColor("#666666"));
                    giftType = 2;
                    isOver = false;
                    pagecode = 1;
                    isloading = false;
                    getgift();
                }
            }
        });
        // If this changes the checked button, the listener runs and calls getgift; the getgift at
        // the end of init then sends a newer request, so only that reply is applied.
        radG.check(rad1.getId());

        gift_list = (ListView) containerView.findViewById(MResource.getIdByName(mContext, "id", "gift_list"));
        adapter = new ListAdapter();
        gift_list.setAdapter(adapter);
        // isLastRow and timestart persist across scroll callbacks; timestart starts at 0, so the
        // first idle check passes the 2-second interval.
        gift_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            long timeend, timestart;
            boolean isLastRow;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: firstVisibleItem 5 plus visibleItemCount 5 equals totalItemCount 10, so
                // the last row is on screen.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }

            // Loads the next page when scrolling stops at the last row, at most once every 2 seconds
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                double interval = timeend - timestart;
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 2000 < interval) {
                    if (!isloading) {
                        if (!isOver) {
                            // Incremented before getgift, which reads the new value into its
                            // request.
                            pagecode++;
                            getgift();
                        } else {
                            new U2Toast().showShort("沒有更多数据");
                        }
                        // Reset only when a load or end-of-data toast fires, so another scroll
                        // must reach the last row again.
                        isLastRow = false;
                        timestart = timeend;
                    }
                }
            }
        });
        getgift();

    }

    public void getgift() {
        isloading = true;
        // Read here, on the main thread; only the newest request's reply is shown.
        final int load = ++loads, page = pagecode, type = giftType;
        // The background call returns null when GetGiftDatas throws, and onPostExecute treats null
        // as a failed page.
        new U2Task<GiftResult>(new U2TaskCore<GiftResult>() {
            @Override
            public GiftResult doInBackground() {
                GiftResult result = null;
                try {
                    result = U2HttpApi.getInstance(mContext)
                            .GetGiftDatas(page + "", type);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(GiftResult result) {
                // A tab switch or reload sent a newer request; this reply belongs to neither.
                if (load != loads) {
                    return;
                }
                // pagecode still equals this request's page here, because isloading blocks scroll
                // loads and every tab change starts a newer request that this reply would fail to
                // match.
                if (1 == pagecode) {
                    datas.clear();
                    adapter.notifyDataSetChanged();
                }
                if (null != result) {
                    datas.addAll(result.getLists());
                    adapter.notifyDataSetChanged();
                    // Example: now_page 3 and total_page 3 set isOver, so the next scroll to the
                    // end shows a toast instead of requesting page 4.
                    if (result.getNow_page() == result.getTotal_page())
                    {
                        isOver = true;
                    }
                } else if (1 < pagecode) {
                    // The failed page is asked for again by the next scroll.
                    pagecode--;
                }
                // Cleared on success and failure alike, so a failed page can be retried by the
                // next scroll.
                isloading = false;
            }
        }).execute();
    }

    /**
     * Claims the gift with the given id and updates the row at position when the reply reports
     * success.
     */
    public void getReceive(final String id, final int position) {
        // The row claimed; the list may be reloaded or switched before the reply.
        final GiftResult.ListsBean gift = datas.get(position);
        new U2Task<GiftReceiveResult>(new U2TaskCore<GiftReceiveResult>() {
            @Override
            public GiftReceiveResult doInBackground() {
                GiftReceiveResult result = null;
                try {
                    result = U2HttpApi.getInstance(mContext)
                            .GetGiftReceive(id);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onPostExecute(GiftReceiveResult result) {
                // A failed request leaves the row unchanged and shows nothing.
                if (result == null) {
                    return;
                }
                // Result field A equal to "1" marks success: C is stored as the row's code, and
                // status "1" makes getView show the copy button; otherwise the message in B is
                // shown.
                if ("1".equals(result.getA())) {
                    gift.setCode(result.getC());
                    gift.setGetstatus("1");
                    adapter.notifyDataSetChanged();
                } else {
                    new U2Toast().showShort(result.getB());
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View view) {
        // Back and close both hand off to WindowHomePage static methods; both ids are checked, so
        // a view matching both would trigger both calls.
        if (back.getId() == view.getId()) {
            WindowHomePage.remove();

        }
        if (close.getId() == view.getId()) {
            WindowHomePage.GoneViewshowFloat();

        }
    }

    /**
     * Rows map one-to-one onto datas, and each item id is simply its position.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int i) {
            return datas.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call and the recycled view is ignored, so no
            // listener or visibility from an earlier row carries over.
            View inflate = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_gift_item"), null);
            TextView item_gift_name = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_name"));
            TextView item_gift_title = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_title"));
            TextView code = inflate.findViewById(MResource.getIdByName(mContext, "id", "code"));
            TextView item_gift_fuzhi = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_fuzhi"));
            ProgressBar item_gift_jindu = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_jindu"));
            TextView item_gift_surplus = inflate.findViewById(MResource.getIdByName(mContext, "id", "item_gift_surplus"));
            LinearLayout pro_lin = inflate.findViewById(MResource.getIdByName(mContext, "id", "pro_lin"));
            item_gift_name.setText(datas.get(position).getName());
            item_gift_title.setText(datas.get(position).getExcerpt());
            code.setText(datas.get(position).getCode());
            item_gift_surplus.setText(datas.get(position).getPercentage() + "%");
            // The bar's max is card_num and its progress is remain_num; for example, 100 cards
            // with 40 remaining fills the bar to 40.
            item_gift_jindu.setMax(datas.get(position).getCard_num());
            item_gift_jindu.setProgress(datas.get(position).getRemain_num());
            // Status "0" shows the progress block and a claim button; any other status shows the
            // code and a copy button.
            if ("0".equals(datas.get(position).getGetstatus())) {
                code.setVisibility(View.GONE);
                pro_lin.setVisibility(View.VISIBLE);
                item_gift_fuzhi.setText("领取");
                item_gift_fuzhi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.blockDoubleClick(view);
                        // The row's position is captured here, and getReceive reads the same datas
                        // entry before it sends the request.
                        getReceive(datas.get(position).getId(), position);
                    }
                });
            } else {
                code.setVisibility(View.VISIBLE);
                pro_lin.setVisibility(View.GONE);
                item_gift_fuzhi.setText("复制");
                item_gift_fuzhi.setTextColor(Color.parseColor("#ffffff"));
                item_gift_fuzhi.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#2598ff")));
                item_gift_fuzhi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Util.blockDoubleClick(view);
                        ClipboardManager mClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Copies the code of this row as plain text with the label "simple text".
                        ClipData clip = ClipData.newPlainText("simple text", datas.get(position).getCode());
                        mClipboard.setPrimaryClip(clip);
                        new U2Toast().showLong("复制成功，请尽快使用");
                    }
                });
            }
            return inflate;
        }
    }
}
