// Stand-in for MPAndroidChart (com.github.mikephil.charting.components): the chart's description
// text, here only whether it is enabled.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
