/*
 * Shows an image that can be panned with one finger and pinch-zoomed with two, keeping its own
 * Matrix and pushing it to the view with setImageMatrix after each change. The image setters and a
 * global layout listener cache the drawable and view sizes, then fitToScreen sets a starting scale
 * and centres the image. onTouchEvent feeds every event to a ScaleGestureDetector and a
 * GestureDetector, then pans on single-finger moves. Both pan and zoom end in checkBounds, which
 * centres a smaller image or pulls a larger one back to the view edges.
 */
package com.u2.sdk.fytapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class GamePictureImageView extends ImageView {

    private static final String TAG = "ZoomableImageView";

    // 缩放和拖拽相关
    private float minScale = 0.5f;   // 允许比适应屏幕小一点点，方便观察全貌
    private float maxScale = 10.0f;
    /**
     * Stays 1.0 after fitToScreen or resetZoom, and pinch zoom clamps it to the range minScale to
     * maxScale.
     */
    private float currentScale = 1.0f; // 这个值现在会更多地表示“相对于适应屏幕大小的缩放”
    /**
     * Owned by this view and changed in place; callers must pass it to setImageMatrix after each
     * change for it to be drawn.
     */
    private Matrix imageMatrix;
    /**
     * Screen position of the previous drag event; each move pans by the distance from it.
     */
    private PointF lastTouchPoint;
    private boolean isDragging = false;
    private ScaleGestureDetector scaleGestureDetector;
    private GestureDetector gestureDetector;

    // 图片和视图的尺寸
    private int drawableWidth;
    /**
     * Cached image size in pixels; zero means no image, and fitToScreen and onScale do nothing
     * while it is zero.
     */
    private int drawableHeight;
    /**
     * Cached view size, zero until the first layout listener call, so setters before layout skip
     * fitting and leave it to the listener.
     */
    private int viewWidth;
    private int viewHeight;

    // 加载图片时是否按屏幕适应
    private boolean fitToScreenOnLoad = true;

    // 触摸模式
    private static final int TOUCH_MODE_NONE = 0;
    private static final int TOUCH_MODE_DRAG = 1; // 单指拖拽
    private static final int TOUCH_MODE_ZOOM = 2; // 双指缩放（由ScaleGestureDetector处理）
    /**
     * Only DRAG lets ACTION_MOVE pan; ZOOM and NONE ignore moves.
     */
    private int touchMode = TOUCH_MODE_NONE;


    public GamePictureImageView(Context context) {
        super(context);
        init(context);
    }

    public GamePictureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GamePictureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // 建议设置为 MATRIX，并通过我们的逻辑控制图片初始显示（通常是适应屏幕）
        super.setScaleType(ScaleType.MATRIX);

        imageMatrix = new Matrix();
        lastTouchPoint = new PointF();
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
        gestureDetector = new GestureDetector(context, new GestureListener());

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // View size is captured on each layout that reports a new size (e.g. a rotation),
                // and only then is the image fitted again, so other layout passes keep the user's
                // zoom and pan.
                if (viewWidth != getWidth() || viewHeight != getHeight()) {
                    viewWidth = getWidth();
                    viewHeight = getHeight();
                    // Only fills the cached size while it is still zero, so a size already
                    // recorded by a setter is kept.
                    if (getDrawable() != null && (drawableWidth == 0 || drawableHeight == 0)) {
                        drawableWidth = getDrawable().getIntrinsicWidth();
                        drawableHeight = getDrawable().getIntrinsicHeight();
                    }
                    if (fitToScreenOnLoad) {
                        fitToScreen();
                    }
                }
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The super call must run first so getDrawable and the drawn image match the sizes cached
        // below.
        super.setImageDrawable(drawable);
        if (drawable != null) {
            drawableWidth = drawable.getIntrinsicWidth();
            drawableHeight = drawable.getIntrinsicHeight();
            // Before the first layout the view size is zero, so fitting waits for the layout
            // listener.
            if (viewWidth > 0 && viewHeight > 0 && fitToScreenOnLoad) {
                fitToScreen();
            }
        } else {
            drawableWidth = 0;
            drawableHeight = 0;
            // Clearing the matrix makes the next image start from an identity transform.
            imageMatrix.reset();
        }
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm != null) {
            // Records the bitmap's pixel size, where the other setters read the drawable's
            // intrinsic size.
            drawableWidth = bm.getWidth();
            drawableHeight = bm.getHeight();
            if (viewWidth > 0 && viewHeight > 0 && fitToScreenOnLoad) {
                fitToScreen();
            }
        } else {
            drawableWidth = 0;
            drawableHeight = 0;
            imageMatrix.reset();
        }
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // The resource is decoded by super, so the size is read back from the resulting drawable.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawableWidth = drawable.getIntrinsicWidth();
            drawableHeight = drawable.getIntrinsicHeight();
            if (viewWidth > 0 && viewHeight > 0 && fitToScreenOnLoad) {
                fitToScreen();
            }
        } else {
            drawableWidth = 0;
            drawableHeight = 0;
            imageMatrix.reset();
        }
        invalidate();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawableWidth = drawable.getIntrinsicWidth();
            drawableHeight = drawable.getIntrinsicHeight();
            if (viewWidth > 0 && viewHeight > 0 && fitToScreenOnLoad) {
                fitToScreen();
            }
        } else {
            drawableWidth = 0;
            drawableHeight = 0;
            imageMatrix.reset();
        }
        invalidate();
    }

    /**
     * Scales the image to 1.5 times the largest scale at which it fits whole, then centres it.
     * Example: view 1080x1920, image 540x540 gives min(2.0, 3.56) x 1.5 = 3.0, a 1620x1620 image,
     * dx = (1080 - 1620) / 2 = -270 and dy = (1920 - 1620) / 2 = 150, so it overflows sideways.
     */
    public void fitToScreen() {
        if (drawableWidth <= 0 || drawableHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        imageMatrix.reset();
        float fitScale = Math.min((float) viewWidth / drawableWidth, (float) viewHeight / drawableHeight) * 1.5f;
        currentScale = 1.0f; // currentScale 相对于适应屏幕的缩放，适应时为1
        imageMatrix.setScale(fitScale, fitScale); // 应用初始适应屏幕的缩放

        // 计算缩放后图片的尺寸
        float scaledDrawableWidth = drawableWidth * fitScale;
        float scaledDrawableHeight = drawableHeight * fitScale;

        // 计算居中需要的平移量
        float dx = (viewWidth - scaledDrawableWidth) / 2f;
        float dy = (viewHeight - scaledDrawableHeight) / 2f;

        // 应用平移
        imageMatrix.postTranslate(dx, dy);
        setImageMatrix(imageMatrix);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }

        // 先让缩放手势检测器处理
        boolean scaleEventConsumed = scaleGestureDetector.onTouchEvent(event);
        // 再让手势检测器处理
        boolean gestureEventConsumed = gestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture always starts as a possible drag from the touch point.
                touchMode = TOUCH_MODE_DRAG; // 假设按下时可能是拖拽
                lastTouchPoint.set(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // 当第二根手指按下时，ScaleGestureDetector会接管，我们的拖拽应停止
                touchMode = TOUCH_MODE_ZOOM; // 标记为多点触控，可能会缩放
                break;

            case MotionEvent.ACTION_MOVE:
                // 只有在拖拽模式 (touchMode == TOUCH_MODE_DRAG) 且不处于缩放状态时处理移动
                if (touchMode == TOUCH_MODE_DRAG && !scaleGestureDetector.isInProgress()) {
                    float dx = event.getX() - lastTouchPoint.x;
                    float dy = event.getY() - lastTouchPoint.y;
                    // A move with no change is skipped, so isDragging is not set by a finger held
                    // still.
                    if (Math.abs(dx) > 0 || Math.abs(dy) > 0) { // 确保真的有移动
                        isDragging = true;
                        imageMatrix.postTranslate(dx, dy);
                        // checkBounds only adds a translation; setImageMatrix must follow for the
                        // change to show.
                        checkBounds();
                        setImageMatrix(imageMatrix);
                        lastTouchPoint.set(event.getX(), event.getY());
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = TOUCH_MODE_NONE;
                isDragging = false;
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // 当一根手指抬起时，如果还剩一根，恢复为单指拖拽的预备状态
                if (event.getPointerCount() == 2) { // 还剩两个点中的一个
                    // 找到仍然按在屏幕上的那个点
                    int remainingPointIndex = (event.getActionIndex() == 0) ? 1 : 0;
                    lastTouchPoint.set(event.getX(remainingPointIndex), event.getY(remainingPointIndex));
                    touchMode = TOUCH_MODE_DRAG; // 恢复为单指拖拽状态（准备接管）
                } else {
                    touchMode = TOUCH_MODE_NONE;
                }
                break;
        }

        // GestureListener.onDown returns true, so ACTION_DOWN is consumed and later events of the
        // gesture reach this view.
        return scaleEventConsumed || gestureEventConsumed || isDragging || super.onTouchEvent(event);
    }


    /**
     * Adds a translation that centres the image on each axis where it is smaller than the view, or
     * else removes any gap at an edge. Example with viewWidth 1080: a 540-wide image at left 0
     * gets deltaX = (1080 - 540) / 2 - 0 = 270; a 1620-wide image at left 100 gets deltaX = -100.
     */
    private void checkBounds() {
        if (getDrawable() == null) return;

        RectF bitmapRect = getCurrentImageRectF();
        if (bitmapRect == null) return;

        float deltaX = 0, deltaY = 0;

        // 水平方向
        if (bitmapRect.width() < viewWidth) { // 图片宽度小于视图宽度
            deltaX = (viewWidth - bitmapRect.width()) / 2 - bitmapRect.left; // 居中
        } else { // 图片宽度大于或等于视图宽度
            // With the image at least as wide as the view, left > 0 and right < viewWidth cannot
            // both hold, so at most one of these two cases applies.
            if (bitmapRect.left > 0) { // 图片左边在视图外
                deltaX = -bitmapRect.left;
            }
            if (bitmapRect.right < viewWidth) { // 图片右边在视图外
                deltaX = viewWidth - bitmapRect.right;
            }
        }

        // 垂直方向
        if (bitmapRect.height() < viewHeight) { // 图片高度小于视图高度
            deltaY = (viewHeight - bitmapRect.height()) / 2 - bitmapRect.top; // 居中
        } else { // 图片高度大于或等于视图高度
            if (bitmapRect.top > 0) { // 图片上边在视图外
                deltaY = -bitmapRect.top;
            }
            if (bitmapRect.bottom < viewHeight) { // 图片下边在视图外
                deltaY = viewHeight - bitmapRect.bottom;
            }
        }
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Maps the drawable bounds through the current matrix, giving the image's on-screen rectangle;
     * null when there is no drawable.
     */
    private RectF getCurrentImageRectF() {
        if (getDrawable() == null) return null;
        RectF rect = new RectF(0, 0, drawableWidth, drawableHeight);
        imageMatrix.mapRect(rect);
        return rect;
    }

    // 监听缩放手势
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            touchMode = TOUCH_MODE_ZOOM; // 明确进入缩放模式
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();
            // The zoom level is checked before it is applied, so the factor can be cut back to
            // land exactly on a limit.
            float newScaleCandidate = currentScale * scaleFactor;

            if (newScaleCandidate < minScale) {
                // Example: currentScale 0.6 and factor 0.5 give 0.3, below 0.5, so the factor
                // becomes 0.5 / 0.6 and currentScale ends at 0.5.
                scaleFactor = minScale / currentScale;
            } else if (newScaleCandidate > maxScale) {
                scaleFactor = maxScale / currentScale;
            }

            currentScale *= scaleFactor;

            if(drawableWidth > 0 && drawableHeight > 0) { // 防止在drawable不存在时操作
                // Scaling about the pinch focus point keeps the content under the fingers in place
                // before bounds are corrected.
                imageMatrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
                checkBounds();
                setImageMatrix(imageMatrix);
            }
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            super.onScaleEnd(detector);
        }
    }

    // 监听常规手势 (滑动部分已手动处理)
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    // --- 公共方法 ---
    public void setMinScale(float minScale) { this.minScale = minScale; }
    public void setMaxScale(float maxScale) { this.maxScale = maxScale; }
    public float getCurrentScale() { return currentScale; }
    /**
     * With fit-on-load on, this is fitToScreen; otherwise it shows the image at its own pixel
     * size, centred. Either way currentScale becomes 1.0, though the actual image scale differs
     * between the two cases.
     */
    public void resetZoom() { // 与fitToScreen类似，都是复位
        if (fitToScreenOnLoad) {
            fitToScreen();
        } else {
            // 如果不是自动适应，则重置为100%
            imageMatrix.reset(); // 清除所有变换
            currentScale = 1.0f;
            // Only the width values are checked before centring; without them the matrix stays as
            // identity.
            if (drawableWidth > 0 && viewWidth > 0) { // 尝试居中显示原始大小的图片
                // 但我们这里定义复位到scale=1.0
                currentScale = 1.0f; // 强制为1.0
                imageMatrix.setScale(currentScale, currentScale);

                float scaledDrawableWidth = drawableWidth * currentScale;
                float scaledDrawableHeight = drawableHeight * currentScale;
                // Example: view 1080 wide and a 540-wide image give dx = (1080 - 540) / 2 = 270.
                float dx = (viewWidth - scaledDrawableWidth) / 2f;
                float dy = (viewHeight - scaledDrawableHeight) / 2f;
                imageMatrix.postTranslate(dx, dy);
            }
            setImageMatrix(imageMatrix);
            invalidate();
        }
    }

    /**
     * Turning fitting on refits at once if an image and a measured view exist; turning it off
     * leaves the current matrix and only changes later loads, layouts and resetZoom.
     */
    public void setFitToScreenOnLoad(boolean fit) {
        this.fitToScreenOnLoad = fit;
        if (fit && getDrawable() != null && viewWidth > 0 && viewHeight > 0) {
            fitToScreen();
        }
    }

}
