// Stand-in for MPAndroidChart's ValueFormatter, used because that library is not served here.
package com.github.mikephil.charting.formatter;

/** Turns chart values into label text; subclasses implement getFormattedValue. */
public abstract class ValueFormatter {
    /**
     * Abstract here; MPAndroidChart's default returns String.valueOf(value).
     */
    public abstract String getFormattedValue(float value);
}
