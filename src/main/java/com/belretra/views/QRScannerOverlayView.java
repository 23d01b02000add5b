/*
 * Draws a QR scanning overlay: a dimmed layer over the whole view with a clear square window, an
 * outline and four side marks, plus a horizontal line sliding up and down inside the window. The
 * dimmed layer is rendered once into a cached bitmap, rebuilt after each layout, and drawn over
 * the children in dispatchDraw. The line is drawn in onDraw and moves 10 px per draw. A Handler
 * runnable invalidates the view every 15 ms from construction until detach, which drives the
 * animation.
 */
package com.belretra.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belretra.R;

public class QRScannerOverlayView extends LinearLayout {
    //region Instance Variables
    private Paint linePaint;
    /**
     * Subtracted from the view width to get the side of the square window.
     */
    private int padding;
    private int lineHeight;
    /**
     * Distance of the sliding line below the top of the window; it changes by 10 on each onDraw.
     */
    private int offsetY;
    /**
     * 1 moves the line down, -1 moves it up.
     */
    private int direction;
    /**
     * Length of each side mark, centred on its edge.
     */
    private int cropWidth;
    /**
     * Cached dimmed layer; null means dispatchDraw must rebuild it, and onLayout sets it back to
     * null.
     */
    private Bitmap bitmap;
    //endregion

    public QRScannerOverlayView(Context context) {
        super(context);
        init();
    }

    public QRScannerOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QRScannerOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public QRScannerOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        direction = 1;
        // LinearLayout skips onDraw by default, and the sliding line is drawn there.
        setWillNotDraw(false);
        padding = getResources().getDimensionPixelSize(R.dimen.camera_overlay_padding);
        lineHeight = getResources().getDimensionPixelSize(R.dimen.camera_scanner_line);
        cropWidth = getResources().getDimensionPixelSize(R.dimen.camera_crop_width);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(0xFF00ACEF);
        // Field initializers run before the constructor body, so runnable and mHandler already
        // exist here.
        postDelayed(runnable, 15);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls onDraw before dispatchDraw, so the bitmap is drawn over the sliding line
        // and the line shows through only the clear window.
        super.dispatchDraw(canvas);
        if (bitmap == null) {
            // Built lazily because the view's size is known only after layout.
            createWindowFrame();
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // square frame sized from the view width, centred in the view
        int frameSize = getWidth() - padding;
        int centerX = width / 2;
        int halfSize = frameSize / 2;
        int x = centerX - halfSize;
        int centerY = height / 2;
        int y = centerY - halfSize;
        int right = centerX + halfSize;
        int bottom = centerY + halfSize;
        //sliding line y position
        offsetY += direction * 10;
        if (direction == 1 && bottom - 10 - y <= offsetY) {
            direction = -1;
        } else if (direction == -1 && offsetY <= 0) {
            direction = 1;
        }
        // The line spans the full window width and is lineHeight pixels tall.
        canvas.drawRect(x, y + offsetY, right, y + offsetY + lineHeight, linePaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Dropping the cache makes the next dispatchDraw rebuild the layer at the new size.
        bitmap = null;
    }

    protected void createWindowFrame() {
        // ARGB_8888 keeps an alpha channel, needed for the dim layer and the clear hole.
        bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas osCanvas = new Canvas(bitmap);
        RectF outerRectangle = new RectF(0, 0, getWidth(), getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFF323232);
        // setAlpha comes after setColor because setColor also replaces the alpha.
        paint.setAlpha(100);
        //draws semi-transparent dark rectangle as background
        osCanvas.drawRect(outerRectangle, paint);

        paint.setColor(Color.TRANSPARENT);
        // With SRC_OUT and a transparent source, the area covered by the next drawRect becomes
        // fully transparent, cutting the window out of the dim layer.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        int padding = getResources().getDimensionPixelSize(R.dimen.camera_overlay_padding);
        int width = getWidth();
        int height = getHeight();
        // Same geometry as onDraw; the two must stay in step or the line will not line up with the
        // window.
        int frameSize = getWidth() - padding;
        int centerX = width / 2;
        int halfSize = frameSize / 2;
        int x = centerX - halfSize;
        int centerY = height / 2;
        int y = centerY - halfSize;
        int right = centerX + halfSize;
        int bottom = centerY + halfSize;
        //cut transparent rectangle
        osCanvas.drawRect(x, y, right, bottom, paint);
        //new plain paint for the outer line
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF323232);
        paint.setAlpha(255);
        //draws outer rectangle
        osCanvas.drawRect(x, y, right, bottom, paint);

        //draws 4 marks at the middle of each side
        paint.setStyle(Paint.Style.FILL);
        // Each mark is 4 px thick, starting at the side's midpoint and extending half of cropWidth
        // on each side of the edge.
        osCanvas.drawRect(x - cropWidth / 2, centerY, x + cropWidth / 2, centerY + 4, paint);//left side
        osCanvas.drawRect(right - cropWidth / 2, centerY, right + cropWidth / 2, centerY + 4, paint);//right side
        osCanvas.drawRect(centerX, y - cropWidth / 2, centerX + 4, y + cropWidth / 2, paint);//top side
        osCanvas.drawRect(centerX, bottom - cropWidth / 2, centerX + 4, bottom + cropWidth / 2, paint);//bottom side
    }

    @Override
    protected void onDetachedFromWindow() {
        // The redraw loop reposts itself, so it is stopped here; else it keeps the view and its
        // activity alive for good once the screen is gone.
        mHandler.removeCallbacks(runnable);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean isInEditMode() {
        return true;
    }

    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private Handler mHandler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before invalidating, so each tick triggers one onDraw and schedules
            // the next.
            mHandler.postDelayed(this, 15);
            invalidate();
        }
    };
}
