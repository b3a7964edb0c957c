/*
 * Asks whether to hide the floating widget, while playing a frame animation. A tap on the
 * image_gone picture toggles a "don't show again" choice and swaps its image. Cancel just
 * dismisses the dialog. Hide sets the shared U2SDKService.isOpenFloat to false and dismisses the
 * dialog. If the choice is on, hide also stores "forevergone" = true in the "Red_Point" FastKV
 * store.
 */
package com.u2.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.util.MResource;

import third.fastkv.FastKV;

public class FloatGoneDialog extends AlertDialog implements View.OnClickListener {
	private final Context context;
	private AnimationDrawable animationDrawable;
	ImageView image_gone;
	TextView float_dialog_cancel;
	TextView float_dialog_hide;

	protected FloatGoneDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(final Bundle savedInstance) {
		super.onCreate(savedInstance);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(MResource.getIdByName(context, "layout",
			"u2_dialog_float_gone"), null);
		setContentView(view);
		// kv is built before init() attaches the click listeners, so it exists by the time hide
		// can be tapped.
		kv = new FastKV.Builder(context, "Red_Point").build();
		init();
	}

	public void init() {
		ImageView image_animation = this
			.findViewById(MResource.getIdByName(context, "id",
				"image_animation"));
		image_animation.setBackgroundResource(MResource.getIdByName(context,
			"drawable", "rocket_float_ann"));
		animationDrawable = (AnimationDrawable) image_animation.getBackground();
		animationDrawable.start();

		image_gone = this.findViewById(MResource.getIdByName(
			context, "id", "image_gone"));
		image_gone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sure starts false, so the first tap shows u2_gone_img2 and sets it true. A
				// second tap shows u2_gone_img1 and sets it false.
				if (sure) {
					image_gone.setImageResource(MResource.getIdByName(context,
						"drawable", "u2_gone_img1"));
					sure = false;
				} else {
					image_gone.setImageResource(MResource.getIdByName(context,
						"drawable", "u2_gone_img2"));
					sure = true;
				}
			}
		});
		float_dialog_cancel = this.findViewById(MResource
			.getIdByName(context, "id", "float_dialog_cancel"));
		float_dialog_cancel.setOnClickListener(this);
		float_dialog_hide = this.findViewById(MResource
			.getIdByName(context, "id", "float_dialog_hide"));
		float_dialog_hide.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// case 取消TextView
		if (v.getId() == float_dialog_cancel.getId()) {
			dismiss();
		}
		// case 永久隐藏TextView
		if (v.getId() == float_dialog_hide.getId()) {
			// The float flag is cleared on every hide tap, but it is saved to storage only when
			// the choice is on.
			U2SDKService.isOpenFloat = false;
			dismiss();
			if (sure) {
				kv.putBoolean("forevergone", true).commit();
			}
		}
	}

	public FastKV kv;
	/**
	 * The state of the "don't show again" toggle, which is read by the hide button.
	 */
	private boolean sure;
}
