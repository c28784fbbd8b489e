// Stand-in for MPAndroidChart's ComponentBase, used because that library is not served here.
package com.github.mikephil.charting.components;

/** A part of a chart that can be switched on or off. */
public abstract class ComponentBase {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public boolean isEnabled() { return enabled; }
}
