/*
 * Shows the user's alternate accounts in a floating panel and lets the user add one or rename an
 * entry. getInstance builds a new instance; its constructor inflates the layout into the static
 * containerView, wires back and close, and calls init, which attaches a ListAdapter over the datas
 * list and starts the first fetch. getdata and addTrumpet run their requests as U2Task background
 * work, then update datas and notify the adapter in onPostExecute. The add dialogs and the rename
 * dialog return the entered name through the sendMessage interface.
 */
package com.u2.sdk.sideview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.dialog.ChangeTrumpetName;
import com.u2.sdk.dialog.TrumpetAddDialog;
import com.u2.sdk.domain.HamePageMessage;
import com.u2.sdk.domain.ResultCode;
import com.u2.sdk.domain.TrumpetResult.DataBean;
import com.u2.sdk.net.U2HttpApi;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import third.toast.U2Toast;

/**
 * 小号
 */
@SuppressLint("InflateParams")
public class WindowTrumpet implements OnClickListener {
	private final Context mContext;
	private final LayoutInflater inflater;
	private static LinearLayout containerView;
	private static WindowTrumpet windowTrumpet;
	private final TextView close;
	private final ImageView back;
	private ListView trumpet_list;
	private ListAdapter adapter;
	/**
	 * Backing list for ListAdapter; every change made to it in this class is followed by
	 * notifyDataSetChanged, so the ListView's count stays in step.
	 */
	private List<DataBean> datas;
	private TextView add_trumpet1, add_trumpet2;
	private final Handler handler = new Handler();
	private final HamePageMessage hamePageMessage;
	private LinearLayout sum_lin;

	/**
	 * As in the other panels, every call inflates a new view, and the returned root belongs to the
	 * newest instance.
	 */
	public static LinearLayout getInstance(Context mContext,
			HamePageMessage hamePageMessage) {
		if (containerView == null) {
			windowTrumpet = new WindowTrumpet(mContext, hamePageMessage);
		} else {
			windowTrumpet = null;
			containerView = null;
			windowTrumpet = new WindowTrumpet(mContext, hamePageMessage);
		}
		return containerView;
	}

	WindowTrumpet(Context mContext, HamePageMessage hamePageMessage) {
		this.mContext = mContext;
		this.hamePageMessage = hamePageMessage;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		containerView = (LinearLayout) inflater.inflate(MResource.getIdByName(
				mContext, "layout", "window_trumpet"), null);
		close = (TextView) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "close"));
		close.setOnClickListener(this);
		back = (ImageView) containerView.findViewById(MResource.getIdByName(
				mContext, "id", "back"));
		back.setOnClickListener(this);
		init();
	}

	private void init() {
		datas = new ArrayList<>();
		trumpet_list = (ListView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "trumpet_list"));
		adapter = new ListAdapter();
		trumpet_list.setAdapter(adapter);

		add_trumpet1 = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "add_trumpet1"));
		add_trumpet2 = (TextView) containerView.findViewById(MResource
				.getIdByName(mContext, "id", "add_trumpet2"));
		add_trumpet1.setOnClickListener(this);
		add_trumpet2.setOnClickListener(this);
		// Only one of the two add buttons is shown, chosen by the landscape flag; both run the
		// same dialog code in onClick.
		if (U2SDKService.appIsLandscape) {
			add_trumpet1.setVisibility(View.VISIBLE);
			add_trumpet2.setVisibility(View.GONE);
		} else {
			add_trumpet2.setVisibility(View.VISIBLE);
			add_trumpet1.setVisibility(View.GONE);
		}

		getdata();

	}

	/**
	 * Appends the server list to datas without clearing it, so a caller that wants a fresh list
	 * must clear datas first, as the rename callback does.
	 */
	private void getdata() {
		new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {
				// The request body carries the user name and the game, agent and app ids from
				// U2SDKService under short keys.
				JSONObject params = new JSONObject();
				try {
					params.put("z", U2SDKService.userinfo.username);
					params.put("c", U2SDKService.gameId);
					params.put("e", U2SDKService.agentId);
					params.put("f", U2SDKService.appId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return U2HttpApi.getInstance(mContext).gettrumpet(
						params.toString());
			}

			@Override
			public void onPostExecute(ResultCode result) {
				Logger.msg("mDatas---------" + result.datas.getCode());
				// Only a code of "1" adds rows; any other code, or a null one, leaves the list as
				// it was and shows no message.
				if (result.datas.getCode() != null) {
					if ("1".equals(result.datas.getCode())) {
						datas.addAll(result.mdatas);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}).execute();
	}

	/**
	 * Callback the add and rename dialogs use to hand back the name the user typed.
	 */
	public interface sendMessage {
		void send(String name);
	}

	/**
	 * Sends the same fields as getdata plus the typed name under "x". On code "1" the response's
	 * mdatas replaces the whole list rather than being appended; on another non-null code the
	 * server's msg is toasted; a null code shows nothing.
	 */
	public void addTrumpet(final String name) {
		new U2Task<ResultCode>(new U2TaskCore<ResultCode>() {
			@Override
			public ResultCode doInBackground() {
				JSONObject params = new JSONObject();
				try {
					params.put("z", U2SDKService.userinfo.username);
					params.put("c", U2SDKService.gameId);
					params.put("e", U2SDKService.agentId);
					params.put("f", U2SDKService.appId);
					params.put("x", name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return U2HttpApi.getInstance(mContext).addtrumpet(
						params.toString());
			}

			@Override
			public void onPostExecute(ResultCode result) {
				if (result.datas.getCode() != null) {
					if ("1".equals(result.datas.getCode())) {
						new U2Toast().showShort("添加成功");
						datas.clear();
						datas.addAll(result.mdatas);
						adapter.notifyDataSetChanged();
					} else {
						new U2Toast().showShort(result.datas.getMsg());
					}
				}
			}
		}).execute();
	}

	@Override
	public void onClick(View arg) {
		if (back.getId() == arg.getId()) {
			WindowHomePage.remove();
		}
		if (close.getId() == arg.getId()) {
			WindowHomePage.GoneViewshowFloat();
		}

		if (add_trumpet1.getId() == arg.getId()) {
			TrumpetAddDialog dialog = new TrumpetAddDialog(mContext,
					new sendMessage() {
						@Override
						public void send(String name) {
							addTrumpet(name);
						}
					});
			dialog.show();
			dialog.setCanceledOnTouchOutside(false); // 点击外边不能取消
			dialog.setCancelable(false); // 点返回键不能取消
			// These flags are cleared after show so the dialog window can take focus and the soft
			// keyboard can reach its text field; with them set, typed input would not reach the
			// dialog.
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
		if (add_trumpet2.getId() == arg.getId()) {
			TrumpetAddDialog dialog = new TrumpetAddDialog(mContext,
					new sendMessage() {
						@Override
						public void send(String name) {
							addTrumpet(name);
						}
					});
			dialog.show();
			dialog.setCanceledOnTouchOutside(false); // 点击外边不能取消
			dialog.setCancelable(false); // 点返回键不能取消
			dialog.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		}
	}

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
			// Item ids are plain positions, so they change whenever the list is replaced.
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			// Rows are reused through convertView, but the child views are looked up again on
			// every call.
			if (view == null) {
				view = View.inflate(
						mContext,
						MResource.getIdByName(mContext, "layout",
								"trumpet_item"), null);
			}
			TextView trumpet_name = (TextView) view.findViewById(MResource
					.getIdByName(mContext, "id", "trumpet_name"));
			TextView trumpet_now = (TextView) view.findViewById(MResource
					.getIdByName(mContext, "id", "trumpet_now"));
			TextView change_nickname = (TextView) view.findViewById(MResource
					.getIdByName(mContext, "id", "change_nickname"));

			trumpet_name.setText(datas.get(i).getNickname());
			// Marks the row whose username equals the active alternate account in
			// userinfo.trumpetusername; each item's username must be non-null because equals is
			// called on it.
			if (datas.get(i).getUsername()
					.equals(U2SDKService.userinfo.trumpetusername))
				trumpet_now.setVisibility(View.VISIBLE);
			else
				trumpet_now.setVisibility(View.GONE);

			// A new listener is attached on every bind and captures position i, so the rename
			// targets the item at that position when the row was last bound.
			change_nickname.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					ChangeTrumpetName dalog = new ChangeTrumpetName(mContext,
							new sendMessage() {
								@Override
								public void send(String name) {
									datas.get(i).setUsername(name);
									// The list is emptied and redrawn at once, then getdata
									// refills it from the server; the clear has to come first
									// because getdata appends.
									datas.clear();
									adapter.notifyDataSetChanged();
									getdata();
								}
							}, datas.get(i).getUsername());
					dalog.show();
					dalog.setCanceledOnTouchOutside(false);
					dalog.setCancelable(false); // 点返回键不能取消
					dalog.getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
									| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				}
			});

			return view;
		}
	}
}
