/*
 * Contract through which clicks on action bar items reach the hosting activity, which tells the
 * items apart by the clicked view.
 */
package ir.miraria.library.actionbar;

import android.view.View;

/**
 * Implemented by an activity to receive clicks on its action bar's items; the item's id tells
 * which one. Returns true when the click was handled.
 */
public interface OnSamimActionBarItemClick {
    boolean onActionBarItemsClick(View v);
}
