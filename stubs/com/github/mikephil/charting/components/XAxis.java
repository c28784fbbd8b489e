// Stand-in for MPAndroidChart's XAxis, used because that library is not served here.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** The x axis; its labels come from the value formatter. */
public class XAxis {
    private ValueFormatter formatter;

    public void setValueFormatter(ValueFormatter formatter) { this.formatter = formatter; }

    /** The label text for a value. */
    public String getFormattedLabel(float value) {
        // An unset formatter throws; MPAndroidChart falls back to a default.
        return formatter.getFormattedValue(value);
    }
}
