/*
 * Action bar for a lesson screen, built on StudentActionBar with the actionbar_lesson layout,
 * adding a refresh button, a spinning progress wheel and a view-type icon. initView caches these
 * views from the root it receives, and every other method here uses that cache, so none of them
 * may run before initView.
 */
package ir.miraria.samim.parentoffline.actionbar;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.pnikosis.materialishprogress.ProgressWheel;

import ir.miraria.samim.parentoffline.R;

public final class LessonActionBar extends StudentActionBar {
    private View uiBtnRefresh;
    private TextView uiTxvViewType;
    private ProgressWheel uiPrgLoading;

    public LessonActionBar(AppCompatActivity activity, ActionBar actionBar) {
        super(activity, actionBar, R.layout.actionbar_lesson);
    }

    @Override
    protected void initView(View rootView) {
        // Base views are set up first, then the lesson-specific ones are looked up from the same
        // root.
        super.initView(rootView);

        uiBtnRefresh = rootView.findViewById(R.id.actionbar_lesson_ico_refresh);
        uiTxvViewType = (TextView) rootView.findViewById(R.id.actionbar_lesson_ico_viewtype);
        uiPrgLoading = (ProgressWheel) rootView.findViewById(R.id.actionbar_lesson_progressbar);

        uiPrgLoading.setBarColor(getActivity().getResources().getColor(R.color.samim_color_white));

        // The wheel keeps spinning from here on; startProgressing and stopProgressing only show or
        // hide it.
        uiPrgLoading.spin();
    }

    @Override
    protected int[] getItemsWithOutStudent() {
        return new int[]{
                R.id.actionbar_lesson_ico_viewtype,
                R.id.actionbar_lesson_ico_refresh,
                R.id.actionbar_lesson_ico_chart
        };
    }

    @Override
    protected void onItemsClickOther(View view) {
    }

    public void setRefreshButtonVisibility(boolean value) {
        uiBtnRefresh.setVisibility(value ? View.VISIBLE : View.GONE);
    }

    public void startProgressing() {
        // The refresh button and the wheel are swapped so exactly one of them is visible.
        uiBtnRefresh.setVisibility(View.GONE);
        uiPrgLoading.setVisibility(View.VISIBLE);
    }

    public void stopProgressing() {
        uiBtnRefresh.setVisibility(View.VISIBLE);
        uiPrgLoading.setVisibility(View.GONE);
    }

    public void setIsGridViewType(boolean grid) {
        uiTxvViewType.setText(grid ? R.string.icon_material_view12 : R.string.icon_material_show6);
    }
}
