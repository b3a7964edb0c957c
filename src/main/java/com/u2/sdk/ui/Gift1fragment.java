/*
 * Shows a paged list of gifts and lets the user claim one. Creating the view loads page 1. When
 * the list settles at its last row, the next page is appended. The scroll listener, getgift() and
 * getReceive() share datas, pagecode, isOver and isloading. Each row's button passes its position
 * back, and the fragment claims that gift's ID. A successful claim clears the list, reloads page 1
 * and shows the code from the reply in a GiftDIalog. A failed claim shows a toast with the server
 * message.
 */
package com.u2.sdk.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.domain.GiftReceiveResult;
import com.u2.sdk.domain.GiftResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import third.toast.U2Toast;

public class Gift1fragment extends Fragment {
	private ListView listView;
	private View view;
	/**
	 * Backs the adapter directly. Each loaded page is appended here, and the list is cleared after
	 * a successful claim.
	 */
	private final List<GiftResult.ListsBean> datas = new ArrayList<>();
	private ListAdapter listAdapter;
	/**
	 * The page last requested. It is raised before a page request and lowered again if that
	 * request fails.
	 */
	private int pagecode = 1;
	private boolean isOver;
	/**
	 * timestart is when paging was last triggered, and timeend is the time of the latest
	 * scroll-state change. Together they keep triggers more than 2000 ms apart. timestart starts
	 * at 0, so the first trigger passes.
	 */
	private long timestart, timeend;

	public Gift1fragment() {
		// Required empty public constructor
	}

	public static Gift1fragment newInstance(String param1, String param2) {
		Gift1fragment fragment = new Gift1fragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		view = inflater.inflate(
			MResource.getIdByName(getActivity(), "layout", "fragment_gift1"),
			container, false);
		initview();
		getgift();
		return view;
	}

	public void initview() {
		listView = view.findViewById(MResource.getIdByName(
			getActivity(), "id", "gift1_list"));
		listAdapter = new ListAdapter();
		listView.setAdapter(listAdapter);
		// Maps a row's button press to the ID of the gift at that position.
		listAdapter.setclickbutton(new Clickbutton() {

			@Override
			public void down(View view, int i) {
				getReceive(datas.get(i).getID());
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean isLastRow;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
				// True when the last item is on screen and the list is not empty. For example,
				// first 5 + visible 5 = total 10 gives true.
				isLastRow = (firstVisibleItem + visibleItemCount == totalItemCount)
					&& (totalItemCount > 0);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				timeend = System.currentTimeMillis();
				// Paging needs four things: the list is at the bottom, scrolling has come to rest,
				// more than 2000 ms have passed since the last trigger, and no page load is in
				// flight.
				if (isLastRow && SCROLL_STATE_IDLE == scrollState
					&& 2000 < timeend - timestart && !isloading) {
					if (!isOver) {
						pagecode++;
						getgift();
					} else {
						new U2Toast().showLong("沒有更多数据");
					}
					// The flag follows the last scroll position and is also cleared after paging
					// is triggered, so one arrival at the bottom loads at most one page.
					isLastRow = false;
					timestart = timeend;
				}

			}
		});

	}

	/**
	 * Reads datas directly, so notifyDataSetChanged must follow any change to the list. getView
	 * inflates a new row on each call.
	 */
	class ListAdapter extends BaseAdapter {
		private Clickbutton clickbutton;

		public void setclickbutton(Clickbutton clickbutton) {
			this.clickbutton = clickbutton;
		}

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
		public View getView(final int i, View view, ViewGroup viewGroup) {
			View itemView = View.inflate(getActivity(), MResource.getIdByName(
				getActivity(), "layout", "gift1_item"), null);
			TextView gift_name = itemView.findViewById(MResource
				.getIdByName(getActivity(), "id", "gift_name"));
			TextView gift_number = itemView.findViewById(MResource
				.getIdByName(getActivity(), "id", "gift_number"));
			TextView gift_content = itemView.findViewById(MResource
				.getIdByName(getActivity(), "id", "gift_content"));
			TextView button = itemView.findViewById(MResource
				.getIdByName(getActivity(), "id", "button"));
			gift_name.setText(datas.get(i).getName());
			gift_number.setText("已有" + datas.get(i).getPart_num()
				+ "人领取礼包");
			gift_content.setText(datas.get(i).getExcerpt());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The callback is set in initview before any row exists. It receives the
					// position captured for this row.
					clickbutton.down(view, i);
				}
			});
			return itemView;
		}
	}

	/**
	 * Claims one gift in the background. An exception becomes null, and a null result shows
	 * nothing.
	 */
	public void getReceive(final String id) {
		new U2Task<GiftReceiveResult>(new U2TaskCore<GiftReceiveResult>() {

			@Override
			public GiftReceiveResult doInBackground() {
				try {
					return U2HttpApi.getInstance(getActivity()).GetGiftReceive(
						id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(GiftReceiveResult result) {
				if (null == result) {
					return;
				}
				// "1" in A means success. C is shown in the dialog, and B is the failure message.
				if ("1".equals(result.getA())) {
					// After a successful claim the list restarts from page 1, so that the claim
					// counts shown are refreshed.
					pagecode = 1;
					isOver = false;
					datas.clear();
					listAdapter.notifyDataSetChanged();
					getgift();
					GiftDIalog giftDIalog = new GiftDIalog(getActivity());
					giftDIalog.settext(result.getC());
					giftDIalog.show();
				} else {
					U2Toast toast = new U2Toast();
					toast.showShort(result.getB());
				}
			}
		}).execute();
	}

	/**
	 * Set while getgift() is in flight, so that the scroll listener does not start a second load.
	 */
	private boolean isloading;

	public void getgift() {
		// isloading is raised here, before the task starts, so that a scroll event arriving before
		// the reply already sees it.
		isloading = true;
		new U2Task<GiftResult>(new U2TaskCore<GiftResult>() {

			@Override
			public GiftResult doInBackground() {
				try {
					return U2HttpApi.getInstance(getActivity()).GetGiftDatas(
						pagecode + "", 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(GiftResult result) {
				if (null != result) {
					// Each page is appended after the rows already loaded.
					datas.addAll(result.getLists());
					listAdapter.notifyDataSetChanged();
					// The last page has arrived when the current page equals the total page count.
					// For example, with a total of 3, after page 3 loads, reaching the bottom
					// shows the "no more data" toast instead of loading.
					if (result.getNow_page() == result.getTotal_page()) {
						isOver = true;
					}
				} else {
					pagecode--;
				}
				// The loading flag is cleared even after a failed request, and pagecode is stepped
				// back, so that paging retries the failed page.
				isloading = false;
			}
		}).execute();
	}

	/**
	 * Passes a row's button press and the row position back to the fragment.
	 */
	private interface Clickbutton {
		void down(View view, int i);
	}
}
