/*
 * Lists one student's discipline records, following the same flow as AbsentFragment. The student
 * id passes through the arguments bundle, and onCreate loads the student and builds the adapter
 * only when the student exists. The rows are fetched with Db.Discipline.select in OrderType.DESC
 * order and converted by DisciplineMapper into DisciplineHolder objects. onCreateView attaches the
 * adapter, which fills each recycled row through a ViewHolder kept in the row's tag.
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
import ir.miraria.samim.parentoffline.database.model.DisciplineModel;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.holder.DisciplineHolder;
import ir.miraria.samim.parentoffline.mapper.DisciplineMapper;

import java.util.List;

public class DisciplineFragment extends ListFragment implements
        AdapterView.OnItemClickListener {

    private DisciplineAdapterList mAdapter = null;
    private StudentModel mStudent;

    /**
     * The id must be placed in the arguments, because loadData reads it from there. A fragment
     * made with the bare constructor has no arguments and would fail in loadData.
     */
    public static DisciplineFragment newInstance(long studentId){
        DisciplineFragment fragment = new DisciplineFragment();

        Bundle arguments = new Bundle();
        arguments.putLong("student.id", studentId);
        fragment.setArguments(arguments);

        return fragment;
    }

    /**
     * The framework recreates fragments through this public no-argument constructor and restores
     * their saved arguments bundle.
     */
    public DisciplineFragment(){ }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView and initAdapter run only after a successful lookup. Otherwise mAdapter stays
        // null and the list shows no rows.
        if(loadData()){
            initView();
            initAdapter();
        }
    }

    private boolean loadData(){
        boolean result = true;
        long studentId = this.getArguments().getLong("student.id", -1L);
        this.mStudent = Db.Student.select(studentId);

        // A null student gives an error toast and a false result. The -1 fallback for a missing
        // key only counts through this check.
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
        // A retained fragment survives configuration changes without a new onCreate, so the loaded
        // student and adapter are reused instead of queried again.
        this.setRetainInstance(true);
    }

    private void initAdapter(){
        // The null guard builds the holder list once. After that the adapter's data does not
        // change within this class.
        if(mAdapter == null){
            List<DisciplineHolder> disciplineHolders;
            List<DisciplineModel> disciplines = Db.Discipline.select(
                    this.mStudent.getId(),
                    OrderType.DESC);
            disciplineHolders = DisciplineMapper.convertModelToHolder(disciplines);
            this.mAdapter = new DisciplineAdapterList(disciplineHolders);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_discipline_list, container, false);

        // The layout's ListView must carry android.R.id.list for ListFragment to treat it as the
        // fragment's list.
        final ListView listView = (ListView)v.findViewById(android.R.id.list);
        listView.setAdapter(this.mAdapter);
        listView.setOnItemClickListener(this);
        return v;
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Holds one row's child views so they are looked up once per inflated row and then reused on
     * every bind.
     */
    static class ViewHolder {
        public ImageView icon;
        public TextView date;
        public TextView weekday;
        public TextView description;
        public TextView disciplineItem;
        public TextView pnitiveDecision;
    }

    /**
     * Static adapter over a fixed holder list, holding no reference to the fragment.
     */
    private static class DisciplineAdapterList extends BaseAdapter{

        private List<DisciplineHolder> mDisciplines;

        public DisciplineAdapterList(List<DisciplineHolder> disciplineHolders){
            super();
            this.mDisciplines = disciplineHolders;
        }

        @Override
        public int getCount() {
            return mDisciplines.size();
        }

        @Override
        public DisciplineHolder getItem(int i) {
            return mDisciplines.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are the holders' id fields, so the long passed to onItemClick is a record
            // id rather than a position.
            return mDisciplines.get(i).id;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            View rowView = view;

            // reuse views
            if (rowView == null) {
                // The list's own context: a retained adapter outlives the activity that built it.
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                rowView = inflater.inflate(R.layout.item_list_discipline, null);
                // configure view holder
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) rowView.findViewById(R.id.item_list_discipline_img_icon);
                viewHolder.date = (TextView) rowView
                        .findViewById(R.id.item_list_discipline_txv_date);

                viewHolder.weekday = (TextView) rowView
                        .findViewById(R.id.item_list_discipline_txv_weekday);

                viewHolder.description = (TextView) rowView
                        .findViewById(R.id.item_list_discipline_txv_description);

                viewHolder.disciplineItem = (TextView) rowView
                        .findViewById(R.id.item_list_discipline_txv_disciplineItem);

                viewHolder.pnitiveDecision = (TextView) rowView
                        .findViewById(R.id.item_list_discipline_txv_pnitiveDecision);

                // The tag carries the ViewHolder, so a recycled row passed back in as view skips
                // the lookups above.
                rowView.setTag(viewHolder);
            }

            // fill data
            ViewHolder holder = (ViewHolder) rowView.getTag();
            DisciplineHolder discipline = mDisciplines.get(i);

            // All five views are rewritten on every call, so a reused row never shows data from a
            // previous record.
            holder.date.setText(discipline.date);
            holder.weekday.setText(discipline.weekday);
            // disciplineItem is shown bare, while description and pnitiveDecision get fixed
            // Persian prefixes through string concatenation, so a null value appears as the text
            // null.
            holder.disciplineItem.setText(discipline.disciplineItem);
            holder.description.setText("توضیحات : " + discipline.description);
            holder.pnitiveDecision.setText("تصمیم اتخاذ شده: " + discipline.pnitiveDecision);
            // Every row uses the same ic_punishment_dark icon, whatever the record holds.
            holder.icon.setImageResource(R.drawable.ic_punishment_dark);

            return rowView;
        }
    }

}
