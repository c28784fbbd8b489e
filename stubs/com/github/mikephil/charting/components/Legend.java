// Stand-in for MPAndroidChart's Legend, used because that library is not served here (kept, never drawn).
package com.github.mikephil.charting.components;

/**
 * Ignored here, unlike MPAndroidChart.
 */
public class Legend {
    public void setEnabled(boolean enabled) {}
}
