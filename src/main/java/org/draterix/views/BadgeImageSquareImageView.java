/*
 * Square image view that paints a circular badge over its image, with an optional small bitmap
 * centered in the badge. init reads the badge sizes from dimension resources, setImage decodes and
 * shrinks the badge bitmap and requests a redraw, and onDraw places the badge on the view's
 * inscribed circle at a fixed angle.
 */
package org.draterix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.BelreTra.R;

public class BadgeImageSquareImageView extends AppCompatImageView {

    private Bitmap mImage;

    private Paint mPaint;

    private static final int CIRCLE_COLOR = 0xff242251;
    private static final int BORDER_CIRCLE_COLOR = 0xffffffff;

    private int mBorderRadius;
    private int mCircleRadius;

    private boolean mShowIndicator;

    private double mAngle;

    public BadgeImageSquareImageView(Context context) {
        super(context);
        init();
    }

    public BadgeImageSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeImageSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        mBorderRadius = getResources().getDimensionPixelSize(R.dimen.indicator_border_size);
        mCircleRadius = getResources().getDimensionPixelSize(R.dimen.indicator_size);
        // Degrees clockwise from the positive x axis in screen coordinates; 315 puts the badge at
        // the upper right.
        mAngle = 315;
        mShowIndicator = true;
    }

    public void setImage(int id) {
        mImage = BitmapFactory.decodeResource(getResources(), id);
        // Scaled to mCircleRadius pixels per side, so the square fits inside the badge circle of
        // that same radius.
        mImage = Bitmap.createScaledBitmap(mImage, mCircleRadius ,mCircleRadius, false);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the height follow the width, keeping
        // the view square.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!mShowIndicator) {
            return;
        }

        final double w = getWidth();
        final double h = getHeight();

        final double radius = w / 2;

        // Example: width and height 100 give radius 50; cos 315° ≈ 0.707 so x ≈ 85.4, and sin 315°
        // ≈ -0.707 so y ≈ 14.6.
        final float indicatorX = (float) (radius + radius * Math.cos(mAngle * Math.PI / 180));
        final float indicatorY = (float) (h / 2 + radius * Math.sin(mAngle * Math.PI / 180));

        mPaint.setColor(BORDER_CIRCLE_COLOR);
        // The badge circle is painted over this one, so the white rim shows only where
        // mBorderRadius exceeds mCircleRadius.
        canvas.drawCircle(indicatorX, indicatorY, mBorderRadius, mPaint);

        mPaint.setColor(CIRCLE_COLOR);
        canvas.drawCircle(indicatorX, indicatorY, mCircleRadius, mPaint);

        if(mImage == null) {
            return;
        }
        canvas.drawBitmap(mImage, indicatorX - mImage.getWidth() / 2, indicatorY - mImage.getHeight() / 2, mPaint);
    }

}
