/*
 * Adds a refresh button and a loading wheel to the student bar, inflating its own layout through
 * the parent constructor. The button's clicks reach the activity through the parent's shared click
 * listener, because its id is returned by getItemsWithOutStudent.
 */
package ir.miraria.samim.parentoffline.actionbar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;

import ir.miraria.samim.parentoffline.R;

/**
 * Student action bar with a refresh button and a loading wheel.
 */
public final class RefreshableActionBar extends StudentActionBar {
    /**
     * Assigned by initView while the parent constructor runs; these fields have no initialisers,
     * so nothing overwrites them after it returns.
     */
    private View uiBtnRefresh;
    private ProgressWheel uiPrgLoading;

    public RefreshableActionBar(AppCompatActivity activity, ActionBar actionBar) {
        super(activity, actionBar, R.layout.actionbar_refreshable);
    }

    @Override
    protected void initView(View rootView) {
        // Must run first: it wires the click listener onto the ids from getItemsWithOutStudent
        // below.
        super.initView(rootView);

        uiBtnRefresh = rootView.findViewById(R.id.actionbar_refreshable_ico_refresh);
        uiPrgLoading = (ProgressWheel) rootView.findViewById(R.id.actionbar_refreshable_progressbar);
    }

    /**
     * Ids of this bar's own items, apart from the student controls.
     */
    @Override
    protected int[] getItemsWithOutStudent() {
        return new int[]{
                R.id.actionbar_refreshable_ico_refresh
        };
    }

    /**
     * The refresh button and the loading wheel are shown alternately. Call stopProgressing to
     * bring the button back.
     */
    public void startProgressing() {
        uiBtnRefresh.setVisibility(View.GONE);
        uiPrgLoading.setVisibility(View.VISIBLE);
    }

    public void stopProgressing() {
        uiBtnRefresh.setVisibility(View.VISIBLE);
        uiPrgLoading.setVisibility(View.GONE);
    }
}
