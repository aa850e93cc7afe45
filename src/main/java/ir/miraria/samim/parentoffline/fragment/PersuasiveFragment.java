/*
 * Shows one student's persuasive records as a list, newest first, read from the local database
 * when the fragment is created. onCreate looks the student up by the id in the arguments. Only if
 * the student is found does it retain the instance and build the adapter, which maps the database
 * rows into PersuasiveHolder items once. onCreateView then inflates the layout and hands that same
 * adapter to the list each time the view is built. The nested adapter and ViewHolder turn each
 * holder into a row, reusing recycled row views.
 */
package ir.miraria.samim.parentoffline.fragment;

import android.app.ListFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.miraria.library.database.model.OrderType;
import ir.miraria.library.ui.NhToast;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.holder.PersuasiveHolder;
import ir.miraria.samim.parentoffline.mapper.PersuasiveMapper;

import java.util.List;

public class PersuasiveFragment extends ListFragment implements AdapterView.OnItemClickListener {

    /**
     * Null when the lookup in loadData finds no row; initAdapter reads its id, so it may run only
     * after a successful lookup.
     */
    private StudentModel mStudent;

    /**
     * Built once by initAdapter and kept across view rebuilds; it stays null when the student is
     * missing, so onCreateView then gives the list no adapter.
     */
    private BaseAdapter mAdapter = null;
    // region CREATE INSTANCE & ONCREATE FRAGMENT
    public PersuasiveFragment() {
    }
    
    /**
     * Stores the student id under "student.id", the key loadData reads; arguments are kept when
     * the system recreates the fragment, unlike constructor parameters.
     */
    public static PersuasiveFragment newInstance(long studentId) {
        PersuasiveFragment fragment = new PersuasiveFragment();
        Bundle args = new Bundle();
        args.putLong("student.id", studentId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initAdapter dereferences mStudent, so it runs only when loadData returned
        // true; on failure the fragment still shows its layout, with no rows, after the error
        // toast.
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
        // GET DATA OF STUDENT
        mStudent = Db.Student.select(studentId);
        // A missing argument gives -1, which is passed to the select like any id; the result turns
        // false only when the select returns null, and then an error toast is shown.
        boolean result = true;
        if(mStudent == null) {
            NhToast.makeText(getActivity(), R.string.samim_message_error_notfound_student, 
                    NhToast.ToastIcon.ERROR, Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;
    }
    // endregion INITIALIZE DATA
    
    // region INITIALIZE VIEW
    private void initView() {
        // Keeps this instance across configuration changes, so onCreate does not run again and
        // mStudent and mAdapter carry over; only onCreateView runs again, binding the kept adapter
        // to the new list.
        setRetainInstance(true);
    }
    // endregion INITIALIZE VIEW

    // region CREATE LIST ADAPTER
    private void initAdapter() {
        // CREATE LIST PERSUASIVE ADAPTER IF NOT CREATED
        if (mAdapter == null) {
            // Loads this student's records in descending order and maps them to display holders;
            // the rows appear in the order this query returns.
            List<PersuasiveHolder> persuasiveHolders = PersuasiveMapper.convertModelToHolder(
                    Db.Persuasive.select(this.mStudent.getId(), OrderType.DESC));
            mAdapter = new PersuasiveAdapterList(persuasiveHolders);
        }
    }
    // endregion CREATE LIST ADAPTER
    
    // region CREATE VIEW
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_persuasive_list, container, false);
        // SETUP LIST OF PERSUASIVES
        ListView view = (ListView) rootView.findViewById(android.R.id.list);
        view.setAdapter(mAdapter);
        view.setOnItemClickListener(this);
        
        return rootView;
    }
    // endregion CREATE VIEW

    // region HANDLE EVENTS
    // region ON ITEM CLICK
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
    // endregion ON ITEM CLICK
    // endregion HANDLE EVENTS

    // region CLASS PERSUASIVE ADAPTER
    private class PersuasiveAdapterList extends BaseAdapter {
        /**
         * Holds the list as passed in; getCount, getItem and getItemId all index it by list
         * position.
         */
        List<PersuasiveHolder> mPersuasives;

        public PersuasiveAdapterList(List<PersuasiveHolder> persuasiveHolders) {
            this.mPersuasives = persuasiveHolders;

        }

        @Override
        public int getCount() {
            return this.mPersuasives.size();
        }

        @Override
        public PersuasiveHolder getItem(int position) {
            return this.mPersuasives.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the holder's id field, so the id passed to onItemClick is that value
            // rather than the position.
            return this.mPersuasives.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                // The list's own context: a retained adapter outlives the activity that built it.
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                rowView = inflater.inflate(R.layout.item_list_persuasive, null);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.icon = (ImageView) rowView.findViewById(R.id.item_list_persuasive_img_icon);
                viewHolder.date = (TextView) rowView.findViewById(R.id.item_list_persuasive_txv_date);
                viewHolder.weekday = (TextView) rowView.findViewById(R.id.item_list_persuasive_txv_weekday);
                viewHolder.description = (TextView) rowView.findViewById(R.id.item_list_persuasive_txv_description);
                viewHolder.persuasiveActivityItem = (TextView) rowView.findViewById(R.id.item_list_persuasive_txv_persuasiveactivityitem);
                viewHolder.persuasiveDecision = (TextView) rowView.findViewById(R.id.item_list_persuasive_txv_persuasivedecision);
                // Caches the looked-up child views on the row, so a recycled row skips the
                // findViewById calls and goes straight to the binding below.
                rowView.setTag(viewHolder);
            }

            // Every row reaching here carries a ViewHolder tag, either just set or set when it was
            // first inflated; all fields are rebound, so no text from the recycled row's old item
            // remains.
            ViewHolder holder = (ViewHolder) rowView.getTag();
            final PersuasiveHolder persuasiveHolder = this.mPersuasives.get(position);
            holder.date.setText(persuasiveHolder.date);
            holder.weekday.setText(persuasiveHolder.weekday);
            holder.persuasiveActivityItem.setText(persuasiveHolder.persuasiveActivityItem);
            // Description and decision get a fixed Persian label before their values; date,
            // weekday and activity item are shown as they are.
            holder.description.setText("توضیحات: " + persuasiveHolder.description);
            holder.persuasiveDecision.setText("تصمیم اتخاذ شده: " + persuasiveHolder.persuasiveDecision);
            // SETTING ICON
            holder.icon.setImageResource(R.drawable.ic_standing_ovation_dark);
            
            return rowView;
        }
    }
    // endregion CLASS PERSUASIVE ADAPTER
    
    // region CLASS VIEWHOLDER
    static class ViewHolder {
        /**
         * One reference per child view of item_list_persuasive, filled once when a row is
         * inflated.
         */
        public ImageView icon;
        public TextView date;
        public TextView weekday;
        public TextView persuasiveActivityItem;
        public TextView description;
        public TextView persuasiveDecision;

    }
    // endregion CLASS VIEWHOLDER
}
