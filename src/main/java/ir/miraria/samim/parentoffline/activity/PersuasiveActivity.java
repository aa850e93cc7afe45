/*
 * Shows the persuasive-activity screen for one student and keeps it current through a bound client
 * service. The student id comes from the launching intent, is overridden by saved state, and is
 * saved again when the activity is recreated; the action bar lists every stored student and
 * reports student switches and refresh taps back here. Each refresh, manual or automatic, builds a
 * PersuasiveActivityResponsibleDto with the student's guid and sends it through the nested
 * ServiceHandler. Its callback closes the progress UI, stores the refresh time under "persuasive"
 * and replaces the fragment. The handler also starts an automatic refresh once authentication
 * succeeds and rebuilds the fragment whenever persuasive data is pushed.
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
import ir.miraria.samim.parentoffline.connection.socket.dto.PersuasiveActivityDto;
import ir.miraria.samim.parentoffline.connection.socket.dto.PersuasiveActivityResponsibleDto;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.fragment.PersuasiveFragment;
import ir.miraria.samim.parentoffline.handler.SamimClientHandler;
import ir.miraria.samim.parentoffline.holder.StudentHolder;
import ir.miraria.samim.parentoffline.mapper.StudentMapper;
import ir.miraria.samim.parentoffline.service.ClientFlags;
import ir.miraria.samim.parentoffline.setting.Setting;

import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PersuasiveActivity extends AppCompatActivity implements OnSamimActionBarItemClick, OnSamimActionBarChangeStudent {

    /**
     * Holds the student selector and the refresh spinner; the handler stops the spinner on every
     * callback, successful or not.
     */
    private RefreshableActionBar mActionBar;
    /**
     * Holds either the blocking loading dialog of a manual refresh or, after a failed refresh, the
     * error dialog; the callback dismisses whichever one is present.
     */
    private NhDialog mDialogLoading;
    private ServiceHandler mNetworkService;
    /**
     * Database id of the student on screen, -1 when the intent carried none or the selector
     * reports no student.
     */
    private long mCurrentStudentId;
    //*********************************************************** Initialization Methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persuasive);
        // The intent is read first and saved state second, so a restored id wins over the original
        // extra.
        loadData();
        loadSavedInstanceData(savedInstanceState);
        initActionBar();
        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation.
        if(savedInstanceState==null)
            submitFragment();
        // Bound last, so mNetworkService stays null until onCreate reaches this point, which is
        // why onDestroy checks it.
        bindService();
    }
    private void loadSavedInstanceData(Bundle savedInstanceState)
    {
        if(savedInstanceState!=null) {
            mCurrentStudentId = savedInstanceState.getLong("student.id", -1);
        }
    }
    private void loadData() {
        mCurrentStudentId = getIntent().getLongExtra("student.id",-1);
    }

    private void initActionBar()
    {
        mActionBar = new RefreshableActionBar(this,getSupportActionBar());
        mActionBar.setTitle(R.string.title_activity_persuasive);
        List<StudentModel> students = Db.Student.selectAll();
        mActionBar.setStudents(StudentMapper.convertModelToHolder(students),mCurrentStudentId);
    }
    private void bindService()
    {
        mNetworkService = new ServiceHandler(this);
        mNetworkService.doBindService();
    }
    //*********************************************************** ActionBar & Views Methods
    private void submitFragment()
    {
        try {
            // Skips the transaction while the activity is finishing; any exception from building
            // or committing it is swallowed, leaving the current fragment in place.
            if (!isFinishing()) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                // A fresh fragment for the current id replaces whatever fragment_place holds, so
                // the screen is rebuilt from scratch for that student.
                Fragment fragment = PersuasiveFragment.newInstance(mCurrentStudentId);
                ft.replace(R.id.fragment_place, fragment);
                ft.commit();
            }
        }
        catch (Exception ex){ }
    }
    @Override
    public void onActionBarChangeStudent(StudentHolder before, StudentHolder current) {
        // A null selection gives -1; autoRefresh then sends nothing unless the database lookup for
        // that id returns a student.
        mCurrentStudentId = (current == null)?-1:current.dbId;
        submitFragment();
        mNetworkService.autoRefresh();
    }
    @Override
    public boolean onActionBarItemsClick(View view) {
        switch (view.getId())
        {
            case R.id.actionbar_refreshable_ico_refresh:
                // Taps are ignored with no feedback until the handler reports it is ready.
                if(mNetworkService.isReady()) {
                    StudentModel student = Db.Student.select(mCurrentStudentId);
                    if (student != null) {
                        // Not cancellable, so the user waits for the callback, which dismisses it;
                        // here it is dismissed only if the send throws RemoteException.
                        mDialogLoading = new NhDialog(this, NhDialog.DialogIcon.LOADING);
                        mDialogLoading.setCancelable(false);
                        mDialogLoading.setMainTitle(R.string.samim_message_pleasewait).setSubTitle(R.string.samim_message_loading_persuasive);
                        mDialogLoading.show();
                        PersuasiveActivityResponsibleDto dto = createRefreshRequestPersuasiveDto();
                        dto.studentGuid = student.getGuid();
                        try {
                            mNetworkService.invokePersuasive(dto);
                        } catch (RemoteException ignored) {
                            mDialogLoading.dismiss();
                        }
                    }
                    else
                        NhToast.makeText(this, R.string.samim_message_error_notfound_student, NhToast.ToastIcon.ERROR, Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Every click is reported as handled, including ids other than the refresh icon.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mNetworkService!=null)
            mNetworkService.doUnbindService();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("student.id", mCurrentStudentId);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Precondition: the student must exist, since its guid is read without a null check; both
     * callers look the student up before calling this.
     */
    private PersuasiveActivityResponsibleDto createRefreshRequestPersuasiveDto()
    {
        StudentModel student = Db.Student.select(mCurrentStudentId);
        PersuasiveActivityResponsibleDto dto = new PersuasiveActivityResponsibleDto();
        dto.studentGuid = student.getGuid();
        return dto;
    }
    //*********************************************************** Network Methods
    private static class ServiceHandler extends SamimClientHandler<PersuasiveActivity>{
        public ServiceHandler(PersuasiveActivity context) {
            super(context, ClientFlags.FLAG_PERSUASIVEACTIVITY);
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
        protected void onPersuasiveCallback(PersuasiveActivityResponsibleDto.Result dto) {
            PersuasiveActivity context = getActivity();
            // The dialog is null when no manual refresh has run since creation, for example when
            // only an automatic refresh has completed.
            if(context.mDialogLoading!=null)
                context.mDialogLoading.dismiss();
            context.mActionBar.stopProgressing();
            if(dto.isSuccessful) {
                // This stored time is what autoRefresh later hands to
                // Helper.isNeedAutoRefreshTime, kept per student under the "persuasive" key.
                Setting.SaveRefreshDateTime(context, context.mCurrentStudentId, "persuasive", DateUtil.now());
                context.submitFragment();
            }
            else {
                // The error dialog appears only when arg1Response differs from autoIdResponse;
                // autoRefresh marks its requests by setting arg1 to autoId, while manual refreshes
                // leave arg1 untouched.
                if(dto.arg1Response != dto.autoIdResponse) {
                    // The cancellable error dialog reuses mDialogLoading, so the next callback
                    // dismisses it as well.
                    context.mDialogLoading = new NhDialog(context, NhDialog.DialogIcon.ERROR);
                    context.mDialogLoading.setCancelable(true);
                    context.mDialogLoading.setMainTitle(R.string.samim_message_error).setSubTitle(dto.baseMessage);
                    context.mDialogLoading.show();
                }
            }
        }

        @Override
        protected void onPersuasiveReceived(PersuasiveActivityDto dto, Action action) {
            PersuasiveActivity context = getActivity();
            // The pushed dto and action are not read; the fragment is simply rebuilt for the
            // current student.
            context.submitFragment();
        }

        private void autoRefresh()
        {
            PersuasiveActivity context = getActivity();
            // Last successful refresh time for this student; Helper.isNeedAutoRefreshTime decides
            // from it whether another request is due.
            Date refreshDateDtm = Setting.LoadRefreshDateTime(context, context.mCurrentStudentId, "persuasive");
            // Only a stored student can be asked for; with none, nothing is sent.
            if(Helper.isNeedAutoRefreshTime(refreshDateDtm)
                    && Db.Student.select(context.mCurrentStudentId) != null)
            {
                PersuasiveActivityResponsibleDto dto = context.createRefreshRequestPersuasiveDto();
                dto.arg1 = dto.autoId;
                // An automatic refresh shows progress in the action bar instead of a dialog; the
                // callback, or a failed send below, stops it.
                context.mActionBar.startProgressing();
                try {
                    invokePersuasive(dto);
                }
                catch (Exception ex)
                {
                    context.mActionBar.stopProgressing();
                }
            }
        }
        @Override
        protected void onChangeAuthenticationState(boolean isAuthenticated, String message, int authenticateIssue) {
            // Runs on each successful authentication; onActionBarChangeStudent also calls
            // autoRefresh on every student switch.
            if(isAuthenticated)
                autoRefresh();
        }

        @Override
        protected void onChangeConnectionState(int newState) {

        }

        @Override
        protected void onMessageDtoChangeState(BaseDto dto, int state) {

        }
    }
}
