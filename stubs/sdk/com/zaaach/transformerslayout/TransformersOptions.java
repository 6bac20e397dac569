// Stand-in for TransformersLayout (com.zaaach.transformerslayout): the grid and scroll-bar settings.
package com.zaaach.transformerslayout;

import android.graphics.Color;

public class TransformersOptions {
    int lines = 2;
    int spanCount = 5;
    boolean pagingMode;
    int scrollBarWidth;
    int scrollBarHeight;
    float scrollBarRadius;
    int scrollBarTopMargin;
    int scrollBarTrackColor = Color.LTGRAY;
    /**
     * No builder method sets this, so the thumb always stays dark gray in this stub; the library's
     * Builder has scrollBarThumbColor.
     */
    int scrollBarThumbColor = Color.DKGRAY;

    public static class Builder {
        private final TransformersOptions options = new TransformersOptions();

        public Builder lines(int lines) { options.lines = lines; return this; }
        public Builder spanCount(int spanCount) { options.spanCount = spanCount; return this; }
        public Builder pagingMode(boolean pagingMode) { options.pagingMode = pagingMode; return this; }
        public Builder scrollBarWidth(int width) { options.scrollBarWidth = width; return this; }
        public Builder scrollBarHeight(int height) { options.scrollBarHeight = height; return this; }
        public Builder scrollBarRadius(float radius) { options.scrollBarRadius = radius; return this; }
        public Builder scrollBarTopMargin(int margin) { options.scrollBarTopMargin = margin; return this; }
        public Builder scrollBarTrackColor(int color) { options.scrollBarTrackColor = color; return this; }

        public TransformersOptions build() {
            return options;
        }
    }
}
