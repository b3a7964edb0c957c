/*
 * Lists coupons page by page with pull-to-refresh and lets the player claim each one. init fetches
 * page 1, attaches listAdapter over the datas field, and adds a scroll listener that loads the
 * next page when scrolling stops at the last row, until getdealdata sets isOver on the last page.
 * A refresh swaps in a new datas list and resets pagecode and isOver; each fetch keeps the list it
 * started with, so a reply meant for a replaced list is dropped. A row's claim button calls sumbit
 * through djqLiner, which posts the coupon id and, on success, marks that row as claimed.
 */
package com.u2.sdk.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.domain.DealResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

public class DjqRecordFragment extends Fragment {

    private ListView djq_list;
    private View fragmentview;
    /**
     * The 1-based page last requested. It is raised before each next-page load, lowered again when
     * that load fails, and reset to 1 on refresh.
     */
    private int pagecode = 1;
    private List<DealResult.ListsBean> datas = new ArrayList<>();
    private listAdapter adapter;
    private listAdapter listAdapter_2;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set once the reply's current page equals its total page; it stops further page loads until a
     * refresh clears it.
     */
    private boolean isOver;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init needs fragmentview, so it runs only after the layout is inflated.
        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_djq_record"), container, false);
        init();
        return fragmentview;
    }

    public void init() {
        djq_list = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "djq_list"));
        // Replaces the list from the field initializer. adapter and the callbacks read the field,
        // so they always see the current list.
        datas = new ArrayList<>();
        swipeRefreshLayout = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is replaced and the paging state reset before the first page is fetched
                // again. Otherwise the new rows would be appended after the old ones; a fetch still
                // pending from before lands in the dropped list.
                datas = new ArrayList<>();
                isOver = false;
                pagecode = 1;
                // The notify makes the list show empty while page 1 loads again.
                adapter.notifyDataSetChanged();
                getdealdata();
                // The spinner is stopped right away rather than when the reply arrives.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        getdealdata();
        adapter = new listAdapter();
        djq_list.setAdapter(adapter);
        adapter.setDjqLiner(new djqLiner() {
            @Override
            public void onclick(int position,TextView view) {
               // position indexes the current datas; the coupon id is sent as a string.
               sumbit(datas.get(position).getCid()+"",view);
            }
        });
        djq_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll when the last row is in view, then used and cleared by
            // onScrollStateChanged.
            boolean isLastRow;
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstView = view.getChildAt(firstVisibleItem);
                // For example, with the first visible row at 15, 5 rows visible and 20 in total,
                // 15 + 5 = 20, so the last row is showing.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0) {
                    isLastRow = true;
                }
                // Pull-to-refresh is allowed only at the top of the list, so dragging down inside
                // the list scrolls it instead of refreshing.
                swipeRefreshLayout.setEnabled((firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)));
            }

            @Override
            public void onScrollStateChanged(AbsListView view,int scrollState) {
                // Loads once each time scrolling comes to rest at the bottom, because the flag is
                // cleared afterwards.
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    if (!isOver) {
                        pagecode++;
                        getdealdata();
                    } else {
                        new U2Toast().showShort("沒有更多数据");
                    }
                    isLastRow = false;
                }
            }
        });
    }

    private void sumbit(final String cid, final TextView view) {
        new U2Task<>(new U2TaskCore<String>() {
            @Override
            public String doInBackground() {
                // receiveDjq returns the raw reply text, which is parsed as JSON below.
                return U2HttpApi.getInstance(getActivity()).receiveDjq(cid);
            }

            @Override
            public void onPostExecute(String str) {
                try {
                    // An empty reply counts as a failed claim.
                    if ("".equals(str)) {
                        new U2Toast().showShort("领取失败,稍后再试");
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(str);
                    // A value of 1 in "a" means the claim succeeded; the message in "b" is shown
                    // whether or not it did.
                    if (1 == jsonObject.optInt("a")) {
                        // The row's data is marked too, so a rebuilt row still shows it claimed.
                        for (DealResult.ListsBean bean : datas) {
                            if (cid.equals(bean.getCid() + "")) {
                                bean.setGetstatus(1);
                            }
                        }
                        view.setText("已领取");
                        // setBackgroundTintList exists only from API 21, so on older versions only
                        // the button text changes.
                        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                            view.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                        }
                    }
                    new U2Toast().showShort(jsonObject.optString("b"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).execute();
    }

    public void getdealdata() {
        // The list this fetch fills; a refresh replaces datas, and then the reply is dropped.
        final List<DealResult.ListsBean> into = datas;
        new U2Task<>(new U2TaskCore<DealResult>() {
            @Override
            public DealResult doInBackground() {
                try {
                    // pagecode is read when the task runs, so the request asks for the page
                    // current at that moment.
                    return U2HttpApi.getInstance(getActivity()).getdealdata(pagecode + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(DealResult respon) {
                if (into != datas) {
                    return;
                }
                // A failed fetch gives its page back, so the next scroll asks for it again.
                if (respon == null) {
                    // For example, if page 3 fails, pagecode goes back to 2 and the next scroll to
                    // the bottom asks for 3 again; page 1 is never lowered.
                    if (pagecode > 1) {
                        pagecode--;
                    }
                    return;
                }
                // A null or empty page adds nothing, but the last-page check below still runs.
                if (respon.getLists() != null && !respon.getLists().isEmpty()){
                    datas.addAll(respon.getLists());
                    adapter.notifyDataSetChanged();
                }
                // For example, a reply with now page 5 and total page 5 sets isOver, and later
                // scrolls only show the no-more-data toast.
                if (respon.getNow_page() == respon.getTotal_page()) {
                    isOver = true;
                }
            }
        }).execute();
    }

    /**
     * Reads the datas field on every call, so after a refresh swaps the list it shows the new one
     * once notified.
     */
    class listAdapter extends BaseAdapter {
        private djqLiner djqLiner;

        public void setDjqLiner(djqLiner djqLiner) {
            this.djqLiner = djqLiner;
        }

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
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is ignored, so each row's state
            // comes from datas alone.
            View view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "item_djq_record"), null);
            TextView value = view.findViewById(MResource.getIdByName(getActivity(), "id", "value"));
            value.setText(datas.get(position).getCoupon_money() + "");
            TextView need_number = view.findViewById(MResource.getIdByName(getActivity(), "id", "need_number"));
            need_number.setText("满" + datas.get(position).getPay_money() + "元可用");
            TextView need_game = view.findViewById(MResource.getIdByName(getActivity(), "id", "need_game"));
            need_game.setText("适用范围:《" + datas.get(position).getGamename() + "》可用");
            TextView time = view.findViewById(MResource.getIdByName(getActivity(), "id", "time"));
            time.setText(datas.get(position).getTime());
            final TextView sumbit = view.findViewById(MResource.getIdByName(getActivity(), "id", "sumbit"));
            sumbit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Passes both the position and the button, so sumbit can restyle this button
                   // directly once the claim succeeds.
                   djqLiner.onclick(position,sumbit);
                }
            });
            // A getstatus of 1 marks a claimed coupon; the value comes either from the page data
            // or from a successful sumbit.
            if (1 == datas.get(position).getGetstatus()) {
                sumbit.setText("已领取");
                if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                    sumbit.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#999999")));
                }
            }
            return view;
        }

    }

    /**
     * Callback from a row's claim button to the fragment; init sets it once on the adapter.
     */
    public interface djqLiner{
        void onclick(int position,TextView view);
    }
}
