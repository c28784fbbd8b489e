// Stand-in for MPAndroidChart's Description, used because that library is not served here.
package com.github.mikephil.charting.components;

/** A chart description; the app only ever clears it, so it holds nothing and is never drawn. */
public class Description {}
