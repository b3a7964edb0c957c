/*
 * Shows a real-name verification dialog: onCreate inflates its layout, wires the close link and
 * both buttons, hides cancel when U2SDKService.RealNameForce is 1, and sizes the window for the
 * app's orientation. Button taps go through the inner ClickListener to the ClickListenerInterface
 * set with setClicklistener, which gets the typed name and identity text through doBind, or a
 * doCancel call. The close link instead clears U2SDKService.userinfo.username and dismisses.
 */
package com.u2.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.util.MResource;

/**
 * Dialog-管局实名认证
 */
public class IdentifyDialog extends AlertDialog {

	private final Context context;
	private Button btn_cancel;
	private Button btn_in;
	private EditText et_name;
	private EditText et_identify;
	private final int type=1;
	private TextView close_game;
	private ClickListenerInterface clickListenerInterface;
	
	public interface ClickListenerInterface {

		void doBind(String name,String identify);
		void doCancel();
	}
	public IdentifyDialog(Context context) {
		super(context, MResource.getIdByName(context, "style", "MyDialog"));
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(MResource.getIdByName(context, "layout", "u2_indentify"), null);
		setContentView(view);
		getWindow().getDecorView().setPadding(0, 0, 0, 0);
		et_name = (EditText) view.findViewById(MResource.getIdByName(context, "id", "et_username"));
		close_game = (TextView) view.findViewById(MResource.getIdByName(context, "id", "close_game"));
		close_game.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closing here clears the shared username and dismisses without calling the
				// caller's listener.
				U2SDKService.userinfo.username="";
				dismiss();
			}
		});
		
		et_identify = (EditText) view.findViewById(MResource.getIdByName(context, "id", "et_identify"));
		btn_cancel = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_cancel"));
		btn_cancel.setOnClickListener(new ClickListener());

		// When verification is forced, the cancel button is removed, leaving only submit and the
		// close link.
		if(1==U2SDKService.RealNameForce){
			btn_cancel.setVisibility(View.GONE);
		}

		
		btn_in = (Button) view.findViewById(MResource.getIdByName(context, "id", "btn_in"));
		btn_in.setOnClickListener(new ClickListener());
		
		 // The width is fixed in dp and converted by screen density, e.g. density 2.0 gives 1200
		 // px in landscape or 640 px in portrait; the height wraps the content.
		 WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); 
		 float density = getContext().getResources().getDisplayMetrics().density; 
		 if (U2SDKService.appIsLandscape) { 
			 layoutParams.width = (int) (600 * density); 
			 layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; 
		 }else{
			 layoutParams.width = (int) (320 * density); 
			 layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		 }
		 getWindow().setAttributes(layoutParams);
	}

	/**
	 * The views exist only after onCreate, so before the dialog is first shown this does nothing.
	 */
	public void showKeyboard(){
		if (et_name != null) {
			et_name.setFocusable(true);
			et_name.setFocusableInTouchMode(true);
			InputMethodManager inputManager =
					(InputMethodManager) et_name.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(et_name, 0);
		}
	}

	/** 设置点击事件监听 */
	public void setClicklistener(ClickListenerInterface clickInterface){
		this.clickListenerInterface = clickInterface;
	}
	
	/**
	 * Ids are resolved again on every tap and compared with the tapped view's id; the listener is
	 * called without a null check, so setClicklistener must be called before the buttons are used.
	 */
	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == MResource.getIdByName(context, "id", "btn_in")) {
				clickListenerInterface.doBind(et_name.getText().toString(),et_identify.getText().toString());
			}
			if (id == MResource.getIdByName(context, "id", "btn_cancel")) {
				clickListenerInterface.doCancel();
			}
		}
	}
}
