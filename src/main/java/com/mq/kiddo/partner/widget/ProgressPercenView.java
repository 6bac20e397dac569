package com.mq.kiddo.partner.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills with the progress (0..1) and shows it as a percentage in the middle.
 */
public class ProgressPercenView extends View {
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private float mProgress;

    public ProgressPercenView(Context context) {
        this(context, null);
    }

    public ProgressPercenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(3 * density);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
        mTextPaint.setColor(Color.WHITE);
    }

    public float getProgress() {
        return mProgress;
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    /** Colour of the percentage text. */
    public void setCenTextColor(int color) {
        mTextPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = mRingPaint.getStrokeWidth() / 2;
        mOval.set(half, half, getWidth() - half, getHeight() - half);
        mRingPaint.setColor(0x33999999);
        canvas.drawArc(mOval, 0, 360, false, mRingPaint);
        mRingPaint.setColor(0xFFFF5A5F);
        canvas.drawArc(mOval, -90, 360 * mProgress, false, mRingPaint);
        float y = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText((int) (mProgress * 100) + "%", getWidth() / 2f, y, mTextPaint);
    }
}
