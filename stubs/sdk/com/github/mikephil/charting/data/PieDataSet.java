// Stand-in for MPAndroidChart (com.github.mikephil.charting.data): the slices of a pie and how
// they are drawn.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private final List<PieEntry> values;
    private final String label;
    private List<Integer> colors = new ArrayList<>(Collections.singletonList(Color.rgb(140, 234, 255)));
    private boolean drawValues = true;
    private ValuePosition yValuePosition = ValuePosition.INSIDE_SLICE;
    private float valueTextSize = 17f;

    public PieDataSet(List<PieEntry> values, String label) {
        this.values = values == null ? new ArrayList<>() : values;
        this.label = label;
    }

    public List<PieEntry> getValues() {
        return values;
    }

    public List<Integer> getColors() {
        return colors;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public ValuePosition getYValuePosition() {
        return yValuePosition;
    }

    public void setYValuePosition(ValuePosition position) {
        this.yValuePosition = position;
    }

    /** In dp. */
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextSize(float size) {
        // Stored as given; the library's setValueTextSize converts the size from dp to pixels, so
        // its getter answers pixels.
        this.valueTextSize = size;
    }
}
