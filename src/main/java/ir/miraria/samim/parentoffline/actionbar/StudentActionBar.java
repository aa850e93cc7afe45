/*
 * Replaces an AppCompat action bar's title area with an inflated custom layout holding a title and
 * a student block, and keeps which student is selected. Subclasses pass their own layout and
 * extend initView and getItemsWithOutStudent, and every listed item and the block share one click
 * listener. setStudents must supply the list before the block is tapped, since the picker dialog
 * builds its adapter from it. Choosing a row updates the block and then notifies the activity.
 */
package ir.miraria.samim.parentoffline.actionbar;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.miraria.library.actionbar.OnSamimActionBarItemClick;
import ir.miraria.library.application.AppConfig;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.adapter.StudentAdapter;
import ir.miraria.samim.parentoffline.holder.StudentHolder;

import java.util.List;

/**
 * Custom action bar with a title and a student block. Tapping the block opens a picker of the
 * students; the activity hears of a change through OnSamimActionBarChangeStudent and of clicks on
 * the bar's own items through OnSamimActionBarItemClick, if it implements them.
 */
public class StudentActionBar {
    private final AppCompatActivity mActivity;
    private final DisplayImageOptions mImageLoaderOptions;
    private TextView uiTxvTitle;
    private View uiLytStudent;
    private ImageView uiImgStudent;
    private TextView uiTxvStudentName;
    private List<StudentHolder> mStudents;
    /**
     * Null when setStudents found no match or has not run yet.
     */
    private StudentHolder mSelectedStudent;

    /**
     * Inflates layoutResId, puts it in place of the bar's title and hands it to initView.
     */
    @SuppressLint("InflateParams")
    public StudentActionBar(AppCompatActivity activity, ActionBar actionBar, int layoutResId) {
        mActivity = activity;
        // One options object, reused for every image this bar loads.
        mImageLoaderOptions = AppConfig.createDisplayImageOptions();

        // Inflated with no parent, so the layout's own root params are dropped; the MATCH_PARENT
        // params below take their place.
        View rootView = activity.getLayoutInflater().inflate(layoutResId, null);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(rootView, new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Called last, after the custom view is in the bar; the click listener field is already
        // set, since field initialisers run before this constructor body.
        initView(rootView);
    }

    /**
     * Runs inside the constructor, so subclass fields are not initialised yet when it is called.
     * Overrides must call super first.
     */
    protected void initView(View rootView) {
        uiTxvTitle = (TextView) rootView.findViewById(R.id.actionbar_txv_title);
        uiLytStudent = rootView.findViewById(R.id.actionbar_student);
        uiImgStudent = (ImageView) rootView.findViewById(R.id.actionbar_student_img);
        uiTxvStudentName = (TextView) rootView.findViewById(R.id.actionbar_student_txv_name);

        uiLytStudent.setOnClickListener(mClickListener);
        // Each id must exist in the inflated layout, or findViewById returns null and this throws.
        for (int id : getItemsWithOutStudent()) {
            rootView.findViewById(id).setOnClickListener(mClickListener);
        }
    }

    /**
     * Ids of the bar's own clickable items, apart from the student block. None here.
     */
    protected int[] getItemsWithOutStudent() {
        return new int[0];
    }

    /**
     * Gets the item clicks the activity did not handle: it does not implement
     * OnSamimActionBarItemClick, or its handler returned false.
     */
    protected void onItemsClickOther(View view) {
    }

    public AppCompatActivity getActivity() {
        return mActivity;
    }

    public void setTitle(int resId) {
        uiTxvTitle.setText(resId);
    }

    public void setTitle(String title) {
        uiTxvTitle.setText(title);
    }

    /**
     * Keeps the list for the picker and shows the student whose dbId is selectedDbId. When none
     * has that id, nothing is selected and the block is left blank. The change listener is not
     * called from here.
     */
    public void setStudents(List<StudentHolder> students, long selectedDbId) {
        // The list is kept by reference and read again each time the picker opens. With duplicate
        // dbIds the first match wins; a null list throws here.
        mStudents = students;
        mSelectedStudent = null;
        for (StudentHolder student : students) {
            if (student.dbId == selectedDbId) {
                mSelectedStudent = student;
                break;
            }
        }
        showSelectedStudent();
    }

    private void showSelectedStudent() {
        // A null url makes the image loader clear the view (or show the options' empty image).
        if (mSelectedStudent != null) {
            uiTxvStudentName.setText(mSelectedStudent.name);
            ImageLoader.getInstance().displayImage(mSelectedStudent.imageUrl, uiImgStudent, mImageLoaderOptions);
        } else {
            uiTxvStudentName.setText("");
            ImageLoader.getInstance().displayImage(null, uiImgStudent, mImageLoaderOptions);
        }
    }

    /**
     * Same dialog as the main screen's student picker.
     */
    private void showStudentPicker() {
        // A fresh dialog and adapter on every tap, so the picker always lists the current
        // mStudents.
        final Dialog dialog = new Dialog(mActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_list_student);

        ListView listView = (ListView) dialog.findViewById(R.id.listDialogChild);
        final StudentAdapter adapter = new StudentAdapter(mActivity, mStudents);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Dismissed first; selectStudent then updates the bar and notifies the activity.
                dialog.dismiss();
                selectStudent(adapter.getItem(position));
            }
        });

        dialog.show();
    }

    private void selectStudent(StudentHolder after) {
        // before may be null, and the listener is called even when the same student is picked
        // again.
        StudentHolder before = mSelectedStudent;
        mSelectedStudent = after;
        showSelectedStudent();

        // Activities that do not implement the interface get no notice; the bar still shows the
        // new student.
        if (mActivity instanceof OnSamimActionBarChangeStudent) {
            ((OnSamimActionBarChangeStudent) mActivity).onActionBarChangeStudent(before, after);
        }
    }

    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The student block only opens the picker and never reaches the activity.
            if (view == uiLytStudent) {
                showStudentPicker();
                return;
            }

            // Short-circuit: the cast only happens when the activity implements the interface;
            // false or no handler sends the click to onItemsClickOther.
            boolean handled = mActivity instanceof OnSamimActionBarItemClick
                    && ((OnSamimActionBarItemClick) mActivity).onActionBarItemsClick(view);
            if (!handled) {
                onItemsClickOther(view);
            }
        }
    };
}
