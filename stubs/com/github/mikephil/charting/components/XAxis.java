// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.components;

/**
 * The axis of the x-value labels. Its text settings style the labels; the position, axis line and
 * grid settings are accepted and not drawn (the labels go under the plot).
 */
public class XAxis extends ComponentBase {

    /** Where the labels go. */
    public enum XAxisPosition {
        /**
         * Only BOTTOM exists here; MPAndroidChart also has TOP and others.
         */
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
    }

    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }
}
