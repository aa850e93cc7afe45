/*
 * Shows one student's absence records in an AbsentFragment and refreshes them from a bound network
 * service through the nested ServiceHandler. The student id comes from the launch intent or saved
 * state, can change through the action bar, and decides both the fragment shown and the student a
 * refresh asks for. A refresh starts from the action bar button behind a blocking dialog, or
 * automatically after authentication or a student change; either way onAbsentCallback ends it and,
 * on success, stores the refresh time and rebuilds the fragment.
 */
package ir.miraria.samim.parentoffline.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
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
import ir.miraria.samim.parentoffline.actionbar.OnSamimActionBarChangeStudent;
import ir.miraria.samim.parentoffline.actionbar.RefreshableActionBar;
import ir.miraria.samim.parentoffline.connection.socket.dto.AbsentDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.AbsentResponsibleDto;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.fragment.AbsentFragment;
import ir.miraria.samim.parentoffline.handler.SamimClientHandler;
import ir.miraria.samim.parentoffline.holder.StudentHolder;
import ir.miraria.samim.parentoffline.mapper.StudentMapper;
import ir.miraria.samim.parentoffline.service.ClientFlags;
import ir.miraria.samim.parentoffline.setting.Setting;

import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AbsentActivity extends AppCompatActivity
        implements OnSamimActionBarItemClick, OnSamimActionBarChangeStudent {

    /**
     * Database id of the shown student, or -1 when none is known.
     */
    private long mCurrentStudentId;
    private RefreshableActionBar mActionBar;
    private ServiceHandler mNetworkService;
    private NhDialog mDialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_absent);

        loadData();
        // Runs after loadData so that a saved id overrides the intent extra when the activity is
        // recreated.
        loadSavedInstanceData(savedInstanceState);
        initActionBar();

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if (savedInstanceState == null)
            submitFragment();

        bindService();
    }

    private void loadSavedInstanceData(Bundle saveBundle) {
        if (saveBundle != null)
            mCurrentStudentId = saveBundle.getLong("student.id", -1);
    }

    private void loadData() {
        mCurrentStudentId = getIntent().getLongExtra("student.id", -1);
    }

    private void initActionBar() {
        mActionBar = new RefreshableActionBar(this, getSupportActionBar());
        mActionBar.setTitle(R.string.title_activity_absent);
        List<StudentModel> students = Db.Student.selectAll();
        mActionBar.setStudents(StudentMapper.convertModelToHolder(students), mCurrentStudentId);
    }

    private void bindService() {
        mNetworkService = new ServiceHandler(this);
        mNetworkService.doBindService();
    }

    private void submitFragment() {
        try {
            // Skipped while finishing; any exception from the transaction, such as committing
            // after state was saved, is swallowed.
            if (!this.isFinishing()) {
                FragmentTransaction fragmentTransaction = getFragmentManager().
                        beginTransaction();
                Fragment fragment = AbsentFragment.newInstance(mCurrentStudentId);
                // replace drops the previous fragment, so each call shows a fresh fragment for the
                // current id.
                fragmentTransaction.replace(R.id.fragment_place, fragment);
                fragmentTransaction.commit();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActionBarChangeStudent(StudentHolder before, StudentHolder current) {
        // A null selection becomes -1; the fragment is rebuilt for the new id and an automatic
        // refresh is tried, which sends nothing unless that id has a stored student.
        mCurrentStudentId = current == null ? -1 : current.dbId;
        submitFragment();

        mNetworkService.autoRefresh();
    }

    @Override
    public boolean onActionBarItemsClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_refreshable_ico_refresh:
                // Clicks are ignored until the service handler reports ready.
                if (mNetworkService.isReady()) {
                    StudentModel student = Db.Student.select(mCurrentStudentId);
                    if (student != null) {
                        mDialogLoading = new NhDialog(this, NhDialog.DialogIcon.LOADING);
                        // Not cancelable, so it stays until onAbsentCallback dismisses it or
                        // sending fails below.
                        mDialogLoading.setCancelable(false);
                        mDialogLoading.setMainTitle(R.string.samim_message_pleasewait)
                                .setSubTitle(R.string.samim_message_loading_absent);
                        mDialogLoading.show();

                            AbsentResponsibleDto dto = createRefreshRequestDto();
                            dto.studentGuid = student.getGuid();

                            // Only a RemoteException from sending closes the dialog here;
                            // otherwise the callback does.
                            try {
                                mNetworkService.invokeAbsent(dto);
                            } catch (RemoteException e) {
                                mDialogLoading.dismiss();
                            }
                    } else {
                        NhToast.makeText(this, R.string.samim_message_error_notfound_student, NhToast.ToastIcon.ERROR, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                break;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mNetworkService != null) {
            mNetworkService.doUnbindService();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("student.id", mCurrentStudentId);
    }

    /**
     * Service client registered for absence traffic through ClientFlags.FLAG_ABSENT; its callbacks
     * reach the activity through getActivity and change its fields directly.
     */
    private static class ServiceHandler extends SamimClientHandler<AbsentActivity> {
        public ServiceHandler(AbsentActivity activity) {
            super(activity, ClientFlags.FLAG_ABSENT);
        }

        @Override
        protected void onServiceConnected() {
        }

        @Override
        protected void onServiceDisconnected() {
        }

        @Override
        protected void onReady() {
        }

        @Override
        protected void onChangeConnectionState(int serviceConnectionState) {
        }

        @Override
        protected void onAbsentReceived(AbsentDto dto, Action action) {
            AbsentActivity activity = getActivity();
            // Any received absence data rebuilds the fragment, whatever the action.
            activity.submitFragment();
        }

        @Override
        protected void onAbsentCallback(AbsentResponsibleDto.Result dto) {
            AbsentActivity activity = getActivity();
            if (activity.mDialogLoading != null)
                activity.mDialogLoading.dismiss();

            activity.mActionBar.stopProgressing();
            if (dto.isSuccessful) {
                // The time is stored under the student id and the "absent" key, which autoRefresh
                // reads back to decide when to ask again.
                Setting.SaveRefreshDateTime(activity,
                        activity.mCurrentStudentId, "absent", DateUtil.now());
                activity.submitFragment();
            } else if (dto.arg1Response != dto.autoIdResponse) {
                activity.mDialogLoading = new NhDialog(activity, NhDialog.DialogIcon.ERROR);
                activity.mDialogLoading.setCancelable(true);
                activity.mDialogLoading.setMainTitle(R.string.samim_message_error)
                        .setSubTitle(dto.baseMessage);
                activity.mDialogLoading.show();
            }
        }

        @Override
        protected void onMessageDtoChangeState(BaseDto baseDto, int sendingState) {

        }

        /**
         * Called after authentication and after a student change; Helper.isNeedAutoRefreshTime
         * judges from the stored refresh time whether a request is due.
         */
        private void autoRefresh() {
            AbsentActivity activity = getActivity();
            Date lastRefresh = Setting.LoadRefreshDateTime(activity,
                    activity.mCurrentStudentId, "absent");
            // Only a stored student can be asked for; with none, nothing is sent.
            if (Helper.isNeedAutoRefreshTime(lastRefresh)
                    && Db.Student.select(activity.mCurrentStudentId) != null) {
                AbsentResponsibleDto dto = activity.createRefreshRequestDto();
                // arg1 is set to the request's own autoId here, while the manual refresh request
                // does not set it.
                dto.arg1 = dto.autoId;

                activity.mActionBar.startProgressing();
                // If sending throws, the wheel started above is stopped again so it does not spin
                // forever.
                try {
                    invokeAbsent(dto);
                } catch (Exception ex) {
                    activity.mActionBar.stopProgressing();
                }
            }
        }

        @Override
        protected void onChangeAuthenticationState(boolean isAuthenticated, String accessToken, int authenticateIssue) {
            if (isAuthenticated)
                autoRefresh();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by Calligraphy so its custom fonts apply to this activity's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Needs a stored student for mCurrentStudentId, since a missing row makes getGuid throw; both
     * callers check with Db.Student.select first.
     */
    private AbsentResponsibleDto createRefreshRequestDto() {
        StudentModel student = Db.Student.select(mCurrentStudentId);

        AbsentResponsibleDto dto = new AbsentResponsibleDto();
        dto.studentGuid = student.getGuid();

        return dto;
    }
}
