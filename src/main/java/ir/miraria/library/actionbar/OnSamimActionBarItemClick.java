package ir.miraria.library.actionbar;

import android.view.View;

/**
 * Implemented by an activity to receive clicks on its action bar's items.
 */
public interface OnSamimActionBarItemClick {

    /**
     * @param v the clicked item; its id tells which one
     * @return true when the click was handled
     */
    boolean onActionBarItemsClick(View v);
}
