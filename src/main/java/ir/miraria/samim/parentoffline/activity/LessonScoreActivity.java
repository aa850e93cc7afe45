/*
 * Shows the scores of one lesson for one student, chosen in the action bar, in a grid or list
 * layout, with a bound background service. onCreate settles the layout, student and lesson, builds
 * the action bar titled with the lesson name, places a LessonScoreFragment and binds the nested
 * ServiceHandler. Action-bar clicks toggle the layout, send a manual score request or open the
 * chart for the same student and lesson. Successful callbacks and pushed scores rebuild the
 * fragment from storage. Refresh times share the "lesson" key with the lesson list screen.
 */
package ir.miraria.samim.parentoffline.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import ir.miraria.library.actionbar.OnSamimActionBarItemClick;
import ir.miraria.library.connection.socket.dto.BaseDto;
import ir.miraria.library.ui.NhDialog;
import ir.miraria.library.ui.NhToast;
import ir.miraria.library.util.DateUtil;
import ir.miraria.library.util.Helper;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.actionbar.LessonActionBar;
import ir.miraria.samim.parentoffline.actionbar.OnSamimActionBarChangeStudent;
import ir.miraria.samim.parentoffline.connection.socket.dto.LessonScoreDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.LessonScoreResponsibleDto;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.fragment.LessonFragment;
import ir.miraria.samim.parentoffline.fragment.LessonScoreFragment;
import ir.miraria.samim.parentoffline.handler.SamimClientHandler;
import ir.miraria.samim.parentoffline.holder.LessonHolder;
import ir.miraria.samim.parentoffline.holder.StudentHolder;
import ir.miraria.samim.parentoffline.mapper.StudentMapper;
import ir.miraria.samim.parentoffline.service.ClientFlags;
import ir.miraria.samim.parentoffline.setting.Setting;

import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LessonScoreActivity extends AppCompatActivity implements LessonFragment.OnLessonSelected, OnSamimActionBarItemClick, OnSamimActionBarChangeStudent {
    private LessonActionBar mActionBar;
    /**
     * Taken from the intent only; it serves as the action bar title and is passed to the fragment
     * and the chart.
     */
    private String mCurrentLessonName;
    private boolean mIsGridView = false;
    /**
     * Holds the loading dialog or a later error dialog; the callback dismisses whichever is
     * current.
     */
    private NhDialog mDialogLoading;
    private ServiceHandler mNetworkService;
    /**
     * -1 when neither the intent nor the action bar supplies a student.
     */
    private long mCurrentStudentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_score);
        // The grid flag is taken from the stored preference, then the intent extra, then the saved
        // state. The student comes from the intent, then the saved state; the lesson always from
        // the intent.
        loadSetting();
        loadData();
        loadSavedInstanceData(savedInstanceState);
        initActionBar();
        if (savedInstanceState == null) {
            submitFragment();
        }
        // Binding after initActionBar means mActionBar exists before any callback reaches
        // stopProgressing.
        bindService();
    }

    private void bindService() {
        mNetworkService = new ServiceHandler(this);
        mNetworkService.doBindService();
    }

    /**
     * خواندن تنظیمات مربوط به این صفحه می باشد
     */
    private void loadSetting() {
        SharedPreferences settings = getSharedPreferences("lesson", MODE_PRIVATE);
        // Uses a different key from the list screen's "isgrid" in the same file, so the two
        // layouts are remembered separately. Example: opened from onLessonSelected with no extra,
        // a stored true here gives a grid even if the list screen shows a list.
        mIsGridView = settings.getBoolean("score.isgrid", false);
    }

    /**
     * خواندن اطلاعات بوجود آمده از فرم قبلی در دید گذاری به ما می باشد
     */
    private void loadSavedInstanceData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The grid flag and the student picked in the action bar are restored here. loadData
            // has already read the lesson name from the intent.
            mIsGridView = savedInstanceState.getBoolean("view_type_grid");
            // Unlike the list screen, a missing student key falls back to the intent value rather
            // than -1.
            mCurrentStudentId = savedInstanceState.getLong("student.id", mCurrentStudentId);
        }
    }

    /**
     * خواندن اطلاعات ارسالی از فرم قبلی می باشد
     */
    private void loadData() {
        // The default is the value loadSetting just read, so without an extra the stored
        // preference stands.
        mIsGridView = getIntent().getBooleanExtra("view_type_grid", mIsGridView);
        mCurrentLessonName = getIntent().getStringExtra("lesson.name");
        mCurrentStudentId = getIntent().getLongExtra("student.id", -1);
    }

    /**
     * آماده سازی نوار ابزار می باشد
     */
    private void initActionBar() {
        mActionBar = new LessonActionBar(this, getSupportActionBar());
        mActionBar.setTitle(mCurrentLessonName);
        mActionBar.setIsGridViewType(mIsGridView);
        // Hides the refresh button of the shared lesson action bar on this screen.
        mActionBar.setRefreshButtonVisibility(false);

        List<StudentModel> students = Db.Student.selectAll();
        // Passing the current id lets the bar mark that student among all stored ones.
        mActionBar.setStudents(StudentMapper.convertModelToHolder(students), mCurrentStudentId);
    }

    /**
     * ذخیره تنظیمات شخصی سازی شده برای این صفحه
     */
    private void saveSetting() {
        SharedPreferences settings = getSharedPreferences("lesson", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("score.isgrid", mIsGridView);
        editor.apply();
    }

    /**
     * با استفاده از این متد می توان فراگمنت مورد نظر خودت رو به صفحه اضافه کنی
     */
    private void submitFragment() {
        try {
            // Replace makes each call a full rebuild for the current layout, student and lesson.
            // An exception during the commit, such as after state is saved, is dropped and the old
            // view stays.
            if (!isFinishing()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment fragment = LessonScoreFragment.newInstance(mIsGridView, mCurrentStudentId, mCurrentLessonName);
                ft.replace(R.id.fragment_place, fragment);
                ft.commit();
            }
        } catch (Exception ex) {
            //خطای ثبت فراگمنت نادیده گرفته می شود
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The lesson name is not saved, since it is read from the intent again on recreation.
        outState.putBoolean("view_type_grid", mIsGridView);
        outState.putLong("student.id", mCurrentStudentId);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Required by LessonFragment.OnLessonSelected; this screen's lesson is already fixed by the
     * intent.
     */
    @Override
    public void onLessonSelected(LessonHolder lessonHolder) {
        //do nothing
    }

    /**
     * در زمانی که نوار انتخاب فرزند در سربرگ، تغییر یافته است
     */
    @Override
    public void onActionBarChangeStudent(StudentHolder before, StudentHolder current) {
        // No selection maps to -1. Unlike the list screen, no automatic refresh follows, only a
        // redraw from storage.
        mCurrentStudentId = (current == null ? -1 : current.dbId);
        submitFragment();
    }

    @Override
    public boolean onActionBarItemsClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_lesson_ico_viewtype:
                // Saved at once under "score.isgrid" so later visits keep the layout, and then the
                // fragment is rebuilt.
                mIsGridView = !mIsGridView;
                mActionBar.setIsGridViewType(mIsGridView);
                saveSetting();
                submitFragment();
                break;
            case R.id.actionbar_refreshable_ico_refresh:
                // While the service is not ready nothing happens, and no message is shown.
                if (mNetworkService.isReady()) {
                    StudentModel student = Db.Student.select(mCurrentStudentId);
                    if (student != null) {
                        // Non-cancelable; onLessonScoreCallback dismisses it, or the
                        // RemoteException path below does so at once when sending fails.
                        mDialogLoading = new NhDialog(this, NhDialog.DialogIcon.LOADING);
                        mDialogLoading.setCancelable(false);
                        mDialogLoading.setMainTitle(R.string.samim_message_pleasewait).setSubTitle(R.string.samim_message_loading_lesson);
                        mDialogLoading.show();

                        // The request carries the student guid but no lesson name, and it leaves
                        // arg1 unset so a failure shows the error dialog.
                        LessonScoreResponsibleDto dto = createRefreshRequestDto();
                        dto.studentGuid = student.getGuid();
                        try {
                            mNetworkService.invokeLessonScore(dto);
                        } catch (RemoteException ex) {
                            mDialogLoading.dismiss();
                        }

                    } else
                        NhToast.makeText(this, R.string.samim_message_error_notfound_student, NhToast.ToastIcon.ERROR, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.actionbar_lesson_ico_chart:
                Intent intent = new Intent(this, LessonChartActivity.class);
                intent.putExtra("student.id", mCurrentStudentId);
                // Unlike the list screen, the lesson name is passed, so the chart covers this
                // lesson.
                intent.putExtra("lesson.name", mCurrentLessonName);
                startActivity(intent);
                break;
        }
        return true;
    }

    /**
     * The student row must exist, since getGuid on a null lookup would throw; the click path
     * checks for the row first.
     */
    private LessonScoreResponsibleDto createRefreshRequestDto() {
        StudentModel student = Db.Student.select(mCurrentStudentId);

        LessonScoreResponsibleDto dto = new LessonScoreResponsibleDto();
        dto.studentGuid = student.getGuid();

        return dto;
    }

    /**
     * Static, so it reaches the activity through getActivity from the base handler;
     * FLAG_LESSON_SCORE is passed to the base constructor.
     */
    private static class ServiceHandler extends SamimClientHandler<LessonScoreActivity> {

        public ServiceHandler(LessonScoreActivity lessonScoreActivity) {
            super(lessonScoreActivity, ClientFlags.FLAG_LESSON_SCORE);
        }

        @Override
        protected void onReady() {
            //do nothing
        }

        @Override
        protected void onChangeAuthenticationState(boolean isAuthenticated, String message, int authenticatedIssue) {
            //do nothing
        }

        /**
         * Sends a request only when Helper.isNeedAutoRefreshTime accepts this student's stored
         * time under "lesson". Setting arg1 to autoId means a failed result whose arg1Response
         * equals its autoIdResponse shows no error dialog.
         */
        private void autoRefresh() {
            LessonScoreActivity activity = getActivity();

            Date lastRefresh = Setting.LoadRefreshDateTime(activity, activity.mCurrentStudentId, "lesson");
            if (Helper.isNeedAutoRefreshTime(lastRefresh)) {
                LessonScoreResponsibleDto dto = activity.createRefreshRequestDto();
                dto.arg1 = dto.autoId;
                activity.mActionBar.startProgressing();

                try {
                    invokeLessonScore(dto);
                } catch (Exception ex) {
                    // Any exception while sending stops the progress indicator at once; otherwise
                    // the callback stops it.
                    activity.mActionBar.stopProgressing();
                }
            }
        }

        @Override
        protected void onChangeConnectionState(int samimConnectState) {
            //do nothing
        }

        @Override
        protected void onMessageDtoChangeState(BaseDto dto, int status) {
            //do nothing
        }

        @Override
        protected void onLessonScoreCallback(LessonScoreResponsibleDto.Result result) {
            LessonScoreActivity activity = getActivity();

            // Null when no manual request has run yet.
            if (activity.mDialogLoading != null)
                activity.mDialogLoading.dismiss();
            activity.mActionBar.stopProgressing();

            if (result.isSuccessful) {
                // Saves the success time under the key shared with the list screen, then redraws
                // the scores.
                Setting.SaveRefreshDateTime(activity, activity.mCurrentStudentId, "lesson", DateUtil.now());
                activity.submitFragment();
            } else if (result.arg1Response != result.autoIdResponse) {
                activity.mDialogLoading = new NhDialog(activity, NhDialog.DialogIcon.ERROR);
                activity.mDialogLoading.setCancelable(true);
                activity.mDialogLoading.setMainTitle(R.string.samim_message_error).setSubTitle(result.baseMessage);
                activity.mDialogLoading.show();
            }
        }

        @Override
        protected void onLessonScoreReceived(LessonScoreDto dto, Action action) {
            LessonScoreActivity activity = getActivity();
            // Every pushed score, whatever its action, rebuilds the fragment.
            activity.submitFragment();
        }

        @Override
        protected void onServiceConnected() {
            //do nothing
        }

        @Override
        protected void onServiceDisconnected() {
            //do nothing
        }
    }
}
