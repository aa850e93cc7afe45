/*
 * Shows the scores of one lesson for one student as a grid or a list, chosen by an argument.
 * onCreate reads the grid flag, lesson name and student id, retains the instance and builds the
 * adapter once from the scores, requested in descending order. Unlike the lesson fragments it does
 * no student lookup, so the adapter is built whenever onCreate runs. onCreateView inflates the
 * layout that matches the flag and binds the prebuilt adapter, and taps are registered but
 * onItemClick acts on none of them.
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
import android.widget.ListView;
import android.widget.TextView;

import ir.miraria.library.database.model.OrderType;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.holder.LessonScoreHolder;
import ir.miraria.samim.parentoffline.mapper.LessonScoreMapper;

import java.util.List;

public class LessonScoreFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Held as BaseAdapter, so either adapter binds to a GridView or ListView without a cast.
     */
    private BaseAdapter mAdapter = null;
    private long mStudentId;
    private boolean mIsGridViewType = false;
    /**
     * Replaced by the argument in loadData; a missing argument makes it null.
     */
    private String mLessonName = "";

    public static LessonScoreFragment newInstance(boolean isGridViewType, long studentId, String lessonName) {
        LessonScoreFragment fragment = new LessonScoreFragment();
        Bundle args = new Bundle();
        args.putBoolean("view_type_grid", isGridViewType);
        args.putString("lesson.name", lessonName);
        args.putLong("student.id", studentId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initAdapter reads the flag, name and id that loadData sets.
        loadData();
        initView();
        initAdapter();
    }

    private void loadData() {
        mIsGridViewType = getArguments().getBoolean("view_type_grid", false);
        mLessonName = getArguments().getString("lesson.name");
        // A missing id argument reads as 0.
        mStudentId = getArguments().getLong("student.id");
    }

    private void initView() {
        // Retaining keeps the adapter across activity recreation, so the scores are not loaded
        // again.
        setRetainInstance(true);
    }

    private void initAdapter() {
        // Built once; rows follow the descending order requested from the query.
        if (mAdapter == null) {
            List<LessonScoreHolder> lessonScoreHolders =
                    LessonScoreMapper.convertHolder(
                            Db.LessonScore.select(mStudentId, mLessonName, OrderType.DESC)
                    );
            if (mIsGridViewType) {
                mAdapter = new LessonAdapterGrid(lessonScoreHolders);
            } else {
                mAdapter = new LessonAdapterList(lessonScoreHolders);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;

        if (mIsGridViewType) {
            rootView = inflater.inflate(R.layout.fragment_lesson_score_grid, container, false);
            GridView gridView = (GridView) rootView.findViewById(R.id.fragment_lesson_score_grid_gridview);
            gridView.setAdapter(mAdapter);
            gridView.setOnItemClickListener(this);
        } else {
            rootView = inflater.inflate(R.layout.fragment_lesson_score_list, container, false);
            ListView listView = (ListView) rootView.findViewById(android.R.id.list);
            listView.setAdapter(mAdapter);
            listView.setOnItemClickListener(this);
        }

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    /**
     * Adapter
     */
    private class LessonAdapterGrid extends BaseAdapter {

        /**
         * Row data in display order, kept as passed rather than copied.
         */
        List<LessonScoreHolder> mLessonScores;

        public LessonAdapterGrid(List<LessonScoreHolder> lessonScoreHolders) {

            super();
            this.mLessonScores = lessonScoreHolders;

        }

        @Override
        public int getCount() {
            return mLessonScores.size();
        }

        @Override
        public LessonScoreHolder getItem(int position) {
            return mLessonScores.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the score ids, unlike LessonFragment, whose rows all report 0.
            return mLessonScores.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                // The list's own context: a retained adapter outlives the activity that built it.
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                rowView = inflater.inflate(R.layout.item_grid_lesson_score, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.score = (TextView) rowView.findViewById(R.id.item_grid_lesson_score_txv_score);
                viewHolder.weekday = (TextView) rowView.findViewById(R.id.item_grid_lesson_score_txv_weekday);
                viewHolder.date = (TextView) rowView.findViewById(R.id.item_grid_lesson_score_txv_date);
                viewHolder.icon = (ImageView) rowView.findViewById(R.id.item_grid_lesson_score_img_icon);
                // The tag keeps the four looked-up child views, so recycled cells skip
                // findViewById.
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            LessonScoreHolder lesson = mLessonScores.get(position);
            // Joins a fixed label, the score, a fixed separator word and maxScore, so a score of
            // 18 with a maximum of 20 shows 18 first and 20 last.
            holder.score.setText("نمره: " + String.valueOf(lesson.score) + " از " + String.valueOf(lesson.maxScore));
            holder.weekday.setText(lesson.weekday);
            holder.date.setText(lesson.date);
            // Grid cells use the light book icon; list rows use the dark one.
            holder.icon.setImageResource(R.drawable.ic_book_light);

            return rowView;
        }
    }

    private class LessonAdapterList extends BaseAdapter {

        private List<LessonScoreHolder> mLessonScores;

        public LessonAdapterList(List<LessonScoreHolder> lessonScoreHolders) {
            super();
            this.mLessonScores = lessonScoreHolders;

        }

        @Override
        public int getCount() {
            return mLessonScores.size();
        }

        @Override
        public LessonScoreHolder getItem(int position) {
            return mLessonScores.get(position);
        }

        @Override
        public long getItemId(int position) {
            return mLessonScores.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            if (rowView == null) {
                // The list's own context: a retained adapter outlives the activity that built it.
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                rowView = inflater.inflate(R.layout.item_list_lesson_score, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.score = (TextView) rowView.findViewById(R.id.item_list_lesson_score_txv_score);
                viewHolder.weekday = (TextView) rowView.findViewById(R.id.item_list_lesson_score_txv_weekday);
                viewHolder.date = (TextView) rowView.findViewById(R.id.item_list_lesson_score_txv_date);
                viewHolder.icon = (ImageView) rowView.findViewById(R.id.item_list_lesson_score_img_icon);
                rowView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) rowView.getTag();
            LessonScoreHolder lesson = mLessonScores.get(position);
            // Same text as the grid cell; only the layout ids and the icon differ.
            holder.score.setText("نمره: " + String.valueOf(lesson.score) + " از " + String.valueOf(lesson.maxScore));
            holder.weekday.setText(lesson.weekday);
            holder.date.setText(lesson.date);
            holder.icon.setImageResource(R.drawable.ic_book_dark);

            return rowView;
        }
    }

    /**
     * Shared by both adapters; each fills it from its own item layout ids.
     */
    static class ViewHolder {
        public TextView score;
        public TextView weekday;
        public TextView date;
        public ImageView icon;
    }
}
