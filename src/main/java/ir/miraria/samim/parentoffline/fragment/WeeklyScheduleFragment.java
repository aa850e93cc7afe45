package ir.miraria.samim.parentoffline.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import ir.miraria.library.ui.NhToast;
import ir.miraria.library.util.Helper;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Hosts one tab per weekday for a single student and opens on the tab index given at creation,
 * or, when its view is built again, on the tab shown last.
 */
public class WeeklyScheduleFragment extends Fragment {

    /**
     * The array order is the tab order, and mCurrentTab is an index into it. Each title is also
     * handed to its page as the weekday key for the schedule query, so changing a title changes
     * what that page loads.
     */
    private final static String[] TITLES = {"جمعه", "پنجشنبه", "چهارشنبه", "سه شنبه", "دوشنبه", "یکشنبه", "شنبه"};
    private PagerSlidingTabStrip mTabs;
    private int mCurrentTab;
    private StudentModel mStudent;
    private ViewPager mViewPager;
    private PagerAdapter mPageAdapter;
    // region CREATE INSTANCE & ONCREATE FRAGMENT
    public WeeklyScheduleFragment() {
    }
    
    public static WeeklyScheduleFragment newInstance(long studentId, int currentTab) {
        WeeklyScheduleFragment fragment = new WeeklyScheduleFragment();
        Bundle args = new Bundle();
        args.putLong("student.id", studentId);
        args.putInt("week.current.tab", currentTab);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(loadData()) {
            initView();
        }
    }
    // endregion CREATE INSTANCE & ONCREATE FRAGMENT
    
    // region INITIALIZE DATA
    private boolean loadData() {
        // GET BUNDLE DATA
        long studentId = getArguments().getLong("student.id", -1);
        // Falls back to index 0 when the argument is absent.
        mCurrentTab = getArguments().getInt("week.current.tab", 0);
        mStudent = Db.Student.select(studentId);
        boolean result = false;
        if(mStudent == null) {
            NhToast.makeText(getActivity(), R.string.samim_message_error_notfound_student, 
                    NhToast.ToastIcon.ERROR, Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }
    // endregion INITIALIZE DATA
    
    // region INITIALIZE VIEW
    private void initView() {
        setRetainInstance(true);
    }
    
    // endregion INITIALIZE VIEW

    // region CREATE VIEWS
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weeklyschedule, container, false);
        final FragmentActivity activity = getActivity(); 
        // GET COMPONENT IN VIEW
        mTabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.activity_weeklyschedule_tabs);
        mViewPager = (ViewPager) rootView.findViewById(R.id.activity_weeklyschedule_pager);
        // INITILIZE ADAPTER AND SETUP VIEW PAGER
        mPageAdapter = new PagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setPageMargin(Helper.getDpi(activity, 4));
        // MANAGE TABES
        mTabs.setShouldExpand(true);
        mTabs.setBackgroundColor(Color.parseColor("#b64a6c"));
        mTabs.setIndicatorColor(Color.parseColor("#5d2a3b"));
        mTabs.setDividerColor(Color.parseColor("#5d2a3b"));
        mTabs.setTextColor(Color.WHITE);
        mTabs.setTextSize(Helper.getDpi(activity, 14));
        mTabs.setTypeface(TypefaceUtils.load(activity.getAssets(), getString(R.string.iran_bold)), Typeface.NORMAL);
        mTabs.setViewPager(mViewPager);
        // The selection is posted so it runs after the strip is bound to the pager and the views
        // are laid out. Passing false jumps to the tab without animation.
        mTabs.post(new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(mCurrentTab, false);
            }
        });
        
        return rootView;
    }

    /**
     * A retained instance builds its view again after a configuration change; it then opens on
     * the tab shown now.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mCurrentTab = mViewPager.getCurrentItem();
    }
    // endregion CREATE VIEWS
    
    // region PUBLIC METHODS & PAGER ADAPTER
    public int getCurrentTab() {
        return mViewPager.getCurrentItem();
    }
    
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        /**
         * No pages without a student, whose lookup in onCreate failed.
         */
        @Override
        public int getCount() {
            return mStudent == null ? 0 : TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Reads mStudent, so pages can only be built after the student lookup in onCreate
            // succeeded.
            return WeeklyScheduleFragmentItem.newInstance(mStudent.getId(), TITLES[position]);
        }
    }
    
    // endregion PUBLIC METHODS & PAGER ADAPTER
    
}
