/*
 * Shows a lesson chart for one student, with no service connection; it only rebuilds its
 * LessonChartFragment when the student changes or refresh is tapped. The student id comes from the
 * intent, then from saved state. The lesson name always comes from the intent and is null when the
 * caller gives none.
 */
package ir.miraria.samim.parentoffline.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import ir.miraria.library.actionbar.OnSamimActionBarItemClick;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.actionbar.OnSamimActionBarChangeStudent;
import ir.miraria.samim.parentoffline.actionbar.RefreshableActionBar;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.fragment.LessonChartFragment;
import ir.miraria.samim.parentoffline.holder.StudentHolder;
import ir.miraria.samim.parentoffline.mapper.StudentMapper;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LessonChartActivity extends AppCompatActivity implements OnSamimActionBarChangeStudent, OnSamimActionBarItemClick {
    /**
     * -1 when no student is given or selected.
     */
    private long mCurrentStudentId;
    private String mCurrentLessonName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_chart);
        loadData();
        // Saved state, when present, overrides the intent's student id; the lesson name is read
        // from the intent again because it is never saved.
        loadSavedInstanceData(savedInstanceState);
        initActionBar();
        // A recreated activity keeps the fragment restored by the fragment manager.
        if (savedInstanceState == null) {
            submitFragment();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * خواندن اطلاعات ارسالی از فرم قبلی می باشد
     */
    private void loadData() {
        mCurrentStudentId = getIntent().getLongExtra("student.id", -1);
        mCurrentLessonName = getIntent().getStringExtra("lesson.name");
    }

    /**
     * خواندن اطلاعات بوجود آمده از فرم قبلی در دید گذاری به ما می باشد
     */
    private void loadSavedInstanceData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mCurrentStudentId = savedInstanceState.getLong("student.id", -1);
            mCurrentLessonName = getIntent().getStringExtra("lesson.name");
        }
    }

    /**
     * آماده سازی نوار ابزار می باشد
     */
    private void initActionBar() {
        // Kept as a local: nothing in this class uses the bar after setup, and clicks and student
        // changes arrive through the interface callbacks.
        RefreshableActionBar mActionBar = new RefreshableActionBar(this, getSupportActionBar());
        mActionBar.setTitle(R.string.title_activity_lesson_chart);

        List<StudentModel> students = Db.Student.selectAll();
        mActionBar.setStudents(StudentMapper.convertModelToHolder(students), mCurrentStudentId);
    }

    /**
     * با استفاده از این متد می توان فراگمنت مورد نظر خودت رو به صفحه اضافه کنی
     */
    private void submitFragment() {
        try {
            // Replace swaps in a new chart for the current student and lesson. An exception during
            // the commit, such as after state is saved, is dropped and the old chart stays.
            if (!isFinishing()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment fragment = LessonChartFragment.newInstance(mCurrentStudentId, mCurrentLessonName);
                ft.replace(R.id.fragment_place, fragment);
                ft.commit();
            }
        } catch (Exception ex) {
            //خطای ثبت فراگمنت نادیده گرفته می شود
        }
    }

    /**
     * در زمانی که نوار انتخاب فرزند در سربرگ، تغییر یافته است
     */
    @Override
    public void onActionBarChangeStudent(StudentHolder before, StudentHolder current) {
        // No selection maps to -1, and the chart is redrawn for that id.
        mCurrentStudentId = (current == null ? -1 : current.dbId);
        submitFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("student.id", mCurrentStudentId);
    }

    @Override
    public boolean onActionBarItemsClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_refreshable_ico_refresh:
                // Refresh only redraws; this screen sends no request.
                submitFragment();
                break;
        }
        // Returns true for every view, handled or not.
        return true;
    }
}
