/*
 * Builds the account-and-password login panel from a layout looked up by name, and the caller
 * takes its root from getView. Submit first requires the agreement tick and non-empty fields, then
 * passes the credentials to LoginActivity.LoginLinener.sumbitLogin. A drop-down PopupWindow lists
 * saved accounts from UserLoginInfoDao. It is fed by the PwAdapter inner class over the shared
 * userLoginInfos list, and the user can pick or delete entries. Picking an entry fills both
 * fields. Outside the cloud-game engine, the constructor also fills the username from the last
 * saved login on a background task.
 */
package com.u2.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.u2.sdk.core.U2CloudTool;
import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.db.UserLoginInfoDao;
import com.u2.sdk.domain.U2UserInfo;
import com.u2.sdk.floatwindow.FloatWebActivity;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.sideview.WindowForgetPassword;
import com.u2.sdk.ui.LoginActivity;
import com.u2.sdk.util.DimensionUtil;
import com.u2.sdk.util.KefuUrlHelper;
import com.u2.sdk.util.Logger;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.U2Task;
import com.u2.sdk.util.U2TaskCore;
import com.u2.sdk.util.Util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import third.toast.U2Toast;

public class LoginOrdinary {


	private final TextView forget;
	private final EditText et_password;

	
	private final Activity activity;
	/**
	 * Tracks whether the password is shown as plain text. It starts false, which matches a masked
	 * field.
	 */
	private boolean is_pwdshow;
	

	
	private final EditText et_username;
	private final TextView sumbit;

	private final View ContainerView;
	private PwAdapter pw_adapter;
	/**
	 * Shared by userselect, the row click handler and PwAdapter. It is reloaded from the DAO each
	 * time the popup opens.
	 */
	private List<U2UserInfo> userLoginInfos;
	/**
	 * Created on the first open and reused afterwards, so its width stays whatever lin_et measured
	 * at that moment.
	 */
	private PopupWindow pw_select_user;
	private final boolean isPortrait;
	private final ImageView iv_userselect;

	private U2UserInfo userinfo_select;
	
	private final ImageView iv_pwdishow;

	private final LinearLayout lin_et;
	/**
	 * Starts false, so submit is refused until the user ticks the agreement. iv_agree and tv_agree
	 * both toggle it in the same way.
	 */
	private boolean isAgree;
	private final ImageView iv_agree;
	private final TextView tv_agree;
	private final TextView tv_user_aggrement;
	private final TextView tv_user_aggrement1;

	public LoginOrdinary(final Activity activity,LoginActivity.LoginLinener loginLinener) {
		this.activity=activity;
		ContainerView = activity.getLayoutInflater().inflate(MResource.getIdByName(activity,"layout","login_ordinary"), null);
		forget=(TextView) ContainerView.findViewById(MResource.getIdByName(activity,"id","forget"));

		forget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The region flag comes from U2CloudTool under the cloud-game engine and from
				// U2SDKService otherwise. Mainland users get the password-reset window and
				// everyone else gets the web support page.
				boolean isChina;
				if (U2SDKService.isVeGameEngine){
					isChina=U2CloudTool.isChina;

				}else {
					isChina= U2SDKService.IS_CHINA_MAINLAND;
				}
				if (isChina){
					WindowForgetPassword.getInstance(activity);
				}else {
					KefuUrlHelper.getInstance().jumpWebKefu(activity);
				}
			}
		});
		et_password=(EditText) ContainerView.findViewById(MResource.getIdByName(activity,"id","et_password"));

		et_username=(EditText) ContainerView.findViewById(MResource.getIdByName(activity,"id","et_username"));
		if (!U2SDKService.IS_CHINA_MAINLAND){
			et_username.setHint("请输入账号");
		}else {
			et_username.setHint("请输入账号或手机号");
		}
		// Read once at construction and later only logged.
		isPortrait = Configuration.ORIENTATION_PORTRAIT == activity.getResources().getConfiguration().orientation;
		iv_userselect=(ImageView) ContainerView.findViewById(MResource.getIdByName(activity,"id","iv_userselect"));


		iv_userselect.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {

				// The arrow image is set after userselect returns, whether or not the popup
				// opened.
				userselect(v);
				iv_userselect.setImageResource(MResource.getIdByName(activity,"drawable","sign_down_1"));	
			}
		});

		
		iv_pwdishow=(ImageView) ContainerView.findViewById(MResource.getIdByName(activity,"id","iv_pwdishow"));
		lin_et=(LinearLayout) ContainerView.findViewById(MResource.getIdByName(activity,"id","lin_et"));
		
		
		
	
		
		iv_pwdishow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Switches between masked and visible password input and swaps the eye icon to
				// match.
				if(is_pwdshow){
					is_pwdshow=false;
					iv_pwdishow.setImageResource(MResource.getIdByName(activity,"drawable","u2_eye_close"));

					et_password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etable = et_password.getText();
					// Moving the selection to the end keeps the cursor after the last character
					// once the input type has changed.
					Selection.setSelection(etable, etable.length());

				}else{

					iv_pwdishow.setImageResource(MResource.getIdByName(activity,"drawable","u2_eye_open"));	
					is_pwdshow=true;

					et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etable = et_password.getText();
					Selection.setSelection(etable, etable.length());
				}

				
			}
		});
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		
		//提交按钮
		sumbit=(TextView) ContainerView.findViewById(MResource.getIdByName(activity,"id","sumbit"));
		sumbit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: agreement, password, username, then the loading flag.
				// The first check that fails stops the submit, and every check except the loading
				// flag shows a toast.
				Util.blockDoubleClick(v);
				if (!isAgree){
					new U2Toast().showLong("请先同意用户隐私协议");
					return;
				}
				if("".equals(et_password.getText().toString())){
					new U2Toast().showLong("请输入密码");
				}else if("".equals(et_username.getText().toString())){
					new U2Toast().showLong("请输入用户名");
				}else {
					if (LoginActivity.isloading){//正在加载就返回
						return;
					}
					
					// The raw text is passed on, so leading and trailing spaces are kept and an
					// entry made only of spaces passes the empty checks.
					loginLinener.sumbitLogin(et_username.getText().toString(),et_password.getText().toString());
				}
			}
		});

		// Under the cloud-game engine the database prefill is skipped.
		if(!U2SDKService.isVeGameEngine){
			getSqliteUser();
		}

		iv_agree=(ImageView) ContainerView.findViewById(MResource.getIdByName(activity,"id","iv_agree"));
		iv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAgree){
					isAgree=false;
					iv_agree.setImageResource(MResource.getIdByName(activity,"drawable","u2_corner_square"));
				}else {
					isAgree=true;
					iv_agree.setImageResource(MResource.getIdByName(activity,"drawable","u2_crossout"));
				}

			}
		});
		tv_agree=(TextView) ContainerView.findViewById(MResource.getIdByName(activity,"id","tv_agree"));
		tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAgree){
					isAgree=false;
					iv_agree.setImageResource(MResource.getIdByName(activity,"drawable","u2_corner_square"));
				}else {
					isAgree=true;
					iv_agree.setImageResource(MResource.getIdByName(activity,"drawable","u2_crossout"));
				}
			}
		});
		tv_user_aggrement=(TextView) ContainerView.findViewById(MResource.getIdByName(activity,"id","tv_user_aggrement"));
		tv_user_aggrement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both agreement links open FloatWebActivity with a title extra and a URL extra,
				// and only the values differ.
				Intent intent=new Intent(activity, FloatWebActivity.class);
				intent.putExtra("title","用户协议");
				intent.putExtra("url", U2Constants.URL_USER_AGREMENT);
				activity.startActivity(intent);
			}
		});

		tv_user_aggrement1=(TextView) ContainerView.findViewById(MResource.getIdByName(activity,"id","tv_user_aggrement1"));
		tv_user_aggrement1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(activity, FloatWebActivity.class);
				intent.putExtra("title","隐私政策");
				intent.putExtra("url", U2Constants.URL_PRIVACY_POLICY);
				activity.startActivity(intent);
			}
		});
	}
	
	
	
	private void userselect(View v) {

		// 选择界面消失
		if (pw_select_user!=null&&pw_select_user.isShowing()) {
				pw_select_user.dismiss();
		} else {
			
			// The old list is emptied and the DAO queried again, so a reopened popup shows the
			// currently saved accounts.
			if(userLoginInfos!=null){
				userLoginInfos.clear();
			}
			
			userLoginInfos = UserLoginInfoDao.getInstance(activity).getUserLoginInfo();

			// With no saved accounts, nothing opens.
			if (userLoginInfos == null||userLoginInfos.size()==0){
				return;
			}

			if (pw_adapter == null) {
				pw_adapter = new PwAdapter();
			}			
			Logger.msg("isPortrait:" + isPortrait);
			// The popup takes lin_et's current width, but that width is applied only when the
			// popup is first created.
			int pwidth = lin_et.getWidth();

			if (pw_select_user == null) {
				View view = activity.getLayoutInflater().inflate(MResource.getIdByName(activity,"layout","u2_pw_list"), null);
				ListView lv_pw = (ListView) view.findViewById(MResource.getIdByName(activity,"id","lv_pw"));
				lv_pw.setCacheColorHint(Color.TRANSPARENT);
				lv_pw.setAdapter(pw_adapter);

				lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View itemView,
											int position, long rowId) {
						// Picking a row fills both username and password from the saved entry.
						pw_select_user.dismiss();
						userinfo_select = userLoginInfos.get(position);
						et_username.setText(userinfo_select.username);
						et_password.setText(userinfo_select.password);
						et_username.setEnabled(true);

					}
				});
				pw_select_user = new PopupWindow(view, pwidth,
						ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pw_select_user.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						iv_userselect.setImageResource(MResource.getIdByName(activity,"drawable","sign_down"));	
					}
				});
				pw_select_user.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				pw_select_user.setContentView(view);

			} else {
				// On later opens the existing adapter is told that the list was reloaded.
				pw_adapter.notifyDataSetChanged();
			}
			
			
			// The x offset moves the popup left by its width minus 40dp. For example, with pwidth
			// 600 px and 40dp converting to 80 px, xoff is -520, so the popup's right edge lands
			// 80 px right of the anchor's left edge.
			pw_select_user.showAsDropDown(v, -pwidth+DimensionUtil.dip2px(activity,40),
							0);

			
		}
	}

	private class PwAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userLoginInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return userLoginInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reassigned on every row bind, so it holds only the delete button of the last row bound.
		 */
		private ImageView iv_delete;

		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// Recycled rows are reused as they are, and every field is rebound below.
			if (convertView == null) {
				convertView = View.inflate(activity,
						MResource.getIdByName(activity,"layout","u2_pw_list_item"), null);
			}
			TextView tv=(TextView) convertView.findViewById(MResource.getIdByName(activity,"id","tv_username"));

			TextView time=(TextView) convertView.findViewById(MResource.getIdByName(activity,"id","time"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式 
			String loginTime=userLoginInfos.get(position).logintime;
			// logintime must be a decimal count of seconds, because Long.valueOf throws on
			// anything else. It is multiplied by 1000 since Date takes milliseconds, so "90"
			// becomes 90000 ms.
			long loginSeconds = Long.valueOf(loginTime);
			String loginTimeText = sdf.format(new Date(loginSeconds * 1000L));
			time.setText("最后登录:  "+loginTimeText);
			
			iv_delete = (ImageView) convertView.findViewById(MResource.getIdByName(activity,"id","ib_delete"));
			iv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Deleting the account that is currently typed in also clears both fields. The
					// typed name is trimmed before the comparison.
					if (et_username.getText().toString().trim().equals(userLoginInfos.get(position).username)){
						et_username.setText("");
						et_password.setText("");
					}
					// The entry is removed from both the database and the in-memory list, and the
					// popup closes once the list is empty.
					UserLoginInfoDao.getInstance(activity).deleteUserLoginByName(userLoginInfos.get(position).username);
					userLoginInfos.remove(position);
					if (userLoginInfos.size()==0){
						pw_select_user.dismiss();
					}
					if (pw_adapter!=null){
						pw_adapter.notifyDataSetChanged();
					}
				}
			});
			tv.setText(userLoginInfos.get(position).username);

			return convertView;
		}
	}
	


	private void getSqliteUser() {	
		new U2Task<>(new U2TaskCore<U2UserInfo>() {

			@Override
			public U2UserInfo doInBackground() {
				U2UserInfo u2UserInfo=null;
				try {
					
					u2UserInfo = UserLoginInfoDao.getInstance(activity).getUserInfoLast();
				} catch (Exception e) {
					String msg=e.getMessage();
					Logger.msg("获取Sqilite错误:"+msg);
					e.printStackTrace();
				}
				return u2UserInfo;
			}

			@Override
			public void onPostExecute(U2UserInfo result) {
				// A missing record, an empty name or a query error leaves the field untouched,
				// since errors are logged and returned as null. Only the username is filled, never
				// the password.
				if (result == null || TextUtils.isEmpty(result.username)) {
					return;
				}
				Logger.msg("showquick()执行了吗");

				et_username.setText(result.username);
			}
		}).execute();
	}


	/**
	 * Opens FloatWebActivity in a new task with the given title and URL.
	 */
	public void web(String name,String url) {
		Intent intent_view = new Intent(activity,FloatWebActivity.class);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent_view);
	}

	public View getView() {

		return ContainerView;
	}

	/**
	 * Overwrites both input fields with the given values.
	 */
	public void setUsername(String username, String password) {

		et_username.setText(username);
		et_password.setText(password);
	}
}
