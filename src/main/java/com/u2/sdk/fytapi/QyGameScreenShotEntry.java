/*
 * Runs a screenshot translation. It hides the floats briefly, waits 160 ms for the screen to
 * redraw, captures the activity through QyGameScreenShotHelper, and posts the image with an
 * AES-encrypted JSON description to the translate URL. A reply carrying a base64 PNG is decoded
 * and shown in a full-screen dialog with a close button; other outcomes end in a toast. Every
 * later step reads mActivity, which startTranslate sets, and the network callbacks switch back to
 * the UI thread before they touch views.
 */
package com.u2.sdk.fytapi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.u2.sdk.core.U2SDKService;
import com.u2.sdk.floatwindow.FloatViewImpl;
import com.u2.sdk.net.U2Constants;
import com.u2.sdk.util.AESEncrypt;
import com.u2.sdk.util.MResource;
import com.u2.sdk.util.Md5Util;
import com.u2.sdk.util.NetUtil;
import com.u2.sdk.util.QyDevice2;
import com.u2.sdk.util.SizeUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.ByteString;
import third.toast.U2Toast;

public class QyGameScreenShotEntry {
	
	/**
	 * Set by startTranslate; the network callbacks use it to reach the UI thread.
	 */
	Activity mActivity;
	
	/**
	 * Base64位图片前缀
	 */
	private final static String B64_IMAGE_TAG = "data:image/png;base64,";
	
	public void startTranslate(final Activity activity) {
		// A null activity returns before any float is hidden.
		if (activity == null) return;
		// 短暂隐藏悬浮窗
		FloatViewImpl.getInstance().floatHideShort();
		
		mActivity = activity;
		
		// 延时160毫秒，等待界面刷新
		activity.getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				snapshot();
			}
		}, 80 * 2);
		
	}
	
	/**
	 * 截屏
	 */
	private void snapshot() {
		// The floats come back on both outcomes, but only success goes on to the upload.
		QyGameScreenShotHelper helper = new QyGameScreenShotHelper(mActivity, new QyScreenShotCallback() {
			@Override
			public void onFailure(String msg) {
				new U2Toast().show(msg);
				FloatViewImpl.getInstance().floatResume();
			}
			
			@Override
			public void onSuccess(File file) {
				FloatViewImpl.getInstance().floatResume();
				
				doLocalRequest(file);
			}
		});
		
		helper.doScreenShot();
		
	}
	
	/**
	 * 直接访问后台接口，不是采用的第三方的接口
	 * @param file 截图文件
	 */
	private void doLocalRequest(File file) {
		// Seconds since the epoch; it goes into the encrypted JSON, is sent in plain text as field
		// y, and feeds the key derivation.
		String time = "" + System.currentTimeMillis() / 1000L;
		
		JSONObject jox = new JSONObject();
		String salt = "YOUR_SALT_HERE";
		// The lowercase MD5 hex of salt + time + salt is split into two 16-character halves, used
		// as the AES key and IV, so the key changes every second.
		String kiv = Md5Util.md5(salt + time + salt).toLowerCase(Locale.CHINESE);

		String k = kiv.substring(0, 16);
		String v = kiv.substring(16, 32);
		try {
			jox.put("time", time);
			jox.put("platform", "YOUR_PLATFORM_ID");
			jox.put("lang", QyFloatState.TO);
			// uid prefers username and falls back to trumpetusername; with neither one, or with no
			// user info, uid is left out.
			if (U2SDKService.userinfo != null) {
				String un = U2SDKService.userinfo.username;
				if (!TextUtils.isEmpty(un)) {
					jox.put("uid", un);
				} else {
					String trumpetName = U2SDKService.userinfo.trumpetusername;
					if (!TextUtils.isEmpty(trumpetName)) jox.put("uid", trumpetName);
				}
			}
			jox.put("gameid", U2SDKService.gameId);
			jox.put("android_id", QyDevice2.getDeviceId());
			jox.put("android_sign", QyDevice2.getSignatureId());
			jox.put("device", "android");
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String jsonContent = jox.toString();
		
		try {
			jsonContent = AESEncrypt.encrypt(jsonContent, k, v);
			String url = U2Constants.URL_TRANSLATE;
			
			OkHttpClient client = NetUtil.getInstance().getClient();
			
			MediaType textType = MediaType.parse("text/plain");
			MediaType streamType = MediaType.parse("application/octet-stream");
			RequestBody fileBody = RequestBody.create(streamType, file);
			// The form carries x, the encrypted JSON; y, the plain timestamp; and z, the
			// screenshot file.
			MultipartBody body = new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart("x", jsonContent)
					.addFormDataPart("y", time)
					.addFormDataPart("z", "z.png", fileBody)
					.build();
			
			Request req = new Request.Builder().url(url).post(body).build();
			Call call = client.newCall(req);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new U2Toast().show("网络错误:翻译失败");
						}
					});
				}
				
				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// This default message covers non-2xx replies, a missing body, code 200
					// without a usable image, and parse errors; any other code shows the server's
					// message instead.
					String msg = "翻译失败 : 请求出错";
					if (response != null && response.isSuccessful()) {
						try {
							ResponseBody bd = response.body();
							if (bd != null) {
								String js = bd.string();
								JSONObject jo = new JSONObject(js);
								Log.e("LANG", jo.toString());
								// A missing code counts as 1, so it takes the failure branch.
								int code = jo.optInt("code", 1);
								if (code == 200) {
									JSONObject data = jo.optJSONObject("data");
									if (data != null) {
										String image = data.optString("image", "");
										if (image.startsWith(B64_IMAGE_TAG)) {
											// Returning here skips the toast below.
											showResult(image);
											return;
										}
									}
								} else {
									msg = jo.optString("message", "翻译失败 : 请求出错,请联系客服");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (response != null) response.close();
					final String finalMsg = msg;
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new U2Toast().show(finalMsg);
						}
					});
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * On the UI thread, builds a white full-screen FrameLayout holding the decoded image in a
	 * GamePictureImageView with MATRIX scaling, plus a 36dp close button at the top right, and
	 * shows it in a CommonDialog. Back dismisses the dialog, but taps outside do not.
	 */
	private void showResult(final String content) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				FrameLayout fl = new FrameLayout(mActivity);
				fl.setBackgroundColor(Color.WHITE);
				fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				GamePictureImageView v = new GamePictureImageView(mActivity);
				v.setScaleType(ImageView.ScaleType.MATRIX);
				// Drops the data-URI prefix so only the base64 payload is decoded.
				byte[] decode = ByteString.decodeBase64(content.replace(B64_IMAGE_TAG, "")).toByteArray();
				Bitmap bmp = BitmapFactory.decodeByteArray(decode, 0, decode.length);
				v.setImageBitmap(bmp);
				
				FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				fl.addView(v, lp1);
				
				ImageView ivBack = new ImageView(mActivity);
				int back = MResource.getIdByName(mActivity, "drawable", "u2sdk_gray_close");
				ivBack.setImageResource(back);
				
				int size = SizeUtils.dp2px(mActivity, 36);
				int padding = SizeUtils.dp2px(mActivity, 8);
				ivBack.setPadding(padding, padding, padding, padding);
				
				FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(size, size);
				// Places the close button 16dp from the right and 36dp from the top, with 8dp
				// padding around its icon.
				lp2.rightMargin = padding * 2;
				lp2.topMargin = size;
				lp2.gravity = Gravity.RIGHT | Gravity.TOP;
				fl.addView(ivBack, lp2);
				
				final CommonDialog dialog = new CommonDialog(mActivity, fl,
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				
				ivBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) dialog.dismiss();
					}
				});
				
			}
		});
	}
	
}
