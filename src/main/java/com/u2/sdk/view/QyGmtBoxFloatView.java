/*
 * Draws a square floating button on a view that takes the whole measured area, and lets the user
 * drag it. On release it snaps to the nearer side edge, then half-hides after three seconds idle.
 * The button's position lives in mRect: onMeasure seeds it from the side and top saved in a FastKV
 * store, and active rewrites those values each time it snaps. Touch handling moves mRect, active
 * restores the full button and cancels a pending sleep, and the sleep runnable slides it half off
 * screen. Each move repaints only the union of the old and new rectangles.
 */
package com.u2.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.u2.sdk.util.MResource;

import third.fastkv.FastKV;

public class QyGmtBoxFloatView extends View {
	private int mScreenWidth, mScreenHeight;
	/**
	 * Static and reassigned by each constructor, so all instances share whichever Paint was made
	 * last.
	 */
	private static Paint paint = new Paint();
	private Rect mRect;
	private Bitmap mBitmap = null;
	private int mWidth;

	/**
	 * Both drawables are loaded from the same drawable name, so the awake and asleep images are
	 * the same bitmap.
	 */
	private BitmapDrawable mBDNormal;
	private BitmapDrawable mBDSleep;
	private Handler mHandler = new Handler();
	private Context mContext;

	private int mStartX;
	private int mStartY;
	private int deltaX;
	private int deltaY;
	private View.OnClickListener mClickListener;

	/**
	 * Posted 3000 ms after each release and cleared by active, so the button sleeps only after
	 * three seconds without a touch.
	 */
	private final Runnable mSleepRunnable = new Runnable() {
		@Override
		public void run() {
			sleep();
		}
	};
	public static boolean isAddGameFloat = false;
	private boolean isGameFloat = true;
	private FastKV kv;
	private String lastLang = "";
	/**
	 * FastKV keys for the saved side, where true means right, and the saved top coordinate in
	 * pixels.
	 */
	private String keyAlign = "GMTBOX_DRAG_VIEW_ALIGN_RIGHT";
	private String keyPosition = "GMTBOX_DRAG_VIEW_POSITION_TOP";

	private void ready(boolean isGameFloat) {
		if (isGameFloat) {
			isAddGameFloat = true;
			update();
		}
	}

	public void update() {
		String name = "u2_gmt_box";
		try {
			mBDNormal = (BitmapDrawable) mContext.getResources().getDrawable(
					MResource.getIdByName(mContext, "drawable", name));
			mBDSleep = (BitmapDrawable) mContext.getResources().getDrawable(
					MResource.getIdByName(mContext, "drawable", name));
			active();
		} catch (Exception e) {
			setVisibility(GONE);
		}
	}

	private int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 52 dp at density 3.0 gives 156.5, truncated to 156.
		return (int) (dp * density + 0.5);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The view claims the full size offered, so it acts as an overlay, and mRect marks the
		// button's square inside it.
		setMeasuredDimension(widthSize, heightSize);

		mScreenWidth = widthSize;
		mScreenHeight = heightSize;

		boolean align_right = kv.getBoolean(keyAlign,false);
		// With no saved values the button starts on the left, a quarter of the way down: a height
		// of 1920 gives a top of 480.
		int topPosition = kv.getInt(keyPosition,mScreenHeight / 4);

		// For a right-aligned button on a 1080-wide screen with mWidth 156, left is 924 and right
		// is 1080.
		int left = align_right ? mScreenWidth - mWidth : 0;
		int right = align_right ? mScreenWidth : mWidth;
		int bottom = mWidth + topPosition;

		mRect = new Rect(left, topPosition, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null) {
			Rect srcRect = new Rect();
			srcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			// Scales the cropped square into mRect; before any bitmap is set, a white square is
			// drawn instead.
			canvas.drawBitmap(mBitmap, srcRect, mRect, paint);
		} else {
			paint.setColor(Color.WHITE);
			canvas.drawRect(mRect, paint);
		}
	}

	private void active() {
		try {
			setBitmap(mBDNormal.getBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Rect old = new Rect(mRect);
			// Snaps by the button's centre: on a 1080 screen with mWidth 156, a left of 400 gives
			// a centre of 478, which is below 540, so the button goes to the left edge.
			if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
				kv.putBoolean(keyAlign,false);
				// Side and top are saved here, so onMeasure restores the snapped position on the
				// next layout.
				kv.putInt(keyPosition,mRect.top);
				mRect.left = 0;
				mRect.right = mWidth;
			} else {
				kv.putBoolean(keyAlign,true);
				kv.putInt(keyPosition,mRect.top);
				mRect.left = mScreenWidth - mWidth;
				mRect.right = mScreenWidth;
			}
			// Invalidating the union repaints both the spot left behind and the new spot in one
			// pass.
			old.union(mRect);
			invalidate(old);
			// Cancels a pending sleep, so a button that was just touched is not half-hidden.
			mHandler.removeCallbacks(mSleepRunnable);
		}

	}

	public void sleep() {
		try {
			if (isGameFloat) {
				setBitmap(mBDSleep.getBitmap());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Rect old = new Rect(mRect);

			// Moves the button half its width past the nearer edge: with mWidth 156 on the left,
			// left becomes -78 and right 78; this position is not saved.
			if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
				mRect.left = -mWidth / 2;
				mRect.right = mWidth / 2;
			} else {
				mRect.left = mScreenWidth - mWidth / 2;
				mRect.right = mScreenWidth + mWidth / 2;
			}
			old.union(mRect);
			invalidate(old);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false for touches outside the button leaves the rest of that gesture
				// unhandled by this view.
				if (!mRect.contains(x, y)) {
					return false;
				}
				mStartX = x;
				mStartY = y;
				// Keeps where inside the button the finger landed, so dragging preserves that
				// offset.
				deltaX = x - mRect.left;
				deltaY = y - mRect.top;
				active();
				break;
			case MotionEvent.ACTION_MOVE:
				Rect old = new Rect(mRect);
				mRect.left = x - deltaX;
				// Clamps the square inside the screen; the right and bottom checks shift left and
				// top back, so the size stays mWidth.
				if (mRect.left < 0) {
					mRect.left = 0;
				}

				mRect.top = y - deltaY;
				if (mRect.top < 0) {
					mRect.top = 0;
				}

				mRect.right = mRect.left + mWidth;
				if (mRect.right > mScreenWidth) {
					mRect.right = mScreenWidth;
					mRect.left = mScreenWidth - mWidth;
				}

				mRect.bottom = mRect.top + mWidth;
				if (mRect.bottom > mScreenHeight) {
					mRect.bottom = mScreenHeight;
					mRect.top = mScreenHeight - mWidth;
				}

				old.union(mRect);
				invalidate(old);
				break;
			case MotionEvent.ACTION_UP:
				active();
				// A release snaps the button and schedules sleep; a release within 10 px of the
				// press on both axes also counts as a tap.
				mHandler.postDelayed(mSleepRunnable, 3000);
				if (Math.abs(mStartX - x) < 10 && Math.abs(y - mStartY) < 10) {
					if (mClickListener != null) {
						mClickListener.onClick(this);
					}
				}
				break;
			default:
				break;
		}
		return true;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Stores the listener instead of handing it to View, so clicks fire only from the tap test
		// in onTouchEvent.
		mClickListener = l;
	}

	public void setImageResource(String pngName) {
		// Reads the PNG from the class loader path rather than from Android resources, then crops
		// it the same way as setBitmap.
		Bitmap bmp = BitmapFactory.decodeStream(getContext().getClass()
				.getResourceAsStream("/res/drawable-xhdpi/" + pngName));
		int bw = bmp.getWidth();
		int bh = bmp.getHeight();
		int w = mWidth;
		int h = mWidth;
		if (bw / w >= bh / h) {
			mBitmap = Bitmap.createBitmap(bmp, (bw - bh) / 2, 0, w * bh / h, bh);
		} else {
			mBitmap = Bitmap.createBitmap(bmp, 0, (bh - bw) / 2, bw, h * bw / w);
		}

		invalidate();
	}

	public void setBitmap(Bitmap bmp) {
		int bw = bmp.getWidth();
		int bh = bmp.getHeight();
		int w = mWidth;
		int h = mWidth;
		// Centre-crops to a square on the shorter side: a 200×100 bitmap with mWidth 156 gives 1
		// >= 0, so the crop starts at x 50 and keeps 100×100.
		if (bw / w >= bh / h) {
			mBitmap = Bitmap.createBitmap(bmp, (bw - bh) / 2, 0, w * bh / h, bh);
		} else {
			mBitmap = Bitmap.createBitmap(bmp, 0, (bh - bw) / 2, bw, h * bw / w);
		}

		invalidate();
	}

	public QyGmtBoxFloatView(Context context, AttributeSet attrs, boolean isGameFloat) {
		super(context, attrs);
		mContext = context;
		kv = new FastKV.Builder(context,"gmtbox_float").build();
		ready(isGameFloat);
		mWidth = dp2px(52);
		mRect = new Rect(0, 0, mWidth, mWidth);
		paint = new Paint();
		// After 500 ms the button is snapped and its position saved once, then put to sleep 3000
		// ms later.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				active();
				mHandler.postDelayed(mSleepRunnable, 3000);
			}
		}, 500);
	}

}
