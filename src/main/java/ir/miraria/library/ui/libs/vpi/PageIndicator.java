package ir.miraria.library.ui.libs.vpi;

import android.support.v4.view.ViewPager;

/**
 * Indicator kept in step with a ViewPager. As a page change listener it receives the pager's
 * events and can forward them to the listener set here.
 */
@SuppressWarnings("unused")
public interface PageIndicator extends ViewPager.OnPageChangeListener 
{

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view ViewPager that needed to interact
     * view.getCurrentItem return 0 as default value
     */
	void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param view ViewPager that needed to interact
     * @param initialPosition initial position of view when initializing
     */
	void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     *
     * @param item New current page
     */
	void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
	void notifyDataSetChanged();
}
