// Stand-in for MPAndroidChart (com.github.mikephil.charting.highlight): which entry of which data
// set a chart highlights.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final int dataSetIndex;

    /**
     * Nothing reads these fields in this stub; the library's Highlight answers them through getX,
     * getY and getDataSetIndex.
     */
    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }
}
