/*
 * Shows a list of entries fetched per tab: rad1 sets Select to 0, any other checked button sets 1,
 * and each fetch passes that value to fanliList. Replies are appended to the shared datas list,
 * which ListAdapter renders, showing different fields on each tab. Tapping a row on tab 0, or a
 * tab 1 row whose state is -1, opens WindowRabateSumbit for that entry, and a success callback
 * from it clears and reloads the list. The loads counter makes only the newest request's reply
 * reach the list.
 */
package com.u2.sdk.sideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.RatabeListResult;
import com.u2.sdk.domain.TextDialog;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.util.ArrayList;
import java.util.List;

public class WindowRabate implements OnClickListener {
	private final Context mContext;
	private final LayoutInflater inflater;
	private static LinearLayout containerView;
	private final TextView close;
	private final ImageView back;
	private ListView rabate_list;
	private ListAdapter adapter;
	/**
	 * Appended to only by getdata and cleared before every reload; the adapter reads it directly,
	 * so each change is followed by notifyDataSetChanged.
	 */
	private final List<RatabeListResult.CBean> datas = new ArrayList<RatabeListResult.CBean>();
	private static WindowRabate windowRabate;
	private RadioGroup RadG;
	private RadioButton rad1, rad2;
	/**
	 * 0 for the rad1 tab, 1 for the other; starts at 0, so the fetch made by the constructor loads
	 * tab 0.
	 */
	private int Select;
	/**
	 * Number of requests started; each reply compares its own number against it.
	 */
	private int loads;

	/**
	 * Same pattern as the other panels: each call builds a new instance, whose constructor sets
	 * containerView.
	 */
	public static LinearLayout getInstance(Context mContext) {
		if (containerView == null) {
			windowRabate = new WindowRabate(mContext);
		} else {
			windowRabate = null;
			containerView = null;
			windowRabate = new WindowRabate(mContext);
		}
		return containerView;
	}

	public WindowRabate(Context context) {
		mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				context, "layout", "window_rabate"), null);
		close = (TextView) containerView.findViewById(MResource.getIdByName(
				context, "id", "close"));
		close.setOnClickListener(this);

		back = (ImageView) containerView.findViewById(MResource.getIdByName(
				context, "id", "back"));
		back.setOnClickListener(this);
		init();
		// Runs after init() because its reply calls notifyDataSetChanged on the adapter created
		// there.
		getdata();
	}

	private void init() {
		rabate_list = (ListView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "rabate_list"));
		adapter = new ListAdapter();
		rabate_list.setAdapter(adapter);
		rabate_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Entries without a date fall back to their time and money fields
				if (datas.get(position).getDate() == null
						|| "".equals(datas.get(position).getDate())) {
					datas.get(position).setDate(datas.get(position).getTime());
					datas.get(position).setUser_amount(datas.get(position).getMoney());
				}
				// On tab 1 a row opens the submit panel only when its state is -1, shown as
				// rejected by getView; on tab 0 every row opens it, carrying any date and amount
				// copied just above.
				if (Select == 0 || -1 == datas.get(position).getState()) {
					WindowHomePage.addView(WindowRabateSumbit.getInstance(
							mContext, datas.get(position),
							new HamePageMessage() {

								@Override
								public void sendMessage(boolean success) {
									if (success) {
										// Emptied before the refetch because getdata appends to
										// datas.
										datas.clear();
										adapter.notifyDataSetChanged();
										getdata();
									}

								}
							}));
				}

			}
		});

		RadG = (RadioGroup) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "RadG"));
		rad1 = (RadioButton) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "rad1"));
		rad2 = (RadioButton) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "rad2"));

		RadG.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == rad1.getId()) {
					Select = 0;
					// Clearing before the fetch matters because getdata only appends; without it
					// both tabs' entries would pile up. The list is told at once, as it may lay
					// out or be tapped before the reply.
					datas.clear();
					adapter.notifyDataSetChanged();
					getdata();
				} else {
					Select = 1;
					datas.clear();
					adapter.notifyDataSetChanged();
					getdata();
				}
			}
		});

	}

	private void getdata() {
		// Select is read here, on the main thread; only the newest request's reply is shown, so an
		// older one cannot append into the list of a tab chosen since.
		final int load = ++loads, select = Select;
		new U2Task<RatabeListResult>(new U2TaskCore<RatabeListResult>() {

			@Override
			public RatabeListResult doInBackground() {

				return U2HttpApi.getInstance(mContext).fanliList(select);
			}

			@Override
			public void onPostExecute(RatabeListResult result) {
				// E.g. switching tabs starts request 2 while request 1 is pending; reply 1 carries
				// load 1, sees loads is 2, and is dropped.
				if (load != loads) {
					return;
				}
				// On a null or non-"1" reply nothing is added, but the list is still refreshed so
				// an emptied list shows as empty.
				if (result != null && "1".equals(result.getA())) {
					datas.addAll(result.getC());
				}
				adapter.notifyDataSetChanged();
			}
		}).execute();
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
	 * One row per datas entry; item ids are simply positions.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no state from a
			// recycled row carries over.
			View container = View.inflate(mContext, MResource.getIdByName(
					mContext, "layout", "window_rabate_item"), null);
			ImageView game_icon = (ImageView) container.findViewById(MResource
					.getIdByName(mContext, "id", "game_icon"));
			TextView game_name = (TextView) container
					.findViewById(MResource.getIdByName(mContext, "id",
							"game_name"));
			TextView time = (TextView) container.findViewById(MResource
					.getIdByName(mContext, "id", "time"));
			TextView money = (TextView) container.findViewById(MResource
					.getIdByName(mContext, "id", "money"));
			TextView status = (TextView) container.findViewById(MResource
					.getIdByName(mContext, "id", "status"));
			TextView exp = (TextView) container.findViewById(MResource
					.getIdByName(mContext, "id", "exp"));
			TextView tv = (TextView) container.findViewById(MResource
					.getIdByName(mContext, "id", "tv"));

			Util.loadImage(datas.get(position).getImage(), game_icon, 2);
			game_name.setText(datas.get(position).getGamename());
			time.setText(datas.get(position).getDate());
			money.setText(datas.get(position).getUser_amount() + "");
			String s = "";
			// Tab 0 shows date and user_amount and hides status and the extra fields; tab 1
			// overwrites time and money with uptime and money.
			if (Select == 0) {
				tv.setVisibility(View.GONE);

				exp.setVisibility(View.GONE);
				status.setVisibility(View.GONE);
			} else {
				time.setText(datas.get(position).getUptime());
				money.setText(datas.get(position).getMoney() + "");
				// When Ext_pt is null both exp and tv are hidden; otherwise tapping tv opens a
				// TextDialog with the full text.
				if (datas.get(position).getExt_pt() != null) {
					exp.setText(datas.get(position).getExt_pt());
					tv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							TextDialog dialog = new TextDialog(mContext,
									datas.get(position).getExt_pt(), true);
							dialog.show();
						}
					});
				} else {
					tv.setVisibility(View.GONE);
					exp.setVisibility(View.GONE);
				}
				// States 0, 1, -1 and 2 map to labels; any other value leaves status empty.
				switch (datas.get(position).getState()) {
				case 0:
					s = "待处理";
					break;
				case 1:
					s = "通过";
					break;
				case -1:
					s = "驳回";
					break;
				case 2:
					s = "处理中";
					break;
				default:
					break;
				}
				status.setText(s);
			}
			return container;
		}

	}
}
