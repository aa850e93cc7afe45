// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.components;

/**
 * The axis of the x-value labels. Its text settings style the labels.
 */
public class XAxis extends ComponentBase {

    /** Where the labels go. */
    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private boolean mDrawAxisLine = true;
    private boolean mDrawGridLines = true;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** Kept only; the stand-in charts draw no axis line. */
    public void setDrawAxisLine(boolean enabled) {
        mDrawAxisLine = enabled;
    }

    /** Kept only; the stand-in charts draw no grid. */
    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }
}
