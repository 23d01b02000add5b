/*
 * Square image view that paints a circular badge with an optional short text label over its image.
 * init loads the badge and font sizes from dimension resources; setText, showIndicator and
 * hideIndicator change state and call invalidate so onDraw repaints. onDraw places the badge on
 * the inscribed circle at a fixed angle, then centers the text inside it using its measured glyph
 * bounds.
 */
package org.draterix.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.BelreTra.R;

public class BadgeSquareImageView extends AppCompatImageView {

    private Paint mPaint;

    private static final int TEXT_COLOR = 0xffffffff;
    private static final int CIRCLE_COLOR = 0xff242251;
    private static final int BORDER_CIRCLE_COLOR = 0xffffffff;

    private int mBorderRadius;
    private int mCircleRadius;

    private float mTextSize;
    private Rect mTextBounds;
    private String mText;

    private boolean mShowIndicator;

    private double mAngle;

    public BadgeSquareImageView(Context context) {
        super(context);
        init();
    }

    public BadgeSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BadgeSquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        mBorderRadius = getResources().getDimensionPixelSize(R.dimen.indicator_border_size);
        mCircleRadius = getResources().getDimensionPixelSize(R.dimen.indicator_size);
        mAngle = 315;
        // Reused on every draw to receive the measured text bounds, so onDraw allocates no Rect.
        mTextBounds = new Rect();
        mTextSize = getResources().getDimension(R.dimen.indicator_font_size);
        mShowIndicator = true;
    }

    public void setText(final String text) {
        mText = text;
        invalidate();
    }

    public void showIndicator() {
        mShowIndicator = true;
        invalidate();
    }

    public void hideIndicator() {
        mShowIndicator = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Handing the width spec over as the height spec makes the view square.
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

        // With angle 315 and an 80 pixel square view, radius 40 puts the center at about (68.3,
        // 11.7), the upper right.
        final float indicatorX = (float) (radius + radius * Math.cos(mAngle * Math.PI / 180));
        final float indicatorY = (float) (h / 2 + radius * Math.sin(mAngle * Math.PI / 180));

        mPaint.setColor(BORDER_CIRCLE_COLOR);
        canvas.drawCircle(indicatorX, indicatorY, mBorderRadius, mPaint);

        mPaint.setColor(CIRCLE_COLOR);
        canvas.drawCircle(indicatorX, indicatorY, mCircleRadius, mPaint);

        // With no text the badge is drawn empty; text color and size are set on the shared paint
        // only past this point.
        if(mText == null) {
            return;
        }
        mPaint.setColor(TEXT_COLOR);
        mPaint.setTextSize(mTextSize);
        mPaint.getTextBounds(mText, 0, mText.length(), mTextBounds);

        // Bounds are relative to the drawing origin on the baseline, so left and bottom are taken
        // out; e.g. left 1, width 10, bottom 0, height 12 give x = cx - 6 and y = cy + 6, so the
        // glyphs span cy - 6 to cy + 6.
        final float textX = indicatorX - mTextBounds.width() / 2f - mTextBounds.left;
        final float textY = indicatorY + mTextBounds.height() / 2f - mTextBounds.bottom;

        canvas.drawText(mText, textX, textY, mPaint);
    }

}
