/*
 * Shows one student's absence records as a list. newInstance stores the student id in the
 * arguments. onCreate then loads that student and, only if it is found, retains the fragment and
 * builds an adapter. The adapter is made from the student's absence rows, fetched with
 * OrderType.DESC and turned into AbsentHolder objects by AbsentMapper. onCreateView inflates the
 * layout and attaches that adapter, which binds each holder to a row through a cached ViewHolder.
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
import ir.miraria.samim.parentoffline.database.model.AbsentModel;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.holder.AbsentHolder;
import ir.miraria.samim.parentoffline.mapper.AbsentMapper;

import java.util.List;

public class AbsentFragment extends ListFragment implements
        AdapterView.OnItemClickListener{

    private AbsentAdapterList mAdapter = null;
    private StudentModel mStudent;

    /**
     * Use this to create the fragment. loadData reads the id from the arguments bundle, and
     * getArguments() is null for a fragment built with the bare constructor.
     */
    public static AbsentFragment newInstance(long studentId){
        AbsentFragment fragment = new AbsentFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("student.id", studentId);
        fragment.setArguments(arguments);

        return fragment;
    }

    public AbsentFragment(){ }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the student is missing, the adapter is never built, so onCreateView attaches a null
        // adapter and the list stays empty.
        if(loadData()){
            initView();
            initAdapter();
        }
    }

    private boolean loadData(){
        boolean result = true;
        long studentId = this.getArguments().getLong("student.id", -1L);
        this.mStudent = Db.Student.select(studentId);

        // A failed lookup shows an error toast and returns false, which makes onCreate skip the
        // rest of the setup. The -1 fallback id only matters through this lookup result.
        if(this.mStudent == null) {
            NhToast.makeText(
                    this.getActivity(),
                    R.string.samim_message_error_notfound_student,
                    NhToast.ToastIcon.ERROR, Toast.LENGTH_LONG)
                    .show();
            result = false;
        }

        return result;
    }

    private void initView(){
        // Retaining the instance keeps mAdapter and mStudent across configuration changes, so
        // onCreate and the query are not run again. onCreateView still runs each time and
        // reattaches the same adapter.
        this.setRetainInstance(true);
    }

    private void initAdapter(){
        // Builds the adapter once. Nothing in this class reloads the holder list it wraps, so rows
        // added to the database later do not appear in this adapter.
        if(mAdapter == null){
            List<AbsentHolder> absentHolders;
            List<AbsentModel> absents = Db.Absent.select(
                    mStudent.getId(),
                    OrderType.DESC);
            absentHolders = AbsentMapper.convertModelToHolder(absents);
            this.mAdapter = new AbsentAdapterList(absentHolders);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_absent_list, container, false);

        // ListFragment requires a custom layout to contain a ListView with the id
        // android.R.id.list, so this lookup finds the fragment's own list.
        final ListView listView = (ListView)v.findViewById(android.R.id.list);
        listView.setAdapter(this.mAdapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Caches a row's child views in the row's tag, so findViewById runs once per inflated row
     * instead of on every bind.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView date;
        public TextView weekday;
        public TextView absentItem;
        public TextView isPleadable;
        public TextView pnitiveDecision;
        public TextView absentLength;
    }

    /**
     * Read-only adapter over the holder list. It is static, so it holds no reference to the
     * fragment.
     */
    private static class AbsentAdapterList extends BaseAdapter{

        private List<AbsentHolder> mabsents;

        public AbsentAdapterList(List<AbsentHolder> absent){
            super();
            this.mabsents = absent;
        }

        @Override
        public int getCount() {
            return mabsents.size();
        }

        @Override
        public AbsentHolder getItem(int i) {
            return mabsents.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row ids come from each holder's id field, so click callbacks receive record ids
            // rather than positions.
            return mabsents.get(i).id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View rowView = view;

            // reuse views
            if (rowView == null) {
                // The list's own context: a retained adapter outlives the activity that built it.
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                rowView = inflater.inflate(R.layout.item_list_absent, null);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) rowView.findViewById(R.id.item_list_absent_img_icon);
                viewHolder.date = (TextView) rowView
                        .findViewById(R.id.item_list_absent_txv_date);

                viewHolder.weekday = (TextView) rowView
                        .findViewById(R.id.item_list_absent_txv_weekday);

                viewHolder.absentItem = (TextView) rowView
                        .findViewById(R.id.item_list_absent_txv_absentItem);

                viewHolder.isPleadable = (TextView) rowView
                        .findViewById(R.id.item_list_absent_txv_ispleadable);

                viewHolder.pnitiveDecision = (TextView) rowView
                        .findViewById(R.id.item_list_absent_txv_pnitiveDecision);

                viewHolder.absentLength = (TextView) rowView
                        .findViewById(R.id.item_list_absent_txv_absentLength);


                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            AbsentHolder absent = mabsents.get(i);

            // Every field is set on each bind, so a recycled row never keeps text from an earlier
            // record.
            holder.date.setText(absent.date);
            holder.weekday.setText(absent.weekday);
            // Each label is a fixed Persian prefix joined to the value by string concatenation, so
            // a null value shows as the text null. For isPleadable, true selects the justified
            // label and false the unjustified one.
            holder.absentItem.setText("علت: " + absent.absentItem);
            holder.isPleadable.setText("نوع: " + (absent.isPleadable ? "موجه" : "غیرموجه"));
            holder.pnitiveDecision.setText("تصمیم اتخاذ شده: " + absent.pnitiveDecision);
            holder.absentLength.setText("مدت: " + absent.absentLength);
            holder.icon.setImageResource(R.drawable.ic_absent_dark);

            return rowView;
        }
    }
}
