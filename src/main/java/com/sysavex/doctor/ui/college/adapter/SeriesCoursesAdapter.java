/*
 * Lists the entries of a series, one item_series_courses row per SeriesList item. getView reuses
 * convertView and a ViewHolder kept as its tag, then fills in the title, the formatted update
 * time, cnt, the learner count and a cover image loaded through the shared ImageLoader.
 */
package com.sysavex.doctor.ui.college.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.SeriesList;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 系列课适配器
 */
public class SeriesCoursesAdapter extends BaseAdapter {
    /**
     * Held by reference and must be non-null, because getCount calls size on it directly.
     */
    private List<SeriesList> datas;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public SeriesCoursesAdapter(List<SeriesList> datas, Context context) {
        this.datas = datas;
        this.context = context;
        this.imageLoader = ImageLoadHelper.getImageLoader();
        this.options = ImageLoadHelper.createSeriesCoursesImageOptions();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;

        } else {
            // Inflating against parent with attachToRoot false gives the row the list's layout
            // params without adding it. The ListView attaches the row itself.
            ret = LayoutInflater.from(context).inflate(R.layout.item_series_courses, parent, false);
        }

        // The holder is created only for a freshly inflated view. A recycled view already carries
        // its holder as its tag.
        ViewHolder holder = (ViewHolder) ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.tv_course_num = ((TextView) ret.findViewById(R.id.tv_course_num));
            holder.tv_title = ((TextView) ret.findViewById(R.id.tv_title));
            holder.tv_learned = ((TextView) ret.findViewById(R.id.tv_learned));
            holder.tv_time = ((TextView) ret.findViewById(R.id.tv_time));
            holder.icon = (ImageView) ret.findViewById(R.id.iv_icon);
            ret.setTag(holder);
        }
        SeriesList seriesList = datas.get(position);
        holder.tv_title.setText(seriesList.title);
        holder.tv_time.setText(TimeFormatUtils.yearMontDday(seriesList.updated));
        // Appending "" turns cnt into a String, so setText shows it as text instead of reading a
        // number as a resource id.
        holder.tv_course_num.setText(seriesList.cnt + "");
        // The learner count is joined with its unit text, so complete 45 gives "45人已学".
        holder.tv_learned.setText(seriesList.complete + "人已学");
        LogUtils.d("img", seriesList.img);
        if (!TextUtils.isEmpty(seriesList.img)) {
            imageLoader.displayImage(seriesList.img, holder.icon, options);
        }
        return ret;
    }

    private class ViewHolder {
        TextView tv_title;
        TextView tv_course_num;
        TextView tv_learned;
        TextView tv_time;
        ImageView icon;
    }
}
