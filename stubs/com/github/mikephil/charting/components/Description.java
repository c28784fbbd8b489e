// Stand-in for MPAndroidChart's Description, used because that library is not served here.
package com.github.mikephil.charting.components;

/** A text drawn in the chart's bottom-right corner. */
public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }
}
