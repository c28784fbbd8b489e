// Stand-in for MPAndroidChart's AxisBase, used because that library is not served here.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

/** An axis; its labels come from the value formatter when one is set. */
public abstract class AxisBase extends ComponentBase {
    private ValueFormatter formatter;
    private int labelCount = 4;

    public void setValueFormatter(ValueFormatter formatter) { this.formatter = formatter; }
    public ValueFormatter getValueFormatter() { return formatter; }
    public void setLabelCount(int count) { this.labelCount = Math.max(2, count); }
    public int getLabelCount() { return labelCount; }

    /** The label text for a value. */
    public String getFormattedLabel(float value) {
        return formatter != null ? formatter.getAxisLabel(value, this) : String.format("%.1f", value);
    }
}
