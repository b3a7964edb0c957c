/*
 * Shows a paged list of charge records inside an inflated panel and loads more records when the
 * user scrolls to the end of the list. The constructor inflates the layout, wires the back and
 * close buttons, and calls init(), which attaches the adapter and scroll listener and requests
 * page 1. getdata() runs the request in the background and appends each returned page to the
 * shared datas list that ListAdapter reads. pagecode and isOver track paging between the scroll
 * listener and the result handler. The back and close buttons hand control to WindowHomePage.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.domain.ChargeRecordResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import third.toast.U2Toast;

class WindowChargeRecord implements View.OnClickListener {
    private final Context mContext;
    private final LayoutInflater inflater;
    /**
     * Static root of the most recently built panel; getInstance returns it so the caller can
     * attach it, because it is inflated with no parent.
     */
    private static LinearLayout containerView;
    private static WindowChargeRecord windowChargeRecord;
    private ListView charge_list;
    /**
     * Set once the loaded page reaches the server's total page count; from then on, scrolling to
     * the end only shows a toast.
     */
    private boolean isOver;
    private LinearLayout sum_lin;
    private final TextView close;
    private final ImageView back;
    /**
     * Holds every page loaded so far, in arrival order; ListAdapter reads rows straight from this
     * list.
     */
    private final List<ChargeRecordResult.DataDTO.ListsDTO> datas = new ArrayList<>();
    /**
     * The page most recently requested. The scroll listener raises it before a request, and a
     * failed request lowers it again.
     */
    private int pagecode = 1;
    private ListAdapter adapter;

    WindowChargeRecord(Context context) {
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        containerView = (LinearLayout) inflater.inflate(
                MResource.getIdByName(context, "layout", "window_charge_record"),
                null);
        close = containerView.findViewById(MResource.getIdByName(context, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(context, "id", "back"));
        back.setOnClickListener(this);
        // init() must run after containerView is assigned, because it looks up the list view
        // inside it.
        init();
    }

    /**
     * Both branches end by building a new window whose constructor reassigns containerView, so
     * every call returns a fresh panel starting at page 1 with empty data.
     */
    public static LinearLayout getInstance(Context context) {
        if (containerView == null) {
            windowChargeRecord = new WindowChargeRecord(context);
        } else {
            windowChargeRecord = null;
            containerView = null;
            windowChargeRecord = new WindowChargeRecord(context);

        }
        return containerView;
    }

    /**
     * Fetches page pagecode off the main thread; onPostExecute then appends the rows and refreshes
     * the adapter on the result.
     */
    private void getdata() {

        new U2Task<>(new U2TaskCore<ChargeRecordResult>() {
            @Override
            public ChargeRecordResult doInBackground() {
                return U2HttpApi.getInstance(mContext)
                        .ChargeRecord(pagecode + "");
            }

            @Override
            public void onPostExecute(ChargeRecordResult result) {
                if (result != null && 1 == result.getCode()) {
                    datas.addAll(result.getData().getLists());
                    adapter.notifyDataSetChanged();
                    // For example, with total_page 3 the request for page 3 sets isOver; any later
                    // scroll to the end shows the no-more-data toast.
                    if (pagecode >= result.getData().getTotal_page()) {
                        isOver = true;
                    }
                } else if (1 < pagecode) {
                    // A null result or any code other than 1: the next scroll asks for this page
                    // again.
                    pagecode--;
                }
            }
        }).execute();
    }

    private void init() {
        charge_list = containerView.findViewById(MResource.getIdByName(mContext, "id", "charge_list"));
        adapter = new ListAdapter();
        charge_list.setAdapter(adapter);
        // A new page is requested only when three things hold: the last row has been seen, the
        // list has come to rest (idle), and more than 2000 ms have passed since the last trigger.
        charge_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // 开始时间
            long timestart;
            // 结束时间
            long timeend;
            boolean isLastRow;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The last row is visible when the first visible index plus the visible count
                // equals the total. The total > 0 test keeps an empty list from counting. The flag
                // stays set until a trigger clears it.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && (totalItemCount > 0)) {
                    isLastRow = true;
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                // timestart starts at 0, so the first time the list settles at the end, the
                // interval check passes at once.
                double interval = timeend - timestart;
                if (isLastRow == true && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 2000 < interval) {
                    if (!isOver) {
                        // Incremented before the request, so doInBackground reads the new page
                        // number.
                        pagecode++;
                        getdata();
                    } else {
                        new U2Toast().showShort("沒有更多数据");
                    }
                    // The throttle also resets after the no-more-data toast, so that toast appears
                    // at most once per 2000 ms.
                    timestart = timeend;
                    isLastRow = false;
                }
            }
        });
        // Initial load of page 1, since pagecode starts at 1.
        getdata();
    }

    @Override
    public void onClick(View v) {
        // Both ids are checked independently; each button delegates its action to WindowHomePage.
        if (back.getId() == v.getId()) {
            WindowHomePage.remove();
        }

        if (close.getId() == v.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }

    }

    /**
     * One row per entry in datas, with the position used as the row id.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and a layout is inflated only when none is supplied.
            if (convertView == null) {
                convertView = View.inflate(mContext,
                        MResource.getIdByName(mContext, "layout", "window_charge_record_item")

                        , null);
            }
            TextView time = convertView.findViewById(MResource.getIdByName(mContext, "id", "time"));
            TextView type = convertView.findViewById(MResource.getIdByName(mContext, "id", "type"));
            TextView money = convertView.findViewById(MResource.getIdByName(mContext, "id", "money"));
            time.setText(datas.get(position).getTime());
            // The payment type text is shown with two currency labels swapped for their display
            // names.
            type.setText(datas.get(position).getPaytype().replace("星币", "福利币").replace("平台币", "金币"));
            money.setText(datas.get(position).getMoney());
            return convertView;
        }
    }
}
