/*
 * Lists claimable gifts page by page and lets the user claim one, or copy a code already claimed.
 * getgift fetches page pagecode through U2HttpApi.GetGiftDatas and appends the rows to datas,
 * which GiftAdapter draws with one of two layouts chosen by getstatus. Scrolling to the bottom
 * loads the next page, at most once per 2000 ms, until the last page; pull-to-refresh and a
 * successful claim both clear the list and reload from page 1. A row's button either copies the
 * code and shows its instructions in GiftDIalog, or calls getReceive to claim. datas, pagecode and
 * isOver are shared by all of these paths.
 */
package com.u2.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.u2.sdk.domain.GiftReceiveResult;
import com.u2.sdk.domain.GiftResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.NumUtil;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import third.toast.U2Toast;

public class GiftFragment extends Fragment {

    private View fragmentview;
    private GiftAdapter adapter;
    /**
     * Rows drawn by GiftAdapter, in load order; cleared by refresh and by a successful claim.
     */
    private final List<GiftResult.ListsBean> datas = new ArrayList<>();

    private ListView gift_list;

    /**
     * One-based page number for the next request; the scroll listener advances it before loading,
     * and onPostExecute steps it back on failure.
     */
    private int pagecode = 1;

    /**
     * Set once the final page has arrived; while set, scrolling to the bottom shows a toast
     * instead of loading.
     */
    private boolean isOver;

    private SwipeRefreshLayout swipeRefreshLayout;//下拉刷新的容器

    /**
     * Millisecond timestamps held as doubles: the latest scroll-state change and the latest load
     * attempt. timestart starts at 0, so the first stop at the bottom always passes the 2000 ms
     * check.
     */
    private double timestart;
    private double timeend;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gift"), container, false);
        init();
        getgift();
        return fragmentview;
    }

    public void init() {

        gift_list = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "gift_list"));
        this.swipeRefreshLayout = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        this.swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light);
        //下拉刷新监听器
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                datas.clear();
                isOver = false;
                pagecode = 1;
                adapter.notifyDataSetChanged();
                getgift();
                // The spinner is stopped right after getgift is started, not from onPostExecute.
                swipeRefreshLayout.setRefreshing(false); // 刷新完成
            }
        });
        // The adapter is created after the refresh listener is registered; onRefresh reads adapter
        // only when the user pulls, which can happen only after init has returned.
        adapter = new GiftAdapter();
        adapter.setOnItemFuZhiListener(new onItemFuZhiListener() {
                                                 @Override
                                                 public void onFuzhiClick(int i) {
                                                     // getstatus "1" marks a gift already claimed: its
                                                     // code is copied as plain text, and the instructions
                                                     // dialog opens.
                                                     if ("1".equals(datas.get(i).getGetstatus())) {
                                                         ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                                         ClipData clip = ClipData.newPlainText("simple text", datas.get(i).getCode());
                                                         cmb.setPrimaryClip(clip);
                                                         U2Toast toast=new U2Toast();
                                                         toast.showLong("复制成功，请尽早使用");
                                                         GiftDIalog giftDIalog=new GiftDIalog(getActivity());
                                                         giftDIalog.settext(datas.get(i).getInstructions());
                                                         giftDIalog.show();
                                                     } else {
                                                         // An unclaimed gift with percentage "0" is shown as
                                                         // sold out, so a tap on it sends no claim request.
                                                         if (!"0".equals(datas.get(i).getPercentage()))
                                                             getReceive(datas.get(i).getId());
                                                     }
                                                 }
                                             }
        );
        gift_list.setAdapter(adapter);


        gift_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set in onScroll when the last row is visible, and cleared after each load attempt,
            // so one arrival at the bottom triggers at most one load.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                double res = timeend - timestart;
                // Example: last attempt at 10,000 ms and a stop at the bottom at 11,200 ms gives
                // 1,200, so nothing happens; a stop at 12,100 ms gives 2,100 and loads the next
                // page.
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 2000 < res) {
                    //当前屏显的最后项目为列表项最后一项时，修改标志位（由原来true改为false）,
                    //并进行列表加载更多的数据的操作。
                    if (!isOver) {
                        pagecode++;
                        getgift();
                    } else {
                        U2Toast toast=new U2Toast();
                        toast.showLong("沒有更多数据");
                    }
                    isLastRow = false;
                    // timestart also moves on the "no more data" path, so that toast is throttled
                    // the same way.
                    timestart = timeend;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //当前屏显的最后项目的 firstVisibleItem + visibleItemCount == totalItemCount
                //当前scrollview滚动到底时条件成立
                isLastRow = firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0;
            }
        });
    }

    public void getgift() {
        new U2Task<GiftResult>(
                new U2TaskCore<GiftResult>() {

                    @Override
                    public GiftResult doInBackground() {
                        try {


                            // The page travels as a decimal string; every request from this
                            // fragment passes 1 as the second argument.
                            return U2HttpApi.getInstance(getActivity()).GetGiftDatas(pagecode + "", 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(GiftResult result) {
                        // A null result, which comes from any request exception, leaves the list
                        // and isOver unchanged, and steps pagecode back so the next scroll asks
                        // for the failed page again.
                        if (result != null) {
                            datas.addAll(result.getLists());
                            adapter.notifyDataSetChanged();
                            // A page is final when now_page equals total_page; after that, scroll
                            // loads stop until pull-to-refresh or a claim clears isOver.
                            if (result.getNow_page() == result.getTotal_page()) {
                                isOver = true;
                            }
                        } else {
                            pagecode--;
                        }
                    }

                }).execute();
    }

    /**
     * Claims the gift with this id in the background; a null result, from any request exception,
     * is ignored without a message.
     */
    public void getReceive(final String id) {
        new U2Task<GiftReceiveResult>(
                new U2TaskCore<GiftReceiveResult>() {

                    @Override
                    public GiftReceiveResult doInBackground() {
                        try {
                            return U2HttpApi.getInstance(getActivity()).GetGiftReceive(id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public void onPostExecute(GiftReceiveResult result) {
                        if (result == null) {
                            return;
                        }
                        // a equal to "1" means the claim succeeded; the whole list reloads from
                        // page 1 so the claimed row comes back with its new status.
                        if ("1".equals(result.getA())) {
                            pagecode = 1;
                            isOver = false;
                            datas.clear();
                            adapter.notifyDataSetChanged();
                            getgift();
                        } else {
                            U2Toast toast=new U2Toast();
                            // On any other a, the reply's b text is shown to the user.
                            toast.showLong(result.getB());
                        }
                    }

                }).execute();
    }

    /**
     * Adapts datas for the list, and forwards each row's button tap to the listener set through
     * setOnItemFuZhiListener.
     */
    class GiftAdapter extends BaseAdapter {
        private onItemFuZhiListener mOnItemFuZhiListener;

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
            View view;
            // Claimed rows (getstatus "1") use u2_item_gift and show the code; all others use
            // u2_item_gift1 and show the claim count and the remaining share.
            if ("1".equals(datas.get(position).getGetstatus())) {
                view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "u2_item_gift"), null);
                TextView texttite = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_title"));
                texttite.setText(datas.get(position).getExcerpt());
                TextView item_gift_number = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_number"));
                item_gift_number.setText(datas.get(position).getCode());
                TextView textname = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_name"));
                textname.setText(datas.get(position).getName());
            } else {
                view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "u2_item_gift1"), null);
                TextView texttite = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_title"));
                texttite.setText(datas.get(position).getExcerpt());
                TextView textname = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_name"));
                textname.setText(datas.get(position).getName());
                TextView item_gift_received = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_received"));
                item_gift_received.setText("已有" + datas.get(position).getPart_num() + "人领取");
                TextView item_gift_surplus = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_surplus"));
                int percent = NumUtil.stringToInt(datas.get(position).getPercentage());
                item_gift_surplus.setText("剩余" + datas.get(position).getPercentage() + "%");
                ProgressBar item_gift_jindu = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_jindu"));
                // percent * 10000 / 100 is percent * 100; for example, a percentage of "35" sets
                // the progress to 3500.
                item_gift_jindu.setProgress(percent * 10000 / 100);
                // A remaining share of exactly "0" turns the button into a grey "已抢完" label;
                // onFuzhiClick makes the same check and sends nothing.
                if ("0".equals(datas.get(position).getPercentage())) {
                    TextView item_gift_fuzhi = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_fuzhi"));
                    item_gift_fuzhi.setText("已抢完");
                    item_gift_fuzhi.setTextColor(Color.parseColor("#9a9a9a"));
                    item_gift_fuzhi.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "round_fuzhi_huise"));
                }
            }
            // Both layouts must contain item_gift_fuzhi, since the click listener is attached
            // after either branch.
            TextView textfuzhi = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_gift_fuzhi"));
            textfuzhi.setOnClickListener(new View.OnClickListener() {
                             @Override
                             public void onClick(View v) {
                                 // Assumes setOnItemFuZhiListener was called before the rows
                                 // are bound.
                                 mOnItemFuZhiListener.onFuzhiClick(position);
                             }
                         }
            );
            return view;
        }

        public void setOnItemFuZhiListener(onItemFuZhiListener listener) {
            this.mOnItemFuZhiListener = listener;
        }
    }

    /***
     * 复制按钮点击事件
     */
    public interface onItemFuZhiListener {
        /**
         * i is the tapped row's position in datas.
         */
        void onFuzhiClick(int i);
    }
}
