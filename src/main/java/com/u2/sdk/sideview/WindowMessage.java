/*
 * Shows a paged list of messages in the side window, filled page by page from
 * U2HttpApi.getMessageList. Each getInstance call inflates a fresh layout into the static
 * containerView. init then attaches an adapter over the shared datas list, a tap handler that
 * opens an item's content in a TextDialog, and a scroll listener that requests further pages,
 * before loading page 1. Each successful response is appended to datas and the adapter is
 * refreshed. Once the server reports allnum equal to nowpage, isOver is set and further scrolls
 * only show a toast.
 */
package com.u2.sdk.sideview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.domain.MessageListResult;
import com.u2.sdk.domain.MessageListResult.CBean;
import com.u2.sdk.domain.TextDialog;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import third.toast.U2Toast;

public class WindowMessage implements OnClickListener {
    private static WindowMessage windowMessage;
    private final LayoutInflater inflater;
    private final Context mContext;
    private ListAdapter adapter;
    private ListView message_list;
    /**
     * 1-based page number. The scroll listener increments it before each further load, and getdata
     * steps it back on a failed response.
     */
    private int pagecode = 1;
    /**
     * Accumulates every loaded page in arrival order, and list positions index straight into it.
     * It is rebuilt empty only when a new instance is constructed.
     */
    private final List<CBean> datas = new ArrayList<CBean>();

    private final TextView close;
    private final ImageView back;
    private static LinearLayout containerView;
    /**
     * Set once the last page has arrived and never cleared for this instance.
     */
    private boolean isOver;


    @SuppressLint("InflateParams")
    WindowMessage(Context context) {
        mContext = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        containerView = (LinearLayout) inflater
                .inflate(MResource.getIdByName(context, "layout", "window_message"), null);
        close = containerView.findViewById(MResource.getIdByName(context, "id", "close"));
        close.setOnClickListener(this);
        back = containerView.findViewById(MResource.getIdByName(context, "id", "back"));
        back.setOnClickListener(this);
        init();
    }


    /**
     * Both branches construct a new WindowMessage, so each call starts again from page 1 with an
     * empty list.
     */
    public static LinearLayout getInstance(Context context) {
        if (containerView == null) {
            windowMessage = new WindowMessage(context);
        } else {
            windowMessage = null;
            containerView = null;
            windowMessage = new WindowMessage(context);
        }


        return containerView;

    }

    /**
     * 初始化数据
     */
    private void init() {
        message_list = (ListView) containerView.findViewById(MResource.getIdByName(mContext, "id", "message_list"));
        adapter = new ListAdapter();

        // 设置listview的适配器
        message_list.setAdapter(adapter);
        message_list.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position is used directly as an index into datas, which matches because the
                // adapter maps position to datas one to one.
                TextDialog textDialog = new TextDialog(mContext, datas.get(position).getContent(), false);
                textDialog.show();
            }
        });


        message_list.setOnScrollListener(new OnScrollListener() {
            // 是否已滚动到最后一行
            boolean isLastRow;
            // timestart begins at 0, so the first idle-at-bottom event always passes the 2000 ms
            // gap check.
            long timestart, timeend;


            // 当listview的滚动状态发生改变的时候回调的方法
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                double interval = timeend - timestart;
                // A next page loads only when three things hold: the last row was reached,
                // scrolling has stopped, and more than 2000 ms have passed since the previous
                // load. For example, after a load at t=10000, an idle at 11500 (gap 1500) is
                // ignored, but isLastRow stays true, so an idle at 12500 loads.
                if (isLastRow && scrollState == OnScrollListener.SCROLL_STATE_IDLE && 2000 < interval) {
                    if (!isOver) {
                        pagecode++;
                        getdata();
                    } else {
                        new U2Toast().showLong("沒有更多数据");
                    }
                    // Clearing the flag and moving timestart forward means the next load needs
                    // another scroll to the bottom and another 2000 ms gap.
                    isLastRow = false;
                    timestart = timeend;

                }
            }

            // 当我们的listview滚动的时候回调的方法
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滚动到最后一行时做标记,停止滚动后再加载下一页
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    // The flag is only set here; it is cleared after a load attempt, not when the
                    // user scrolls back up.
                    isLastRow = true;
                }
            }
        });
        // Requests page 1 as soon as the list is wired; later pages come only from the scroll
        // listener.
        getdata();

    }

    private void getdata() {
        new U2Task<>(new U2TaskCore<MessageListResult>() {
            @Override
            public MessageListResult doInBackground() {
                // The page number is sent as a string.
                return U2HttpApi.getInstance(mContext).getMessageList("" + pagecode);
            }

            @Override
            public void onPostExecute(MessageListResult result) {
                // Only a non-null result with getA() == 1 adds rows; anything else leaves datas
                // unchanged.
                if (result != null && 1 == result.getA()) {
                    datas.addAll(result.getC());
                    adapter.notifyDataSetChanged();
                    // Equality of allnum and nowpage marks the final page, after which scrolling
                    // to the bottom shows the no-more-data toast instead of loading.
                    if (result.getAllnum() == result.getNowpage()) {
                        isOver = true;
                    }
                } else if (1 < pagecode) {
                    // The failed page is asked for again by the next scroll.
                    pagecode--;
                }
            }
        }).execute();
    }

    @Override
    public void onClick(View v) {
        // Back removes this page from WindowHomePage; close hides that host. This window is always
        // routed through WindowHomePage.
        if (back.getId() == v.getId()) {
            WindowHomePage.remove();
        }
        if (close.getId() == v.getId()) {
            WindowHomePage.GoneViewshowFloat();
        }
    }


    // 自定义结果集适配器
    class ListAdapter extends BaseAdapter {
        @Override
        // 总共要放多少条数据
        public int getCount() {
            return datas.size();
        }

        // 返回每一条数据
        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        // 返回每一条数据的位置
        public long getItemId(int position) {
            return position;
        }

        // 数据和视图绑定
        @Override
        // 返回每一条数据之后,作为什么样的视图展现出来
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not reused, so each row
            // shows addtime and title freshly bound from datas.
            View container = View.inflate(mContext, MResource.getIdByName(mContext, "layout", "window_message_item"), null);
            TextView title = (TextView) container.findViewById(MResource.getIdByName(mContext, "id", "title"));
            TextView time = (TextView) container.findViewById(MResource.getIdByName(mContext, "id", "time"));
            time.setText(datas.get(position).getAddtime());
            title.setText(datas.get(position).getTitle());


            return container;
        }
    }

}
