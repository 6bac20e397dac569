// Stand-in for MPAndroidChart's PieChart (com.github.mikephil.charting.charts): a view that keeps
// the settings and data the app gives it and draws the pie (slices from 12 o'clock clockwise, the
// hole, and entry labels / values when enabled). It draws no description or legend, and does not
// rotate or highlight on touch.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean drawEntryLabels = true;
    private boolean drawHoleEnabled = true;
    private float holeRadius = 50f;
    private int entryLabelColor = Color.WHITE;
    private String noDataText = "No chart data available.";

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
        invalidate();
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public boolean isDrawHoleEnabled() {
        return drawHoleEnabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHoleEnabled = enabled;
    }

    /** In percent of the pie's radius. */
    public float getHoleRadius() {
        return holeRadius;
    }

    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    public PieData getData() {
        return data;
    }

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        PieDataSet set = data == null ? null : data.getDataSet();
        float total = 0f;
        if (set != null) {
            for (PieEntry e : set.getValues()) {
                total += e.getValue();
            }
        }
        paint.setTextAlign(Paint.Align.CENTER);
        if (total <= 0f) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * density);
            canvas.drawText(noDataText, cx, cy, paint);
            return;
        }
        float radius = Math.min(cx, cy);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        List<Integer> colors = set.getColors();
        List<PieEntry> values = set.getValues();
        float angle = 270f;
        for (int i = 0; i < values.size(); i++) {
            float sweep = values.get(i).getValue() / total * 360f;
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        // Only the white hole is drawn; MPAndroidChart also draws a translucent ring around it, at
        // 55% of the radius by default.
        float hole = drawHoleEnabled ? radius * holeRadius / 100f : 0f;
        if (drawHoleEnabled) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, paint);
        }
        if (!drawEntryLabels && !set.isDrawValuesEnabled()) {
            return;
        }
        // Outside the slice, the text just sits 8dp past the rim; MPAndroidChart draws a value
        // line out to it.
        float textRadius = set.getYValuePosition() == PieDataSet.ValuePosition.INSIDE_SLICE
                ? (radius + hole) / 2f : radius + 8 * density;
        angle = 270f;
        for (PieEntry e : values) {
            float sweep = e.getValue() / total * 360f;
            double mid = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) Math.cos(mid) * textRadius, y = cy + (float) Math.sin(mid) * textRadius;
            // The label is drawn above the value here; MPAndroidChart draws the value first and
            // the label one line below it.
            if (drawEntryLabels && e.getLabel() != null) {
                paint.setColor(entryLabelColor);
                paint.setTextSize(13 * density);
                canvas.drawText(e.getLabel(), x, y, paint);
                y += paint.getTextSize();
            }
            if (set.isDrawValuesEnabled()) {
                // Values are always white and formatted with String.valueOf; MPAndroidChart uses
                // the data set's value colour and value formatter.
                paint.setColor(Color.WHITE);
                paint.setTextSize(set.getValueTextSize() * density);
                canvas.drawText(String.valueOf(e.getValue()), x, y, paint);
            }
            angle += sweep;
        }
    }
}
