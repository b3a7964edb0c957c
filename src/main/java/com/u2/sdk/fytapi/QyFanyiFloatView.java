/*
 * Draws a draggable 42dp-square floating bubble inside a view that takes the whole measured area,
 * and snaps the bubble to the nearer side edge. The bubble rectangle mRect is the state that all
 * the methods share: onMeasure places it from the side and top saved in FastKV, onTouchEvent drags
 * it, active() moves it fully onto the nearer edge and saves that position, and sleep() pushes it
 * half past that edge. A shared Runnable calls sleep() three seconds after each release, and
 * active() cancels any pending one, so every touch-down wakes the bubble. update() picks the icon
 * from QyFloatState.TO, and setBitmap() crops it before drawing.
 */
package com.u2.sdk.fytapi;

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
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.u2.sdk.util.MResource;

import java.io.InputStream;

import third.fastkv.FastKV;

/*
 * 悬浮气泡
 */
public class QyFanyiFloatView extends View {
	
	/**
	 * Bitmap that onDraw actually paints; while it is null, onDraw fills mRect with white instead.
	 */
	private Bitmap mBitmap = null;
	/**
	 * update() loads the awake and sleep icons below from the same drawable name.
	 */
	private BitmapDrawable mBDNormal;
	private BitmapDrawable mBDSleep;
	
	/**
	 * May reach half a bubble width past the left or right edge while the bubble sleeps.
	 */
	private Rect mRect;// 图片的矩形
	/**
	 * Static, so all instances share it, and each constructor replaces it with a new Paint.
	 */
	private static Paint paint = new Paint();// 图片的画笔
	/**
	 * Down point, compared on ACTION_UP to tell a tap from a drag.
	 */
	private int mStartX, mStartY;// 触点的x,y坐标
	private int mWidth;// 图片的宽
	/**
	 * Held fixed during a drag so the bubble keeps its offset under the finger instead of jumping
	 * its corner to it.
	 */
	private int deltaX, deltaY;// 触点与图片左上角的偏移
	/**
	 * Set in onMeasure from the size the parent offers; zero before the first measure.
	 */
	private int mScreenWidth, mScreenHeight;// 屏幕的宽高
	
	private OnClickListener mClickListener;
	
	private Handler mHandler = new Handler();
	private Context mContext;
	
	private boolean isGameFloat = true;
	
	/**
	 * Static flag set by ready() when a view is built as a game float, shared by all instances.
	 */
	public static boolean isAddGameFloat = false;
	/**
	 * Target language that update() last loaded icons for, so calls with an unchanged
	 * QyFloatState.TO return early.
	 */
	private String lastLang = "";
	/**
	 * Key in the "bdlang_float" store: true when the bubble last snapped to the right edge.
	 */
	private final String keyAlign = "TRANSLATION_API_DRAG_VIEW_ALIGN_RIGHT";
	/**
	 * Key in the same store holding the bubble's last saved top coordinate in pixels.
	 */
	private final String keyPosition = "TRANSLATION_API_DRAG_VIEW_POSITION_TOP";
	private FastKV kv;
	
	public QyFanyiFloatView(Context context, AttributeSet attrs, boolean isGameFloat) {
		super(context, attrs);
		mContext = context;
		// The saved side and top live in this store, so a new view starts where the last one was
		// snapped.
		kv = new FastKV.Builder(context, "bdlang_float").build();
		ready(isGameFloat);
		// Bubble side length in pixels; the drawn bubble is always this square, and the rect below
		// holds only until onMeasure rebuilds it.
		mWidth = dp2px(42);
		mRect = new Rect(0, 0, mWidth, mWidth);
		paint = new Paint();
		
		// Half a second after creation the bubble snaps to its edge, and three seconds after that
		// it goes to sleep.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				active();
				mHandler.postDelayed(mSleepRunnable, 3000);
			}
		}, 500);
		
	}
	
	/**
	 * Only a game float sets isAddGameFloat and loads the language icon.
	 */
	private void ready(boolean isGameFloat){
		if(isGameFloat){
			isAddGameFloat = true;
			update();
		}
	}
	
	/**
	 * Maps QyFloatState.TO to an icon suffix: the traditional Chinese, Vietnamese, Japanese and
	 * Korean codes get their own icons, and any other target uses "en". For example, TO "vie"
	 * loads drawable u2sdk_float_translate_vi.
	 */
	public void update(){
		if (lastLang.equals(QyFloatState.TO)) {
			return;
		}
		lastLang = QyFloatState.TO;
		String lang = "en";
		if (QyFanyiLanguage.ZHTW.equals(QyFloatState.TO)) {//繁体
			lang = "zhtw";
		} else if (QyFanyiLanguage.VI.equals(QyFloatState.TO)) {
			lang = "vi";
		} else if (QyFanyiLanguage.JP.equals(QyFloatState.TO)) {
			lang = "jp";
		} else if (QyFanyiLanguage.KOR.equals(QyFloatState.TO)) {
			lang = "kor";
		}
		String name = "u2sdk_float_translate_" + lang;
		
		try {
			mBDNormal = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getIdByName(mContext, "drawable", name));
			mBDSleep = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getIdByName(mContext, "drawable", name));
			active();
		} catch (Exception e) {
			// If the drawable lookup or the cast to BitmapDrawable fails, the bubble is hidden.
			setVisibility(GONE);
		}
	}
	
	/**
	 * Rounds to the nearest pixel; for example, 42dp at density 2.75 gives 115.5 + 0.5, which is
	 * 116.
	 */
	private int dp2px(int dp) {
		float density = getContext().getResources().getDisplayMetrics().density;
		return (int) (density * dp + 0.5);
	}
	
	/**
	 * Takes the full size offered as the screen, then rebuilds mRect from the saved side and top.
	 * With nothing saved, the bubble sits on the right edge three quarters of the way down: a
	 * 1080x1920 area with a 116px bubble puts it at x 964–1080, y 1440–1556.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpaceSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpaceSize = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(widthSpaceSize, heightSpaceSize);
		mScreenWidth = widthSpaceSize;
		mScreenHeight = heightSpaceSize;

		boolean align_right = kv.getBoolean(keyAlign,true);
		int topPosition = kv.getInt(keyPosition,mScreenHeight * 3 / 4);
		mRect = new Rect(align_right ?  mScreenWidth-mWidth : 0, topPosition,align_right ?  mScreenWidth: mWidth, mWidth + topPosition);
	}
	
	/**
	 * Scales the whole bitmap into mRect.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null){
			Rect srcRect = new Rect();
			srcRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			canvas.drawBitmap(mBitmap, srcRect, mRect, paint);
		} else {
			paint.setColor(Color.WHITE);
			canvas.drawRect(mRect, paint);
		}
	}
	
	/**
	 * Shows the awake icon, then snaps the bubble fully onto the edge nearer its centre, saves
	 * that side and its top, and cancels any pending sleep. For example, left 300, width 116,
	 * screen 1080 gives a centre of 358, which is less than 540, so the bubble goes left. The snap
	 * is in finally, so it still runs when the icon is missing. Redrawing the union of the old and
	 * new rectangles clears both the vacated and the new area.
	 */
	private void active(){
		try {
			setBitmap(mBDNormal.getBitmap());
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
            Rect old = new Rect(mRect);
			if(mRect.left + mWidth / 2 < mScreenWidth / 2){
                kv.putBoolean(keyAlign,false);
				kv.putInt(keyPosition,mRect.top);
				mRect.left = 0;
				mRect.right = mWidth;
			}else {
                kv.putBoolean(keyAlign,true);
				kv.putInt(keyPosition,mRect.top);
				mRect.left = mScreenWidth - mWidth;
				mRect.right = mScreenWidth;
			}
			old.union(mRect);
			invalidate(old);
			mHandler.removeCallbacks(mSleepRunnable);
		}
	}
	
	/**
	 * A single instance, so removeCallbacks in active() can cancel exactly the post that is
	 * pending.
	 */
	private Runnable mSleepRunnable = new Runnable() {
		@Override
		public void run() {
			sleep();
		}
	};
	
	/**
	 * Leaves only half the bubble on screen at its nearer edge; width 116 on the left spans -58 to
	 * 58. No position is saved here, so onMeasure restores the fully visible spot last stored by
	 * active().
	 */
	public void sleep(){
		try {
			if(isGameFloat) setBitmap(mBDSleep.getBitmap());
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			Rect old = new Rect(mRect);
			if(mRect.left + mWidth / 2 < mScreenWidth / 2){
				mRect.left = -mWidth / 2;
				mRect.right = mWidth / 2;
			}else {
				mRect.left = mScreenWidth - mWidth / 2;
				mRect.right = mScreenWidth + mWidth / 2;
			}
			old.union(mRect);
			invalidate(old);
		}
	}
	
	/**
	 * A down outside mRect returns false, so this view gets no more events from that gesture and
	 * the touch goes on to other views; a down inside consumes the whole gesture.
	 */
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			if(mRect.contains(x, y)){
				mStartX = x;
				mStartY = y;
				deltaX = x - mRect.left;
				deltaY = y - mRect.top;
			}else {
				return false;
			}
			active();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			Rect old = new Rect(mRect);
			// Clamps the bubble inside the measured area. Right and bottom are checked after left
			// and top, so the bubble keeps its full size against the far edges.
			mRect.left = x - deltaX;
			if(mRect.left < 0) mRect.left = 0;
			
			mRect.top = y - deltaY;
			if(mRect.top < 0) mRect.top = 0;
			
			mRect.right = mRect.left + mWidth;
			if(mRect.right > mScreenWidth){
				mRect.right = mScreenWidth;
				mRect.left = mScreenWidth - mWidth;
			}
			
			mRect.bottom = mRect.top + mWidth;
			if(mRect.bottom > mScreenHeight){
				mRect.bottom = mScreenHeight;
				mRect.top = mScreenHeight - mWidth;
			}

			old.union(mRect);
			invalidate(old);
			break;
		}
		
		// The release snaps the bubble again and schedules sleep for three seconds later. It
		// counts as a click only if the finger moved less than 10px on each axis from the down
		// point.
		case MotionEvent.ACTION_UP: {
			active();
			
			mHandler.postDelayed(mSleepRunnable, 3000);
			
			if (Math.abs(mStartX - x) < 10 && Math.abs(y - mStartY) < 10) {
				if (mClickListener != null) {
					mClickListener.onClick(this);
				}
			}
			break;
		}
		
		}
		return true;
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mClickListener = l;
	}
	
	/**
	 * Loads a PNG by name from the classpath folder /res/drawable-xhdpi/ and crops it the same way
	 * setBitmap does.
	 */
	public void setImageResource(String pngName) {
		InputStream is = getContext().getClass().getResourceAsStream("/res/drawable-xhdpi/" + pngName);
		Bitmap bmp = BitmapFactory.decodeStream(is);
		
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

	/**
	 * Crops a centred region of the icon before drawing it. A wider bitmap loses equal strips at
	 * left and right, and a taller one loses them at top and bottom. For example, 200x100 with
	 * mWidth 116 tests 1 >= 0, so x 50–150 is taken at full height.
	 */
	public void setBitmap(Bitmap bmp) {
		
		int bw = bmp.getWidth();
		int bh = bmp.getHeight();

		int w = mWidth;
		int h = mWidth;
		Log.e("BMP", "w = " + w + " h = " + h);
		if (bw / w >= bh / h) {
			mBitmap = Bitmap.createBitmap(bmp, (bw - bh) / 2, 0, w * bh / h, bh);
		} else {
			mBitmap = Bitmap.createBitmap(bmp, 0, (bh - bw) / 2, bw, h * bw / w);
		}

		invalidate();
	}

}
