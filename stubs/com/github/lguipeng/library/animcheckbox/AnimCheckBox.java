/*
 * Stand-in for AnimCheckBox (com.github.lguipeng:AnimCheckBox), because that library is not served;
 * a plain round check box without the animation. Called members only.
 */
package com.github.lguipeng.library.animcheckbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Off: a grey circle outline. On: a filled green circle with a white check mark.
 */
public class AnimCheckBox extends View {

    private static final int COLOR_OFF = 0xFF9E9E9E;
    private static final int COLOR_ON = 0xFF4CAF50;
    private static final int COLOR_MARK = 0xFFFFFFFF;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMark = new Path();
    private final float mDensity;
    private boolean mChecked;

    public AnimCheckBox(Context context) {
        this(context, null);
    }

    public AnimCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        // A tap toggles, as in the library; a caller that sets its own click listener stops that.
        setOnClickListener(view -> setChecked(!mChecked));
    }

    public void setChecked(boolean checked) {
        setChecked(checked, true);
    }

    /**
     * The new state is drawn at once; animate is accepted for the callers and has no effect.
     */
    public void setChecked(boolean checked, boolean animate) {
        mChecked = checked;
        invalidate();
    }

    // 40dp unless the layout gives an exact size.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(40 * mDensity);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = 2 * mDensity;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - stroke;
        if (radius <= 0) {
            return;
        }
        if (!mChecked) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(COLOR_OFF);
            canvas.drawCircle(cx, cy, radius, mPaint);
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLOR_ON);
        canvas.drawCircle(cx, cy, radius, mPaint);

        mMark.reset();
        mMark.moveTo(cx - radius * 0.45f, cy);
        mMark.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
        mMark.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke * 1.5f);
        mPaint.setColor(COLOR_MARK);
        canvas.drawPath(mMark, mPaint);
    }
}
