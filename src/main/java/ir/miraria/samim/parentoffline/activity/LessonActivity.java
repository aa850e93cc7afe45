/*
 * Shows the lesson list for one student, chosen in the action bar, and keeps it current through a
 * bound background service. onCreate settles the grid flag and student id from preferences, intent
 * and saved state, builds the action bar, places a LessonFragment, then binds the nested
 * ServiceHandler. Action-bar clicks toggle the layout, send a manual score request or open the
 * chart screen. The handler sends automatic requests after authentication or a student change. A
 * successful callback or a pushed score rebuilds the fragment, so the list is redrawn from storage
 * rather than patched.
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
import ir.miraria.samim.parentoffline.handler.SamimClientHandler;
import ir.miraria.samim.parentoffline.holder.LessonHolder;
import ir.miraria.samim.parentoffline.holder.StudentHolder;
import ir.miraria.samim.parentoffline.mapper.StudentMapper;
import ir.miraria.samim.parentoffline.service.ClientFlags;
import ir.miraria.samim.parentoffline.setting.Setting;

import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LessonActivity extends AppCompatActivity implements LessonFragment.OnLessonSelected, OnSamimActionBarItemClick, OnSamimActionBarChangeStudent {
    private LessonActionBar mActionBar;
    /**
     * Starts false and is overwritten in onCreate by the stored preference, then the intent extra,
     * then the saved state, so the last source present wins.
     */
    private boolean mIsGridView = false;
    /**
     * Holds whichever dialog was shown last, the loading one or an error one; the service callback
     * dismisses it before it shows a new one.
     */
    private NhDialog mDialogLoading;
    private ServiceHandler mNetworkService;
    /**
     * Database id of the chosen student, or -1 when the intent gives none or the action bar
     * reports no selection.
     */
    private long mCurrentStudentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        // Order matters: loadData uses the preference value as its default, and the saved state
        // read afterwards overrides both. Example: preference true, no extra, and saved state
        // false after a rotation gives false.
        loadSetting();
        loadData();
        loadSavedInstanceData(savedInstanceState);
        initActionBar();
        // After recreation the fragment manager restores the previous fragment, so only a first
        // launch places one here.
        if (savedInstanceState == null) {
            submitFragment();
        }
        // Binding comes after initActionBar, so mActionBar exists before any handler callback
        // starts or stops its progress indicator.
        bindService();
    }

    /**
     * خواندن تنظیمات مربوط به این صفحه می باشد
     */
    private void loadSetting() {
        SharedPreferences settings = getSharedPreferences("lesson", MODE_PRIVATE);
        // Uses the same preferences file as the score screen but its own key, so each screen keeps
        // its own layout choice.
        mIsGridView = settings.getBoolean("isgrid", false);
    }

    /**
     * خواندن اطلاعات بوجود آمده از فرم قبلی در دید گذاری به ما می باشد
     */
    private void loadSavedInstanceData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing grid key reads as false, and the student id falls back to -1 here, not to
            // the intent value.
            mIsGridView = savedInstanceState.getBoolean("view_type_grid");
            mCurrentStudentId = savedInstanceState.getLong("student.id", -1);
        }
    }

    /**
     * خواندن اطلاعات ارسالی از فرم قبلی می باشد
     */
    private void loadData() {
        // The stored preference is the default, so an extra is needed only to force a layout.
        mIsGridView = getIntent().getBooleanExtra("view_type_grid", mIsGridView);
        mCurrentStudentId = getIntent().getLongExtra("student.id", -1);
    }

    /**
     * آماده سازی نوار ابزار می باشد
     */
    private void initActionBar() {
        mActionBar = new LessonActionBar(this, getSupportActionBar());
        mActionBar.setTitle(R.string.title_activity_lesson);
        mActionBar.setIsGridViewType(mIsGridView);

        List<StudentModel> students = Db.Student.selectAll();
        // The current id is passed so the bar can mark that student among all stored ones.
        mActionBar.setStudents(StudentMapper.convertModelToHolder(students), mCurrentStudentId);
    }

    private void bindService() {
        mNetworkService = new ServiceHandler(this);
        mNetworkService.doBindService();
    }

    /**
     * با استفاده از این متد می توان فراگمنت مورد نظر خودت رو به صفحه اضافه کنی
     */
    private void submitFragment() {
        try {
            // A finishing activity gets no new fragment. Replace swaps out whatever is in the
            // container, so repeated calls are how the list is refreshed. Any exception, such as
            // the IllegalStateException that commit throws after state is saved, is dropped and
            // the old fragment stays.
            if (!isFinishing()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                Fragment fragment = LessonFragment.newInstance(mIsGridView, mCurrentStudentId);
                ft.replace(R.id.fragment_place, fragment);
                ft.commit();
            }
        } catch (Exception ex) {
            //خطای ثبت فراگمنت نادیده گرفته می شود
        }
    }

    /**
     * ذخیره تنظیمات شخصی سازی شده برای این صفحه
     */
    private void saveSetting() {
        SharedPreferences settings = getSharedPreferences("lesson", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isgrid", mIsGridView);
        editor.apply();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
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
        if (mNetworkService != null) {
            // Releases the service connection made in bindService.
            mNetworkService.doUnbindService();
        }
    }

    /**
     * تعیین واکنش لازم می باشد در زمانی که کاربر یک درس را انتخاب نموده است
     */
    @Override
    public void onLessonSelected(LessonHolder lessonHolder) {
        // The grid flag is not passed, so the score screen falls back to its own stored layout
        // preference.
        Intent intent = new Intent(this, LessonScoreActivity.class);
        intent.putExtra("lesson.name", lessonHolder.name);
        intent.putExtra("student.id", mCurrentStudentId);
        startActivity(intent);
    }

    /**
     * در زمانی که نوار انتخاب فرزند در سربرگ، تغییر یافته است
     */
    @Override
    public void onActionBarChangeStudent(StudentHolder before, StudentHolder current) {
        // No selection maps to -1. The fragment is rebuilt for the new student, and an automatic
        // refresh is tried, subject to the time and student checks in autoRefresh.
        mCurrentStudentId = (current == null ? -1 : current.dbId);
        submitFragment();
        mNetworkService.autoRefresh();
    }

    @Override
    public boolean onActionBarItemsClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_lesson_ico_viewtype:
                // The toggle is saved at once so the next launch starts with the same layout, and
                // then the fragment is rebuilt in that layout.
                mIsGridView = !mIsGridView;
                mActionBar.setIsGridViewType(mIsGridView);
                saveSetting();
                submitFragment();
                break;
            case R.id.actionbar_lesson_ico_refresh:
                // While the service is not ready the click does nothing and shows no message.
                if (mNetworkService.isReady()) {
                    StudentModel student = Db.Student.select(mCurrentStudentId);
                    if (student != null) {
                        // Non-cancelable, so the user waits for onLessonScoreCallback to dismiss
                        // it; a RemoteException while sending dismisses it at once.
                        mDialogLoading = new NhDialog(this, NhDialog.DialogIcon.LOADING);
                        mDialogLoading.setCancelable(false);
                        mDialogLoading.setMainTitle(R.string.samim_message_pleasewait).setSubTitle(R.string.samim_message_loading_lesson);
                        mDialogLoading.show();

                        // Manual requests leave arg1 unset, unlike autoRefresh, so a failed result
                        // shows its error dialog.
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
                // Only the student id is passed, so the chart screen gets a null lesson name.
                Intent intent = new Intent(this, LessonChartActivity.class);
                intent.putExtra("student.id", mCurrentStudentId);
                startActivity(intent);
                break;
        }
        // Returns true for every view, including ids not handled here.
        return true;
    }

    /**
     * Looks the student up again, so the row must exist: getGuid on a null result would throw.
     * Both callers in this class check for the row first.
     */
    private LessonScoreResponsibleDto createRefreshRequestDto() {
        StudentModel student = Db.Student.select(mCurrentStudentId);

        LessonScoreResponsibleDto dto = new LessonScoreResponsibleDto();
        dto.studentGuid = student.getGuid();

        return dto;
    }

    /**
     * Static, so it reaches the activity only through getActivity from the base handler;
     * FLAG_LESSON_SCORE is passed to the base constructor with the activity.
     */
    private static class ServiceHandler extends SamimClientHandler<LessonActivity> {

        public ServiceHandler(LessonActivity lessonActivity) {
            super(lessonActivity, ClientFlags.FLAG_LESSON_SCORE);
        }

        @Override
        protected void onReady() {
            //do nothing
        }

        @Override
        protected void onChangeAuthenticationState(boolean isAuthenticated, String message, int authenticatedIssue) {
            // Authentication is what starts the first automatic refresh after binding.
            if (isAuthenticated)
                autoRefresh();
        }

        private void autoRefresh() {
            LessonActivity activity = getActivity();

            // Refresh times are stored per student under the "lesson" key, which the score screen
            // also uses, so a refresh in either screen resets the interval for both.
            Date lastRefresh = Setting.LoadRefreshDateTime(activity, activity.mCurrentStudentId, "lesson");
            // Only a stored student can be asked for; with none, nothing is sent.
            if (Helper.isNeedAutoRefreshTime(lastRefresh)
                    && Db.Student.select(activity.mCurrentStudentId) != null) {
                LessonScoreResponsibleDto dto = activity.createRefreshRequestDto();
                // Setting arg1 to the request's autoId marks it as automatic. In
                // onLessonScoreCallback a failed result whose arg1Response equals its
                // autoIdResponse shows no error dialog, so the only sign of an automatic failure
                // is the progress indicator stopping.
                dto.arg1 = dto.autoId;
                activity.mActionBar.startProgressing();

                try {
                    invokeLessonScore(dto);
                } catch (Exception ex) {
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
            LessonActivity activity = getActivity();

            // The dialog is null when only automatic refreshes have run.
            if (activity.mDialogLoading != null)
                activity.mDialogLoading.dismiss();
            activity.mActionBar.stopProgressing();

            if (result.isSuccessful) {
                // Stores the success time that autoRefresh later compares against, then rebuilds
                // the fragment to show the new scores.
                Setting.SaveRefreshDateTime(activity, activity.mCurrentStudentId, "lesson", DateUtil.now());
                activity.submitFragment();
            } else if (result.arg1Response != result.autoIdResponse) {
                // The error dialog replaces the field, so the next callback dismisses it too;
                // unlike the loading dialog, the user can cancel it.
                activity.mDialogLoading = new NhDialog(activity, NhDialog.DialogIcon.ERROR);
                activity.mDialogLoading.setCancelable(true);
                activity.mDialogLoading.setMainTitle(R.string.samim_message_error).setSubTitle(result.baseMessage);
                activity.mDialogLoading.show();
            }
        }

        @Override
        protected void onLessonScoreReceived(LessonScoreDto dto, Action action) {
            LessonActivity activity = getActivity();
            // Any pushed score, whatever its action, rebuilds the whole fragment.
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
