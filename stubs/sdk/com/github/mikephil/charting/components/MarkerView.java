// Stand-in for MPAndroidChart (com.github.mikephil.charting.components): a view, built from a
// layout, that a chart shows over a highlighted entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Called with the entry to show; a subclass fills its views first, then calls this to size itself. */
    public void refreshContent(Entry e, Highlight highlight) {
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    /** Where the marker is drawn relative to the entry's point. */
    public MPPointF getOffset() {
        // A new point at (0, 0) on every call; the library's MarkerView answers its stored offset,
        // which setOffset can change.
        return new MPPointF(0f, 0f);
    }
}
