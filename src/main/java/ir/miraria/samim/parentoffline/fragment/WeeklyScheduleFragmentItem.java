/*
 * Shows one day's class schedule for one student as a list; it is one page of the weekday pager in
 * WeeklyScheduleFragment. onCreate looks up the student by the id in the arguments. Only if the
 * student is found does it read the weekday and query that day's schedule, mapping the rows into
 * WeeklyScheduleHolder items held by the adapter. onCreateView binds that adapter to the list each
 * time the page's view is built, which the pager can do more than once for one instance. Each row
 * shows the lesson, the teacher, and the bell with its times.
 */
package ir.miraria.samim.parentoffline.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.miraria.library.ui.NhToast;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.holder.WeeklyScheduleHolder;
import ir.miraria.samim.parentoffline.mapper.WeeklyScheduleMapper;

import java.util.List;

public class WeeklyScheduleFragmentItem extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * Null when the student lookup fails; initAdapter reads its id, so onCreate calls initAdapter
     * only after loadData returns true.
     */
    private StudentModel mStudent;
    /**
     * The day name used as a query key, one of the tab titles passed by WeeklyScheduleFragment; it
     * is set only when the student was found.
     */
    private String mWeekday;

    /**
     * Created once per instance. FragmentPagerAdapter detaches pages that leave the screen,
     * destroying their views but keeping the fragments, so a reattached page reuses this adapter
     * in its new list.
     */
    private BaseAdapter mAdapter = null;
    // region CREATE INSTANCE & ONCREATE FRAGMENT
    public WeeklyScheduleFragmentItem() {
    }
    
    /**
     * Stores both values as arguments under the keys loadData reads.
     */
    public static WeeklyScheduleFragmentItem newInstance(long studentId, String weekday) {
        WeeklyScheduleFragmentItem fragment = new WeeklyScheduleFragmentItem();
        Bundle args = new Bundle();
        args.putLong("student.id", studentId);
        args.putString("weeklyschedule.weekday", weekday);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initAdapter needs mStudent and mWeekday, which are set only on a successful lookup, so
        // it runs only then.
        if(loadData()) {
            initView();
            initAdapter();
        }
    }
    // endregion CREATE INSTANCE & ONCREATE FRAGMENT
    
    // region INITIALIZE DATA
    private boolean loadData() {
        // GET BUNDLE DATA
        long studentId = getArguments().getLong("student.id", -1);
        mStudent = Db.Student.select(studentId);
        // A missing id falls back to -1 and is passed to the select like any id; only a null
        // result makes loadData show the error toast and report failure.
        boolean result = true;
        if(mStudent == null) {
            NhToast.makeText(getActivity(), R.string.samim_message_error_notfound_student, 
                    NhToast.ToastIcon.ERROR, Toast.LENGTH_LONG).show();
            result = false;
        } else {
            // Read only after the student is found; a missing key leaves it null, and that null is
            // then passed to the schedule query.
            mWeekday = getArguments().getString("weeklyschedule.weekday");
        }
        
        return result;
    }
    // endregion INITIALIZE DATA
    
    // region INITIALIZE VIEW
    private void initView() {
    }
    // endregion INITIALIZE VIEW

    // region CREATE LIST ADAPTER
    private void initAdapter() {
        // CREATE LIST WEEKLY SCHEDULE ADAPTER IF NOT CREATED
        if (mAdapter == null) {
            // Selects the rows for this student and weekday and maps them to display holders, in
            // the order the query returns them.
            List<WeeklyScheduleHolder> weeklyScheduleholders = WeeklyScheduleMapper.convertModelToHolder(
                    Db.WeeklySchedule.select(mStudent.getId(), mWeekday));
            // The activity is captured here, during onCreate, and used later by getView for its
            // layout inflater.
            mAdapter = new WeeklyScheduleAdapterList(getActivity(), weeklyScheduleholders);
        }
    }
    // endregion CREATE LIST ADAPTER
    
    // region CREATE VIEW
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_weeklyschedule_item_list, container, false);
        // SETUP LIST OF WEEKLY SCHEDULES
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        
        return view;
    }
    // endregion CREATE VIEW

    // region HANDLE EVENTS
    // region ON ITEM CLICK
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    // endregion ON ITEM CLICK
    // endregion HANDLE EVENTS

    // region CLASS WEEKLY SCHEDULE ADAPTER
    private class WeeklyScheduleAdapterList extends BaseAdapter {
        List<WeeklyScheduleHolder> mWeeklySchedules; 
        /**
         * The activity passed at construction; getView takes its layout inflater from it for new
         * rows.
         */
        private Activity mContext;

        public WeeklyScheduleAdapterList(Activity context, List<WeeklyScheduleHolder> weeklySchedules)
        {
            this.mWeeklySchedules = weeklySchedules;
            this.mContext = context;
        }
        @Override
        public int getCount() {
            return this.mWeeklySchedules.size();
        }

        @Override
        public WeeklyScheduleHolder getItem(int position) {
            return this.mWeeklySchedules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the holder's id field, so onItemClick receives that value as its id
            // argument.
            return this.mWeeklySchedules.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            // Only a null convertView leads to inflating the row and looking up its three child
            // views; a recycled row already carries its ViewHolder tag from that first inflation.
            if (rowView == null)
            {
                LayoutInflater inflater = this.mContext.getLayoutInflater();
                rowView = inflater.inflate(R.layout.item_list_weeklyschedule, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.lesson = (TextView) rowView.findViewById(R.id.item_list_weeklyschedule_txv_lesson);
                viewHolder.teacharName = (TextView) rowView.findViewById(R.id.item_list_weeklyschedule_txv_teachername);
                viewHolder.time = (TextView) rowView.findViewById(R.id.item_list_weeklyschedule_txv_time);

                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            WeeklyScheduleHolder weeklyScheduleHolder = this.mWeeklySchedules.get(position);
            // Lesson and teacher get fixed Persian labels before their values.
            holder.lesson.setText("درس: " + weeklyScheduleHolder.lesson);
            holder.teacharName.setText("مدرس: " + weeklyScheduleHolder.teacherName);
            // Puts the bell name first, then the finish time, then the start time, inside
            // parentheses; for bell "1", start "08:00" and finish "08:45" the text is "1 ( 08:45 -
            // 08:00 ) ".
            holder.time.setText(weeklyScheduleHolder.bellName + " ( "+ weeklyScheduleHolder.finishTime + " - " + weeklyScheduleHolder.startTime + " ) ");

            return rowView;
        }
    }
    // endregion CLASS WEEKLY SCHEDULE ADAPTER
    
    // region CLASS VIEWHOLDER
    static class ViewHolder {
        /**
         * One reference per child view of item_list_weeklyschedule, filled once when a row is
         * inflated.
         */
        public TextView lesson;
        public TextView teacharName;
        public TextView time;

    }
    // endregion CLASS VIEWHOLDER
}
