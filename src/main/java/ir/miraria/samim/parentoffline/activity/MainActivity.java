/*
 * Main screen of the parent app. It shows the selected student's name and photo from the local
 * database and a six-entry menu grid. Each menu entry either opens a per-student screen with a
 * "student.id" extra or shows an info dialog. A notify bar reflects the network service's binding,
 * connection and authentication state. onCreate builds the views, plays the splash fade, loads the
 * student, fills the grid, checks activation and binds the service. Each connection, readiness and
 * authentication callback of ServiceHandler re-renders the bar through refreshMessageBar. While
 * connected, authenticated and without a student, that render fetches students, stores them and
 * selects the first one that is inserted.
 */
package ir.miraria.samim.parentoffline.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.miraria.library.activity.ActivationActivity;
import ir.miraria.library.activity.DownloadActivity;
import ir.miraria.library.application.App;
import ir.miraria.library.application.AppConfig;
import ir.miraria.library.connection.socket.dto.BaseDto;
import ir.miraria.library.service.NetworkService;
import ir.miraria.library.ui.NhDialog;
import ir.miraria.library.ui.NhNotifyIcon;
import ir.miraria.library.ui.NhToast;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.adapter.StudentAdapter;
import ir.miraria.samim.parentoffline.connection.socket.dto.StudentResponsibleDto;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.handler.SamimClientHandler;
import ir.miraria.samim.parentoffline.holder.MainMenuHolder;
import ir.miraria.samim.parentoffline.holder.StudentHolder;
import ir.miraria.samim.parentoffline.mapper.StudentMapper;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The activity is its own click listener for the retry and change-student buttons and its own item
 * listener for the menu grid; the notify icon uses the separate mNotifyIconListener.
 */
@SuppressLint("InflateParams")
@SuppressWarnings("FieldCanBeLocal")
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Becomes true only when the fade animation ends and is saved under "splashscreen", so
     * recreating the activity after the splash finished skips it, while recreating it mid-fade
     * plays it again.
     */
    private boolean mIsShownSplashScreen = false;
    /**
     * Assigned in bindService; refreshMessageBar and getStudentFromServer use it without a null
     * check, so they must only run after bindService.
     */
    private ServiceHandler mNetworkService;
    /**
     * Stays null until a stored student is found; grid clicks are refused while it is null, and
     * refreshMessageBar asks the server for students while it is null.
     */
    private StudentModel mStudent;
    private MainMenuAdapter mAdapter;
    private DisplayImageOptions mImageLoaderOptions;
    private GridView uiGridView;
    private ImageView uiImgStudent;
    private TextView uiTxvStudentName;
    private View uiBtnTryConnect;
    private NhNotifyIcon mNotifyIcon;
    /**
     * Holds either the loading dialog from getStudentFromServer or the error dialog from
     * onStudentCallback; the callback dismisses whichever one is stored before acting.
     */
    private NhDialog mDialogLoadingStudent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restores the splash flag before splashScreen reads it.
        loadSavedInstanceData(savedInstanceState);
        // Must run first, because the later steps write to these views and loadCurrentStudent
        // needs mImageLoaderOptions.
        initView();
        splashScreen();
        // Runs before bindService, since the first refreshMessageBar call checks mStudent to
        // decide whether to fetch students from the server.
        loadCurrentStudent();
        initAdapter();
        activationIfNeeded();
        bindService();
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the base context with Calligraphy so its custom fonts apply to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    private void loadSavedInstanceData(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            // Defaults to false when the key is missing, so the splash still plays.
            mIsShownSplashScreen = savedInstanceState.getBoolean("splashscreen", false);
        }
    }

    private void activationIfNeeded()
    {
        // Opens ActivationActivity in a new task only when App reports the app as expired, with
        // "cause" set to 1 when isUserSetting is true and 2 otherwise; the notify icon listener
        // calls this again after reloading user settings.
        if (App.getInstance(this).isExpired()) {
            Intent myIntent = new Intent(this, ActivationActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            myIntent.putExtra("cause", App.getInstance(this).isUserSetting() ? 1 : 2);
            startActivity(myIntent);
        }
    }

    private void initAdapter()
    {
        // The landscape flag is true whenever the grid view carries any tag.
        mAdapter = new MainMenuAdapter(this, uiGridView.getTag() != null);

        // Insertion order matters: getView styles cells by positions 0 to 5, and onItemClick looks
        // entries up by position.
        mAdapter.add(
                new MainMenuHolder(
                        R.drawable.ic_calendar,
                        R.string.samim_label_scheduler,
                        WeeklyScheduleActivity.class
                )
        );
        mAdapter.add(new MainMenuHolder(R.drawable.ic_repertoire, R.string.samim_label_grade, LessonActivity.class));
        mAdapter.add(new MainMenuHolder(R.drawable.ic_punishment, R.string.samim_label_punish, DisciplineActivity.class));
        mAdapter.add(new MainMenuHolder(R.drawable.ic_absent_white, R.string.samim_label_absent, AbsentActivity.class));
        mAdapter.add(new MainMenuHolder(R.drawable.ic_standing_ovation, R.string.samim_label_ovation, PersuasiveActivity.class));
        // Has no target activity; onItemClick recognises this entry by its ic_info icon and shows
        // the info dialog instead, so changing this icon would break that branch.
        mAdapter.add(new MainMenuHolder(R.drawable.ic_info, R.string.samim_label_student_info, null));

        uiGridView.setAdapter(mAdapter);
    }

    private void initView()
    {
        uiGridView = (GridView) findViewById(R.id.activity_main_img_student_grid);
        ImageButton uiImgChangeStudent = (ImageButton) findViewById(R.id.activity_main_img_change_student);
        uiImgStudent = (ImageView) findViewById(R.id.activity_main_img_student_image);
        uiTxvStudentName = (TextView) findViewById(R.id.activity_main_txv_student_name);
        mNotifyIcon = (NhNotifyIcon) findViewById(R.id.activity_main_notify_icon);
        uiBtnTryConnect = findViewById(R.id.activity_main_btn_try);


        uiBtnTryConnect.setOnClickListener(this);
        uiGridView.setOnItemClickListener(this);
        uiImgChangeStudent.setOnClickListener(this);
        mNotifyIcon.setOnClickListener(mNotifyIconListener);


        // One options object is shared by the header photo and the info dialog image.
        mImageLoaderOptions = AppConfig.createDisplayImageOptions();
        ((TextView) findViewById(R.id.activity_main_txv_version)).setText(AppConfig.getAppVersion());
    }

    private void splashScreen()
    {
        final View uiLytSplash = findViewById(R.id.activity_main_lvt_splash);
        if (mIsShownSplashScreen) {
            uiLytSplash.setVisibility(View.GONE);
        } else {
            // Fades from fully opaque to transparent: it waits 1000 ms, then runs 500 ms with
            // acceleration. fillAfter keeps the layout transparent until onAnimationEnd removes
            // it.
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setStartOffset(1000);
            animation.setDuration(500);
            animation.setFillAfter(true);
            animation.setInterpolator(new AccelerateInterpolator(2.0f));
            uiLytSplash.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    // GONE takes the transparent splash out of layout and touch handling; only
                    // after this does the flag record that the splash was shown.
                    uiLytSplash.setVisibility(View.GONE);
                    mIsShownSplashScreen = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
        }
    }

    /**
     * Checks the local database first despite its name: any stored student is selected by id with
     * no network call. With none stored and the service connected, it shows a cancelable loading
     * dialog and sends an empty StudentResponsibleDto; the reply arrives in
     * ServiceHandler.onStudentCallback. When not connected it does nothing, and the next
     * refreshMessageBar tries again while mStudent is null.
     */
    private void getStudentFromServer()
    {
        List<StudentModel> students = Db.Student.selectAll();
        if (students != null && students.size() > 0) {
            setCurrentStudent(students.get(0).getId());
        } else {
            if (mNetworkService.getConnectionState() == NetworkService.STATE_CONNECTED) {
                mDialogLoadingStudent = new NhDialog(MainActivity.this, NhDialog.DialogIcon.LOADING);
                mDialogLoadingStudent.setCancelable(true);
                mDialogLoadingStudent.setMainTitle(R.string.samim_message_pleasewait)
                        .setSubTitle(R.string.samim_message_loading_student);
                mDialogLoadingStudent.show();
                StudentResponsibleDto dto = new StudentResponsibleDto();
                try {
                    mNetworkService.invokeStudent(dto);
                } catch (RemoteException e) {
                    // The request never left, so the loading dialog is closed and no error is
                    // shown.
                    mDialogLoadingStudent.dismiss();
                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The null check covers the activity being destroyed before bindService ran.
        if (mNetworkService != null) {
            mNetworkService.doUnbindService();
        }
    }

    /**
     * Maps service state onto the notify icon and retry button. When the service is bound but not
     * ready, nothing is changed and the previous display stays.
     */
    private void refreshMessageBar()
    {
        // An unbound service shows the not-responding message and hides retry, because a retry
        // call would go to a service that isn't bound.
        if (!mNetworkService.isBounded()) {
            mNotifyIcon.show(R.string.samim_message_service_not_responding);
            uiBtnTryConnect.setVisibility(View.GONE);
        } else if (mNetworkService.isReady()) {
            final int connectionState = mNetworkService.getConnectionState();
            final int authenticateIssue = mNetworkService.getAuthenticateIssue();
            final boolean isAuthenticated = mNetworkService.isAuthenticated();

            if (connectionState == NetworkService.STATE_CONNECTED) {
                // Connected and authenticated clears the bar and, with no current student, starts
                // the student fetch.
                if (isAuthenticated) {
                    mNotifyIcon.hide();
                    uiBtnTryConnect.setVisibility(View.GONE);
                    if (mStudent == null) {
                        getStudentFromServer();
                    }
                } else {
                    mNotifyIcon.show(mNetworkService.getAuthenticateMessage());

                    // Issue codes 2, 3 and 5 mark the icon as needing activation, 6 marks it as
                    // needing an app update and 7 adds an error toast. These branches leave the
                    // retry button's visibility as it was, and only other codes show it.
                    if (authenticateIssue == 3 ||
                            authenticateIssue == 2 ||
                            authenticateIssue == 5) {
                        mNotifyIcon.setNeedActivation(true);

                    } else if (authenticateIssue == 6) {
                        mNotifyIcon.setNeedUpdateApp(true);

                    } else if (authenticateIssue == 7) {
                        NhToast.makeText(this, mNetworkService.getAuthenticateMessage(), NhToast.ToastIcon.ERROR, Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        uiBtnTryConnect.setVisibility(View.VISIBLE);
                    }
                }

            } else if (connectionState == NetworkService.STATE_CONNECTING) {
                // The retry button's visibility is left untouched while connecting; any connection
                // state other than the three handled changes nothing.
                mNotifyIcon.show(R.string.samim_message_connecting);

            } else if (connectionState == NetworkService.STATE_DISCONNECTED) {
                mNotifyIcon.show(R.string.samim_message_disconnected);
                uiBtnTryConnect.setVisibility(View.VISIBLE);
            }
        }
    }

    private void bindService()
    {
        mNetworkService = new ServiceHandler(this);
        mNetworkService.doBindService();
        // Renders the bar at once from whatever state the handler reports; the callbacks below
        // render it again on each later change.
        refreshMessageBar();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // Lists all stored students in a title-less dialog. The row id that StudentAdapter reports
        // is passed to setCurrentStudent as a database id, which ignores ids it can't find.
        if (id == R.id.activity_main_img_change_student) {
            final List<StudentModel> students = Db.Student.selectAll();
            if (students != null && students.size() > 0) {
                final List<StudentHolder> studentItems = StudentMapper.convertModelToHolder(students);
                final Dialog dialogSelectStudent = new Dialog(MainActivity.this);
                dialogSelectStudent.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelectStudent.setContentView(R.layout.dialog_list_student);

                ListView listDialog = (ListView) dialogSelectStudent.findViewById(R.id.listDialogChild);
                StudentAdapter listAdapterChild = new StudentAdapter(MainActivity.this, studentItems);
                listDialog.setAdapter(listAdapterChild);

                listDialog.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
                    {
                        setCurrentStudent(id);
                        dialogSelectStudent.dismiss();
                    }
                });

                dialogSelectStudent.show();
            } else {
                // With no stored students there is nothing to choose from, so only an alert toast
                // is shown.
                NhToast.makeText(MainActivity.this, R.string.samim_message_no_student, NhToast.ToastIcon.ALERT, Toast.LENGTH_SHORT).show();
            }

        } else if (id == R.id.activity_main_btn_try) {
            // The retry button is hidden only when the call returns normally; on RemoteException
            // it stays visible next to the toast.
            try {
                mNetworkService.tryConnectToServer();
                uiBtnTryConnect.setVisibility(View.GONE);
            } catch (RemoteException e) {
                NhToast.makeText(
                        this,
                        R.string.samim_message_service_not_responding,
                        NhToast.ToastIcon.ALERT,
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Every menu entry works on the current student, so nothing opens until one is loaded.
        if (mStudent == null) {
            NhToast.makeText(
                    MainActivity.this,
                    R.string.samim_message_error_notfound_student,
                    NhToast.ToastIcon.ERROR,
                    Toast.LENGTH_LONG
            ).show();
        } else {
            // Looks the entry up by position, because MainMenuAdapter reports -1 as every item id.
            MainMenuHolder holder = mAdapter.get(position);

            if (holder.icon == R.drawable.ic_info) {
                final Dialog dialogSelectStudent = new Dialog(MainActivity.this);
                dialogSelectStudent.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialogSelectStudent.setContentView(R.layout.dialog_student_info);
                final CircleImageView img =
                        (CircleImageView) dialogSelectStudent.findViewById(R.id.dialog_student_info_image);
                final TextView txvInfo = (TextView) dialogSelectStudent.findViewById(R.id.dialog_student_info_txv_info);
                Button btnOk = (Button) dialogSelectStudent.findViewById(R.id.dialog_student_info_btn_ok);

                // Builds one labelled student field per line; Java string concatenation writes any
                // null field as the text "null".
                final String detail = "نام: " + mStudent.name +
                        "\nنام خانوادگی: " + mStudent.family +
                        "\nنام پدر: " + mStudent.fatherName +
                        "\nتاریخ تولد: " + mStudent.birthDay +
                        "\nکد ملی: " + mStudent.nationalCode +
                        "\nپایه: " + mStudent.level +
                        "\nنام مدرسه: " + mStudent.schoolName +
                        "\nمقطع: " + mStudent.schoolType;

                ImageLoader.getInstance().displayImage(mStudent.imageUrl, img, mImageLoaderOptions);
                txvInfo.setText(detail);

                btnOk.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialogSelectStudent.dismiss();
                    }
                });

                dialogSelectStudent.show();
            } else {
                // Opens the entry's screen with the current student's id under "student.id"; an
                // entry with no activity and an icon other than ic_info does nothing.
                if (holder.activity != null) {
                    Intent intent = new Intent(MainActivity.this, holder.activity);
                    intent.putExtra("student.id", mStudent.getId());
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Reads the saved id (-1 when none is saved) and looks it up; if it is not found, it falls
     * back to the first stored student. The header is updated only when a student is found, so the
     * old name and photo stay otherwise. Exceptions are only logged, and only in DEBUG builds.
     */
    private void loadCurrentStudent()
    {
        try {
            long studentId = getSharedPreferences("general", Context.MODE_PRIVATE)
                    .getLong("student.selected", -1);

            mStudent = Db.Student.select(studentId);
            if (mStudent == null) {
                List<StudentModel> students = Db.Student.selectAll();
                if (students != null && students.size() > 0) {
                    mStudent = students.get(0);
                } else {
                    mStudent = null;
                }
            }

            if (mStudent != null) {
                uiTxvStudentName.setText(mStudent.name + " " + mStudent.family);
                ImageLoader.getInstance().displayImage(mStudent.imageUrl, uiImgStudent, mImageLoaderOptions);
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                Log.e(AppConfig.LOG_TAG, "MainActivity > loadCurrentStudent" + e.getMessage());
            }
        }
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so the
     * loadCurrentStudent call right after it already reads the new id.
     */
    private void saveCurrentStudent(long id)
    {
        try {
            SharedPreferences settings = getSharedPreferences("general", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("student.selected", id);
            editor.apply();
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                Log.e(AppConfig.LOG_TAG, "MainActivity > saveCurrentStudent" + e.getMessage());
            }
        }
    }

    /**
     * Checks that the id exists before saving it, so an unknown id leaves the current selection
     * and the stored preference unchanged.
     */
    public void setCurrentStudent(long id)
    {
        StudentModel student = Db.Student.select(id);
        if (student != null) {
            saveCurrentStudent(id);
            loadCurrentStudent();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that loadSavedInstanceData can skip the splash after recreation.
        outState.putBoolean("splashscreen", mIsShownSplashScreen);
    }

    /**
     * Always toasts the icon's current message. The activation flag is checked before the update
     * flag, so when both are set only activation runs. The activation path reloads user settings
     * before re-checking expiry; the update path hands the same message to DownloadActivity as
     * "download.data".
     */
    private final View.OnClickListener mNotifyIconListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            NhToast.makeText(MainActivity.this, mNotifyIcon.getMessage(), NhToast.ToastIcon.ALERT, Toast.LENGTH_SHORT).show();
            if (mNotifyIcon.isNeedActivation()) {
                App.getInstance(MainActivity.this).loadUserSetting();
                activationIfNeeded();
            } else if (mNotifyIcon.isNeedUpdateApp()) {
                Intent intent = new Intent(MainActivity.this, DownloadActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("download.data", mNotifyIcon.getMessage());
                startActivity(intent);
            }
        }
    };

    /**
     * Backs the menu grid with a plain list and exposes entries only by position; every item id is
     * -1.
     */
    private static class MainMenuAdapter extends BaseAdapter
    {
        private final Activity mActivity;
        private List<MainMenuHolder> list = new ArrayList<>();
        private final boolean mLandscape;

        public MainMenuAdapter(Activity activity, boolean landscape)
        {
            mActivity = activity;
            mLandscape = landscape;
        }

        public void add(MainMenuHolder holder)
        {
            list.add(holder);
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public MainMenuHolder getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MainMenuHolder item = list.get(position);
            // Inflates a fresh view on every call and never reuses convertView. The null parent
            // matches the class-level InflateParams suppression.
            View rootView = mActivity.getLayoutInflater().inflate(R.layout.item_grid_mainmenu, null);
            ImageView imgChild = (ImageView) rootView.findViewById(R.id.item_grid_mainmenu_img_icon);
            TextView txtChild = (TextView) rootView.findViewById(R.id.item_grid_mainmenu_txv_label);
            RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.layoutGridDashboard);
            View lineRight = rootView.findViewById(R.id.item_grid_mainmenu_view_right);
            View lineDown = rootView.findViewById(R.id.item_grid_mainmenu_view_down);

            // Picks the background per position and hides the right separator at positions 1, 3
            // and 5 and the bottom separator at positions 4 and 5; positions above 5 keep the
            // layout's defaults.
            switch (position) {
                case 0:
                    layout.setBackgroundResource(R.drawable.selector_item_grid);
                    break;
                case 1:
                    layout.setBackgroundResource(R.drawable.selector_item_grid_odd);
                    lineRight.setVisibility(View.GONE);
                    break;
                case 2:
                    layout.setBackgroundResource(R.drawable.selector_item_grid_even);
                    break;
                case 3:
                    layout.setBackgroundResource(R.drawable.selector_item_grid);
                    lineRight.setVisibility(View.GONE);
                    break;
                case 4:
                    layout.setBackgroundResource(R.drawable.selector_item_grid);
                    lineDown.setVisibility(View.GONE);
                    break;
                case 5:
                    lineRight.setVisibility(View.GONE);
                    lineDown.setVisibility(View.GONE);
                    layout.setBackgroundResource(R.drawable.selector_item_grid_odd);
                    break;
                default:
                    break;
            }

            imgChild.setImageResource(item.icon);
            txtChild.setText(item.label);
            return rootView;
        }

        public MainMenuHolder get(int position)
        {
            return list.get(position);
        }
    }


    //////////////////////////// - SERVICE - /////////////////////////////////////////


    private static class ServiceHandler extends SamimClientHandler<MainActivity>
    {
        /**
         * The activity given here is what getActivity returns inside every callback below.
         */
        public ServiceHandler(MainActivity activity)
        {
            super(activity);
        }


        /**
         * Dismisses the stored dialog first. On success it inserts each received student and
         * remembers the id of the first insert that succeeded; for example, if the first insert
         * fails and the second gets id 12, student 12 becomes current. If no insert succeeds the
         * id stays -1 and nothing is selected. On failure it replaces the stored dialog with an
         * error dialog showing baseMessage.
         */
        @Override
        protected void onStudentCallback(StudentResponsibleDto.Result dto)
        {
            MainActivity activity = getActivity();
            if (activity.mDialogLoadingStudent != null) {
                activity.mDialogLoadingStudent.dismiss();
            }

            if (dto.isSuccessful) {
                long firstStudentId = -1;
                for (StudentResponsibleDto.Result.Student sdto : dto.students) {
                    StudentModel model = StudentMapper.convertDtoToModel(sdto);
                    boolean isSuccess = Db.Student.insert(model);
                    // model.getId() is read after the insert succeeds, and only the first such id
                    // is kept because the check requires firstStudentId to still be at most 0.
                    if (firstStudentId <= 0 && isSuccess) {
                        firstStudentId = model.getId();
                    }
                }

                if (firstStudentId > 0) {
                    activity.setCurrentStudent(firstStudentId);
                }

            } else {
                activity.mDialogLoadingStudent = new NhDialog(activity, NhDialog.DialogIcon.ERROR);
                activity.mDialogLoadingStudent.setCancelable(true);
                activity.mDialogLoadingStudent.setMainTitle(R.string.samim_message_error)
                        .setSubTitle(dto.baseMessage);
                activity.mDialogLoadingStudent.show();
            }
        }

        @Override
        protected void onMessageDtoChangeState(BaseDto dto, int state)
        {
        }

        @Override
        protected void onServiceConnected()
        {
            // Each connection, readiness and authentication callback re-renders the bar, so the
            // retry button and the automatic student fetch follow every change in service state.
            getActivity().refreshMessageBar();
        }

        @Override
        protected void onServiceDisconnected()
        {
            getActivity().refreshMessageBar();
        }

        @Override
        protected void onReady()
        {
            getActivity().refreshMessageBar();
        }

        @Override
        protected void onChangeAuthenticationState(boolean isAuthenticated,
                                                   String message,
                                                   int authenticateIssue)
        {
            getActivity().refreshMessageBar();
        }

        @Override
        protected void onChangeConnectionState(int state)
        {
            getActivity().refreshMessageBar();
        }
    }
}
