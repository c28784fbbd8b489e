// Stand-in for MPAndroidChart's YAxis, used because that library is not served here (kept, never drawn).
package com.github.mikephil.charting.components;

public class YAxis {
    /**
     * Ignored here, unlike MPAndroidChart.
     */
    public void setEnabled(boolean enabled) {}
}
