/*
 * Shows a student's lessons as a grid or a list, chosen by an argument, and reports a tapped
 * lesson to the host activity. onCreate looks the student up and, only if found, reads the grid
 * flag, retains the instance and builds the matching adapter once from the student's lesson names.
 * Both adapters implement ILessonAdapter, so onItemClick can fetch the tapped LessonHolder without
 * knowing which adapter is in use. onCreateView inflates the layout chosen by the same flag, so
 * view and adapter follow one setting.
 */
package ir.miraria.samim.parentoffline.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import ir.miraria.library.ui.NhToast;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.holder.LessonHolder;
import ir.miraria.samim.parentoffline.mapper.LessonMapper;

import java.util.List;

public class LessonFragment extends Fragment implements AdapterView.OnItemClickListener {

    private ILessonAdapter mAdapter = null;
    private StudentModel mStudent;
    /**
     * Starts true but is replaced by the argument, whose default is false, only after the student
     * is found.
     */
    private boolean mIsGridViewType = true;

    public static LessonFragment newInstance(boolean isGridViewType, long studentId) {
        LessonFragment fragment = new LessonFragment();
        Bundle args = new Bundle();
        args.putBoolean("view_type_grid", isGridViewType);
        args.putLong("student.id", studentId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failed lookup skips retaining and adapter building, leaving mAdapter null.
        if (loadData()) {
            initView();
            initAdapter();
        }
    }

    private boolean loadData() {
        boolean result = false;
        // A missing id argument reads as -1 and is passed to the lookup unchanged.
        long studentId = getArguments().getLong("student.id", -1);
        mStudent = Db.Student.select(studentId);
        if (mStudent == null) {
            NhToast.makeText(getActivity(), R.string.samim_message_error_notfound_student,
                    NhToast.ToastIcon.ERROR, Toast.LENGTH_LONG)
                    .show();
        } else {
            mIsGridViewType = getArguments().getBoolean("view_type_grid", false);
            result = true;
        }
        return result;
    }

    private void initView() {
        // Retaining keeps mAdapter and the flag across activity recreation, so the lessons are not
        // loaded again.
        setRetainInstance(true);
    }

    private void initAdapter() {
        // Built once; the holder list's order becomes the row order, which the click handler
        // relies on through position.
        if (mAdapter == null) {
            List<String> lessons = Db.Lesson.select(mStudent.getId());
            List<LessonHolder> lessonHolders = LessonMapper.createHolder(lessons);
            if (mIsGridViewType) {
                mAdapter = new LessonAdapterGrid(lessonHolders);
            } else {
                mAdapter = new LessonAdapterList(lessonHolders);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        if (mIsGridViewType) {
            rootView = inflater.inflate(R.layout.fragment_lesson_grid, container, false);
            GridView gridView = (GridView) rootView.findViewById(R.id.fragment_lesson_grid_gridview);
            // The cast is needed because ILessonAdapter is not a ListAdapter; both implementations
            // extend BaseAdapter.
            gridView.setAdapter((ListAdapter) mAdapter);
            gridView.setOnItemClickListener(this);
        } else {
            rootView = inflater.inflate(R.layout.fragment_lesson_list, container, false);
            ListView listView = (ListView) rootView.findViewById(android.R.id.list);
            listView.setAdapter((ListAdapter) mAdapter);
            listView.setOnItemClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A host that does not implement OnLessonSelected gets no callback; position indexes the
        // adapter's holder list directly.
        if (getActivity() instanceof OnLessonSelected) {
            ((OnLessonSelected) getActivity()).onLessonSelected(mAdapter.get(position));
        }
    }

    /**
     * ILessonAdapter
     */
    private interface ILessonAdapter {
        /**
         * Typed access to a row's holder, the same item getItem returns.
         */
        public LessonHolder get(int position);
    }

    /**
     * Adapter
     */
    private class LessonAdapterGrid extends BaseAdapter implements ILessonAdapter {

        private List<LessonHolder> mLessons;

        public LessonAdapterGrid(List<LessonHolder> lessonHolders) {

            super();
            this.mLessons = lessonHolders;

        }

        @Override
        public int getCount() {
            return mLessons.size();
        }

        @Override
        public LessonHolder getItem(int position) {
            return mLessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                // The list's own context: a retained adapter outlives the activity that built it.
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                rowView = inflater.inflate(R.layout.item_grid_lesson, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.name = (TextView) rowView.findViewById(R.id.item_grid_lesson_txv_name);
                viewHolder.icon = (ImageView) rowView.findViewById(R.id.item_grid_lesson_img_icon);
                // The tag keeps the looked-up child views, so recycled cells skip findViewById.
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            LessonHolder lesson = mLessons.get(position);
            holder.name.setText(lesson.name);
            // The grid uses the light book icon and the list the dark one; otherwise both adapters
            // bind rows the same way.
            holder.icon.setImageResource(R.drawable.ic_book_light);

            return rowView;
        }

        @Override
        public LessonHolder get(int position) {
            return mLessons.get(position);
        }
    }

    private class LessonAdapterList extends BaseAdapter implements ILessonAdapter {

        private List<LessonHolder> mLessons;

        public LessonAdapterList(List<LessonHolder> lessonHolders) {
            super();
            // Keeps the caller's list as passed, without copying, so its order is the row order.
            this.mLessons = lessonHolders;

        }

        @Override
        public int getCount() {
            return mLessons.size();
        }

        @Override
        public LessonHolder getItem(int position) {
            return mLessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                // The list's own context: a retained adapter outlives the activity that built it.
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                rowView = inflater.inflate(R.layout.item_list_lesson, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.name = (TextView) rowView.findViewById(R.id.item_list_lesson_txv_name);
                viewHolder.icon = (ImageView) rowView.findViewById(R.id.item_list_lesson_img_icon);
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            LessonHolder lesson = mLessons.get(position);
            holder.name.setText(lesson.name);
            holder.icon.setImageResource(R.drawable.ic_book_dark);

            return rowView;
        }

        @Override
        public LessonHolder get(int position) {
            return mLessons.get(position);
        }
    }

    /**
     * Shared by both adapters; each fills it from its own item layout ids.
     */
    static class ViewHolder {
        public TextView name;
        public ImageView icon;
    }

    /**
     * Implemented by the host activity to receive the LessonHolder of a tapped row.
     */
    public interface OnLessonSelected {
        public void onLessonSelected(LessonHolder lesson);
    }
}
