/*
 * Shows a paged list of game servers with two tabs, pull-to-refresh, and load-more on scroll.
 * initdato fetches page pagecode for the current tab, appends its rows to datas and, on the last
 * page, adds one marker row; Severadapter draws datas directly. Refresh and tab clicks clear
 * datas, reset pagecode and isOver, and bump round before fetching again. Reaching the bottom
 * while the list is idle advances pagecode. initView must run before initdato, because it creates
 * datas and severadapter, which the fetch callback uses.
 */
package com.u2.sdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.domain.ServerResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import third.toast.U2Toast;

public class ServerFragment extends Fragment implements View.OnClickListener {

    private View fragmentview;
    private TextView Already_text, soon_text;//已开服和一周内开服
    private ListView sever_list;//列表
    private Severadapter severadapter;
    private int pagecode = 1;
    private List<ServerResult.ListsBean> datas;
    /**
     * Sent with every request. The first tab sets it to "1" and the second to "0".
     */
    private String is_display = "1";//是否显示未开服  http请求
    /**
     * Set when a reply reports now_page at or past total_page. From then on, load-more only shows
     * a no-more-data toast until a refresh or tab click resets it.
     */
    private boolean isOver;//判断是否到达最底部
    /**
     * Counts the times the list starts over (refresh or tab change); a reply to a request sent
     * before the latest start-over is dropped.
     */
    private int round;
    private SwipeRefreshLayout swipeRefreshLayout;//刷新布局


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragmentview = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_server"), container, false);

        initView();

        initdato();

        sever_list.setAdapter(severadapter);
        return fragmentview;
    }

    public void initdato() {

        // Captures round at send time so onPostExecute can tell whether the list was reset since.
        // For example, a page-2 request sent at round 0 may return after a refresh has moved round
        // to 1; its rows are then dropped instead of being mixed into the new list.
        final int sent = round;
        new U2Task<>(new U2TaskCore<ServerResult>() {
            @Override
            public ServerResult doInBackground() {

                try {
                    // A failed request returns null, and onPostExecute then leaves the list
                    // unchanged and steps pagecode back so the next scroll asks for that page again.
                    return U2HttpApi.getInstance(getActivity()).getServertime(pagecode + "", is_display);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onPostExecute(ServerResult respon) {
                // A stale reply returns before touching pagecode, which the reset has already put
                // back to 1.
                if (sent != round) {
                    return;
                }
                if (respon == null) {
                    pagecode--;
                    return;
                }
                if (respon.getLists() != null && !respon.getLists().isEmpty()) {
                    datas.addAll(respon.getLists());
                }
                // The adapter is notified even when the page brought no rows, so a list just
                // cleared by a reset redraws as empty.
                severadapter.notifyDataSetChanged();

                // Example: with total_page 3, the reply for page 3 has now_page 3, so isOver turns
                // true and one bean with isOver true is appended as the last row. getView hides
                // that row's content.
                if (respon.getNow_page() >= respon.getTotal_page()) {
                    isOver = true;
                    ServerResult.ListsBean listsBean = new ServerResult.ListsBean();
                    listsBean.isOver = true;
                    datas.add(listsBean);
                    severadapter.notifyDataSetChanged();
                }

            }
        }).execute();
    }


    public void initView() {
        Already_text = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "Already_text"));
        soon_text = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "soon_text"));
        Already_text.setOnClickListener(this);
        soon_text.setOnClickListener(this);
        //刷新控件
        sever_list = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "sever_list"));
        swipeRefreshLayout = fragmentview.findViewById(MResource.getIdByName(getActivity(), "id", "swipeRefreshLayout"));
        //进行刷新
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears rows and paging state before fetching, and bumps round so any reply still
                // in flight is ignored. The spinner is stopped at once, not when the new page
                // arrives.
                datas.clear();
                isOver = false;
                pagecode = 1;
                round++;
                severadapter.notifyDataSetChanged();

                initdato();

                swipeRefreshLayout.setRefreshing(false);
            }
        });
        // Created after the refresh listener is attached, which works because that listener cannot
        // fire while initView is still running.
        datas = new ArrayList<>();
        severadapter = new Severadapter();
        //监听服务器列表 上拉刷新
        sever_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads at most one more page per arrival at the bottom. onScroll sets isLastRow,
                // and this method clears it once scrolling comes to rest.
                if (isLastRow && scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    if (!isOver) {
                        pagecode++;
                        initdato();
                    } else {
                        new U2Toast().showLong("没有更多数据");
                    }
                    isLastRow = false;
                }
            }

            private boolean isLastRow;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 rows and 8 visible, first visible index 12 plus 8 equals 20, so
                // the last row counts as reached. An empty list never sets the flag.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    //已滚动到最后一行
                    isLastRow = true;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Both tab branches run the same reset. They differ only in which tab gets the pressed
        // background and highlight colour, and in the is_display value sent.
        if (v.getId() == Already_text.getId()) {

            Already_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_press_bg"));
            soon_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_normal_bg"));

            Already_text.setTextColor(Color.parseColor("#ffff802f"));
            soon_text.setTextColor(Color.parseColor("#ff99a6a0"));

            datas.clear();
            pagecode = 1;
            isOver = false;
            round++;
            severadapter.notifyDataSetChanged();
            is_display = "1";
            initdato();
        }
        if (v.getId() == soon_text.getId()) {
            Already_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_normal_bg"));
            soon_text.setBackgroundResource(MResource.getIdByName(getActivity(), "drawable", "kf_press_bg"));

            Already_text.setTextColor(Color.parseColor("#ff99a6a0"));
            soon_text.setTextColor(Color.parseColor("#ffff802f"));

            datas.clear();
            pagecode = 1;
            isOver = false;
            round++;
            severadapter.notifyDataSetChanged();
            is_display = "0";
            initdato();
        }

    }


    class Severadapter extends BaseAdapter {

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
            // Inflates a new row on every call without reusing convertView. A marker row hides its
            // divider and content. For a normal row, a null day, hour or name leaves the layout's
            // default text.
            View view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "u2_server_item"), null);
            TextView item_time_day = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_time_day"));
            TextView item_time_hour = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_time_hour"));
            TextView item_server_number = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_number"));
            TextView item_server_xian = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_xian"));
            LinearLayout item_server_li1 = view.findViewById(MResource.getIdByName(getActivity(), "id", "item_server_li1"));
            if (datas.get(position).isOver) {
                item_server_xian.setVisibility(View.GONE);
                item_server_li1.setVisibility(View.GONE);
            } else {
                if (datas.get(position).getDay() != null) {
                    item_time_day.setText(datas.get(position).getDay());
                }
                if (datas.get(position).getHour() != null) {
                    item_time_hour.setText(datas.get(position).getHour());
                }
                if (datas.get(position).getServername() != null) {
                    item_server_number.setText(datas.get(position).getServername());
                }
            }


            return view;
        }
    }


}
