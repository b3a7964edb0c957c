/*
 * Shows a paged list of gifts, each unlocked by a cumulative charge amount, and lets the user
 * claim one. Creating the view loads page 1. When the list settles at its last row, the next page
 * is appended. The shared datas, pagecode and isOver tie the scroll listener, getgift() and
 * getReceive() together. No flag tracks a load in flight, so only the 2000 ms gap separates page
 * requests. A successful claim clears and reloads the list and shows the code from the reply in a
 * GiftDIalog. A failed claim shows a long toast with the server message.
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
import com.u2.sdk.domain.PayGiftResult;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import third.toast.U2Toast;

public class Gift2Fragment extends Fragment {
	private ListView listView;
	private ListAdapter adapter;
	/**
	 * Backs the adapter. Each page is appended here, and the list is cleared after a successful
	 * claim.
	 */
	private final List<PayGiftResult.ListsBean> datas = new ArrayList<>();
	/**
	 * The page last requested. It is raised before a request and lowered again when the request
	 * fails.
	 */
	private int pagecode = 1;
	private boolean isOver;
	private View view;
	/**
	 * timestart is the time of the last paging trigger, and timeend is the latest scroll-state
	 * change. Their difference must exceed 2000 ms.
	 */
	private long timestart, timeend;

	public static Gift2Fragment newInstance(String param1, String param2) {
		Gift2Fragment fragment = new Gift2Fragment();
		return fragment;
	}

	public Gift2Fragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		view = inflater.inflate(
			MResource.getIdByName(getActivity(), "layout", "fragment_gift2"),
			container, false);
		initview();
		getgift();
		return view;
	}

	public void initview() {
		listView = view.findViewById(MResource.getIdByName(
			getActivity(), "id", "list"));
		adapter = new ListAdapter();
		// The row callback is set before the adapter is attached, so every row built can call it.
		adapter.setclickbutton(new Clickbutton() {
			@Override
			public void down(View view, int i) {
				getReceive(datas.get(i).getID());
			}
		});
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			boolean isLastRow;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				timeend = System.currentTimeMillis();
				// A trigger needs the list at the bottom and at rest, plus more than 2000 ms since
				// the last trigger. For example, from timestart 0, a trigger at 5000 passes and
				// sets timestart to 5000. A second trigger at 6500 is then 1500 ms later and is
				// blocked.
				if (isLastRow && SCROLL_STATE_IDLE == scrollState
					&& 2000 < timeend - timestart) {
					if (!isOver) {
						pagecode++;
						getgift();
					} else {
						new U2Toast().showLong("沒有更多数据");
					}
					// Clearing the flag means reaching the bottom once triggers at most one page
					// request.
					isLastRow = false;
					timestart = timeend;
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
				// True when the last item is visible and the list is not empty.
				isLastRow = (firstVisibleItem + visibleItemCount == totalItemCount)
					&& (totalItemCount > 0);
			}
		});

	}

	/**
	 * Reads datas directly and inflates a new row on each getView call.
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
				getActivity(), "layout", "gift2_item"), null);
			TextView gift_name = itemView.findViewById(MResource
				.getIdByName(getActivity(), "id", "gift_name"));
			TextView gift_number = itemView.findViewById(MResource
				.getIdByName(getActivity(), "id", "gift_number"));
			TextView gift_content = itemView.findViewById(MResource
				.getIdByName(getActivity(), "id", "gift_content"));
			TextView button = itemView.findViewById(MResource
				.getIdByName(getActivity(), "id", "button"));
			TextView gift_moeny = itemView.findViewById(MResource
				.getIdByName(getActivity(), "id", "gift_moeny"));
			gift_content.setText(datas.get(i).getExcerpt());
			// Shows the cumulative charge amount needed before this gift can be claimed.
			gift_moeny.setText("累积充值满" + datas.get(i).getCharge() + "可领取");
			gift_name.setText(datas.get(i).getName());
			gift_number.setText("已有" + datas.get(i).getPart_num()
				+ "人领取礼包");
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes this row's captured position to the callback set in initview.
					clickbutton.down(view, i);
				}
			});
			return itemView;
		}
	}

	private interface Clickbutton {
		void down(View view, int i);
	}

	/**
	 * Claims one gift in the background. An exception gives null, which is ignored with no
	 * message.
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
				if (null != result && "1".equals(result.getA())) {
					// The list reloads from page 1 after a claim.
					pagecode = 1;
					isOver = false;
					datas.clear();
					adapter.notifyDataSetChanged();
					getgift();
					GiftDIalog giftDIalog = new GiftDIalog(getActivity());
					giftDIalog.settext(result.getC());
					giftDIalog.show();
				} else if (null != result) {
					U2Toast toast = new U2Toast();
					toast.showLong(result.getB());
				}
			}
		}).execute();
	}

	/**
	 * Loads the page held in pagecode, which the background step reads when it runs.
	 */
	public void getgift() {
		new U2Task<PayGiftResult>(new U2TaskCore<PayGiftResult>() {

			@Override
			public PayGiftResult doInBackground() {
				try {
					return U2HttpApi.getInstance(getActivity())
						.GetPayGiftDtas(pagecode + "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onPostExecute(PayGiftResult result) {
				// A failed request gives null or, from a reply that does not parse, a page with
				// no lists; pagecode is then stepped back so that paging retries that page.
				if (null != result && null != result.getLists()) {
					datas.addAll(result.getLists());
					adapter.notifyDataSetChanged();
					// No more pages are requested once the current page equals the total page
					// count, and reaching the bottom then shows the "no more data" toast.
					if (result.getNow_page() == result.getTotal_page()) {
						isOver = true;
					}
				} else {
					pagecode--;
				}
			}
		}).execute();
	}
}
