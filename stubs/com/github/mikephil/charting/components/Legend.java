// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.Legend (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.components;

/**
 * Legend settings; the stand-in charts draw no legend.
 */
public class Legend extends ComponentBase {
}
