/*
 * Adapts a list of StudentHolder into list rows for the student picker dialog, recycling row views
 * through a tag-held ViewHolder. The list is held, not copied, so its size and order are what
 * getCount, getItem and getView read at each call. getItemId exposes each student's dbId.
 */
package ir.miraria.samim.parentoffline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import ir.miraria.library.application.AppConfig;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.holder.StudentHolder;

import java.util.List;

/**
 * Rows of the student pickers: photo, name and detail of each student.
 */
public class StudentAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<StudentHolder> mStudents;
    private final DisplayImageOptions mImageLoaderOptions;

    public StudentAdapter(Context context, List<StudentHolder> students) {
        super();
        mContext = context;
        mStudents = students;
        mImageLoaderOptions = AppConfig.createDisplayImageOptions();
    }

    @Override
    public int getCount() {
        return mStudents.size();
    }

    @Override
    public StudentHolder getItem(int position) {
        // Returns StudentHolder rather than Object, so the picker's click handler needs no cast.
        return mStudents.get(position);
    }

    /**
     * The row id is the student's database id, so an item click hands it on directly.
     */
    @Override
    public long getItemId(int position) {
        return mStudents.get(position).dbId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // A view is inflated only when none is recycled; its ViewHolder is kept in the tag.
        if (rowView == null) {
            // Passing parent with false gives the row the parent's layout params without attaching
            // it; the ListView attaches rows itself.
            rowView = LayoutInflater.from(mContext).inflate(R.layout.item_list_student, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (ImageView) rowView.findViewById(R.id.item_list_student_img);
            viewHolder.name = (TextView) rowView.findViewById(R.id.item_list_student_txv_name);
            viewHolder.detail = (TextView) rowView.findViewById(R.id.item_list_student_txv_detail);
            rowView.setTag(viewHolder);
        }

        // A recycled convertView is a row made above, so it carries the ViewHolder tag set there.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        StudentHolder student = mStudents.get(position);
        // All three views are set on every call, so a recycled row keeps nothing of the student it
        // showed before.
        holder.name.setText(student.name);
        holder.detail.setText(student.detail);
        ImageLoader.getInstance().displayImage(student.imageUrl, holder.image, mImageLoaderOptions);

        return rowView;
    }

    /**
     * Caches one row's child views so reuse skips findViewById.
     */
    static class ViewHolder {
        /**
         * Filled once per inflated row and read on every later bind.
         */
        public ImageView image;
        public TextView name;
        public TextView detail;
    }
}
