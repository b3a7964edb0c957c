/*
 * Shows a dialog in one of two layouts chosen by type. Type 1 shows the account and password in a
 * binding panel with three buttons. Any other type shows count as a notice with a close icon and
 * an enter button. Views are found and wired in onCreate, and every tap goes through one inner
 * listener that maps the view id to a callback on the interface given to setClicklistener, which
 * must be set before any tap.
 */
package com.u2.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.u2.sdk.util.MResource;

public class RegisterDialog extends AlertDialog{
	private RelativeLayout dialog_rl_notice;
	private RelativeLayout dialog_rl_binding;
	private final Context context;
	/**
	 * Holds the account name for type 1 and the notice text for any other type.
	 */
	private final String count;
	private final String pwd;
	private int type = 1;
	private ClickListenerInterface clickListenerInterface;

	public interface ClickListenerInterface {
		void doConfirm();
		void doCancel();
		void doBind();
	}

	/**
	 * Protected, so only this package or subclasses can create the dialog.
	 */
	protected RegisterDialog(Context context,String count,String pwd,int type){
		super(context);
		this.context = context;
		this.count = count;
		this.pwd = pwd;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstance){
		super.onCreate(savedInstance);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(MResource.getIdByName(context, "layout", "u2_register_dialog"),null);
		setContentView(view);
		dialog_rl_notice = (RelativeLayout)view.findViewById(MResource.getIdByName(context, "id", "dialog_rl_notice"));
		dialog_rl_binding = (RelativeLayout)view.findViewById(MResource.getIdByName(context, "id", "dialog_rl_binding"));
		// Only 1 selects the binding panel; any other value, including 0, falls to the notice
		// panel.
		if(1 == type){
			dialog_rl_binding.setVisibility(View.VISIBLE);
			dialog_rl_notice.setVisibility(View.GONE);
			TextView tv_count = (TextView) view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_count"));
			TextView tv_pwd = (TextView) view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_pwd"));
			Button dialog_btn = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_nolonger"));
			Button dialog_cancel = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_ignore"));
			Button dialog_bind = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_bind"));

			tv_count.setText("账号："+count);
			tv_pwd.setText("密码："+pwd);
			// Each button gets its own listener instance, but all of them read the same outer type
			// and callback.
			dialog_btn.setOnClickListener(new clickListener());
			dialog_cancel.setOnClickListener(new clickListener());
			dialog_bind.setOnClickListener(new clickListener());
		}else{
			dialog_rl_binding.setVisibility(View.GONE);
			dialog_rl_notice.setVisibility(View.VISIBLE);
			TextView tv_text2 = (TextView) view.findViewById(MResource.getIdByName(context, "id", "dialog_tv_text2"));
			tv_text2.setText(count);
			ImageView dialog_xx = (ImageView) view.findViewById(MResource.getIdByName(context, "id", "dialog_xx"));
			dialog_xx.setOnClickListener(new clickListener());

			Button dialog_btn_enter = (Button) view.findViewById(MResource.getIdByName(context, "id", "dialog_btn_enter"));
			dialog_btn_enter.setOnClickListener(new clickListener());
		}


	}

	public void setClicklistener(ClickListenerInterface clickListenerInterface){
		this.clickListenerInterface = clickListenerInterface;
		
	}

	private class clickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
				// Ids are resolved by name on every tap and compared one by one; the dialog does
				// not dismiss itself here and leaves that to the callback.
				int id = v.getId();
			if(1 == type){
				if(id == MResource.getIdByName(context, "id", "dialog_btn_bind")){
					clickListenerInterface.doBind();
				}
			// In type 1 the no-longer button maps to doConfirm and the ignore button maps to
			// doCancel.
			if(id == MResource.getIdByName(context, "id", "dialog_btn_nolonger")){
				clickListenerInterface.doConfirm();
			}
			if(id == MResource.getIdByName(context, "id", "dialog_btn_ignore")){
				clickListenerInterface.doCancel();
			}
			}else {
				// In the notice layout both the close icon and the enter button end in doCancel.
				if(id == MResource.getIdByName(context, "id", "dialog_xx")){
					clickListenerInterface.doCancel();
				}

				if(id == MResource.getIdByName(context, "id", "dialog_btn_enter")){
					clickListenerInterface.doCancel();
				}

			}


		}
	}
	

}
