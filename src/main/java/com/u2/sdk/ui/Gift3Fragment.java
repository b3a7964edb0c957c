/*
 * Shows the user's received gift codes in a paged list and copies a code to the clipboard when its
 * row button is tapped. getgift fetches page pagecode through U2HttpApi.GetMyGiftDtas and appends
 * the rows to datas, which ListAdapter draws. Scrolling to the bottom and stopping asks for the
 * next page, at most once per 2000 ms, until the page marked last has arrived. Becoming visible
 * again clears the list and starts over from page 1. datas, pagecode and isOver are shared by the
 * scroll listener, the load callback and setUserVisibleHint.
 */
package com.u2.sdk.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.domain.MyGiftResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import third.toast.U2Toast;

public class Gift3Fragment extends Fragment {


    private View view;


    private ListView list;
    /**
     * Callback from a row's button to the fragment, carrying the row's position; ListAdapter calls
     * it, and initView supplies the only implementation, which copies that row's card_info.
     */
    private interface Clickbutton{
         void down(View view, int position);
    }
    private ListAdapter adapter;
    /**
     * Rows drawn by ListAdapter, in load order; getgift's onPostExecute appends to it and
     * setUserVisibleHint clears it.
     */
    private final List<MyGiftResult.CBean.ListsBean> datas = new ArrayList<>();

    /**
     * One-based page number for the next request; back to 1 each time the fragment becomes
     * visible.
     */
    private int pagecode = 1;
    /**
     * Epoch milliseconds of the latest scroll-state change and of the latest load attempt;
     * timestart starts at 0, so the first stop at the bottom always clears the 2000 ms gap.
     */
    private long timeend;
    private long timestart;

    /**
     * Set once the page whose now_page equals total_page has arrived; while set, reaching the
     * bottom shows a toast instead of loading, until setUserVisibleHint resets it.
     */
    private boolean isOver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up by name through MResource at run time.
        view = inflater.inflate(MResource.getIdByName(getActivity(), "layout", "fragment_gift3"), container, false);
        initView();
        // initView must run first, because getgift's onPostExecute calls
        // adapter.notifyDataSetChanged; this loads page 1.
        getgift();
        return view;
    }

    public void initView() {
        list = view.findViewById(MResource.getIdByName(getActivity(), "id", "list"));
        adapter = new ListAdapter();
        adapter.setclickbutton(new Clickbutton() {
            @Override
            public void down(View view, int position) {
                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // The tapped row's card_info goes to the clipboard as plain text labelled "simple
                // text".
                ClipData clip = ClipData.newPlainText("simple text", datas.get(position).getCard_info());
                cmb.setPrimaryClip(clip);
                U2Toast toast=new U2Toast();
                toast.showLong("复制成功,请尽快使用");
            }
        });
        list.setAdapter(adapter);


        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Tracks in onScroll whether the last row is visible, and is cleared after each load
            // attempt, so one arrival at the bottom triggers at most one load.
            boolean isLastRow = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                timeend = System.currentTimeMillis();
                // Example: last load attempt at 5,000 ms and a stop at the bottom at 6,500 ms
                // gives 1,500, so nothing loads; a stop at 7,500 ms gives 2,500 and requests page
                // pagecode + 1.
                double res = timeend - timestart;
                if (isLastRow && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 2000 < res) {
                    //当前屏显的最后项目为列表项最后一项时，修改标志位（由原来true改为false）,
                    //并进行列表加载更多的数据的操作。
                    if (!isOver) {
                        // pagecode is advanced before the request, and onPostExecute steps it back
                        // if the request fails.
                        pagecode++;
                        getgift();
                    } else {
                        U2Toast toast=new U2Toast();
                        toast.showLong("沒有更多数据");
                    }
                    isLastRow = false;
                    // The "no more data" toast path also moves timestart, so that toast is
                    // throttled to once per 2000 ms as well.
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
        new U2Task<MyGiftResult>(
                new U2TaskCore<MyGiftResult>() {

                    @Override
                    public MyGiftResult doInBackground() {
                        try {
                            return U2HttpApi.getInstance(getActivity()).GetMyGiftDtas(pagecode + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A failed request yields null here, or a result with no c from a reply
                        // that does not parse; either leaves the list unchanged and steps pagecode
                        // back so the next scroll asks for that page again.
                        return null;
                    }

                    @Override
                    public void onPostExecute(MyGiftResult result) {
                        // Rows are appended only when the reply has c and a non-empty list.
                        if (result != null && result.getC() != null && !result.getC().getLists().isEmpty()) {
                            datas.addAll(result.getC().getLists());
                            adapter.notifyDataSetChanged();
                            // Example: a reply with now_page 3 and total_page 3, equal by equals,
                            // marks the list finished.
                            if (result.getC().getNow_page().equals(result.getC().getTotal_page())) {
                                isOver = true;
                            }
                        } else if (result == null || result.getC() == null) {
                            // A reply that has c but an empty list leaves pagecode advanced and
                            // isOver unchanged.
                            pagecode--;
                        }
                    }

                }).execute();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, once its list exists, the list restarts from
        // page 1; before the view is made, onCreateView loads page 1 itself.
        if (isVisibleToUser && adapter != null) {
            datas.clear();
            pagecode = 1;
            isOver = false;
            adapter.notifyDataSetChanged();
            getgift();
        }
    }

    /**
     * Adapts datas for the list; the row button reports its position through the Clickbutton set
     * by setclickbutton, which must be set before rows are drawn.
     */
    class ListAdapter extends BaseAdapter {
        private Clickbutton clickbutton;

        public void setclickbutton(Clickbutton clickbutton){
            this.clickbutton=clickbutton;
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
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            // A new row is inflated on every call; convertView is not used.
            view = View.inflate(getActivity(), MResource.getIdByName(getActivity(), "layout", "gift3_item"), null);
            TextView gift_name = view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_name"));
            TextView gift_code = view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_code"));
            TextView gift_content = view.findViewById(MResource.getIdByName(getActivity(), "id", "gift_content"));
            TextView button = view.findViewById(MResource.getIdByName(getActivity(), "id", "button"));

            gift_name.setText(datas.get(position).getName());
            gift_content.setText(datas.get(position).getExcerpt());
            gift_code.setText(datas.get(position).getCard_info());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured as final, so each button reports the row it was bound
                    // to.
                    clickbutton.down(view, position);
                }
            });
            return view;
        }
    }
}
