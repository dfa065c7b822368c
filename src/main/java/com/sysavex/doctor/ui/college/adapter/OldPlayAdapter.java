/*
 * Lists Play records as rows of the item_foreshow_play layout, showing title, lecturer details, a
 * formatted start and end time and a cover image. Rows are recycled through a ViewHolder kept in
 * the view's tag, and the registration icon is hidden and the divider shown once, when each row's
 * holder is first built.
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
import com.sysavex.doctor.model.Play;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OldPlayAdapter extends BaseAdapter {
    private Context context;
    private List<Play> datas;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    public OldPlayAdapter(Context context, List<Play> datas) {
        this.context = context;
        this.datas = datas;
        imageLoader = ImageLoadHelper.getImageLoader();
        options = ImageLoadHelper.createDocumentImageOptions();
    }

    @Override
    public int getCount() {
        int ret = 0;
        // A null list counts as empty rather than failing.
        if (datas != null) {
            ret = datas.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        // Returns the Play at that position; getItemId is the position itself.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_foreshow_play, parent, false);
        }
        ViewHolder holder = (ViewHolder) ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.icon = (ImageView) ret.findViewById(R.id.iv_icon);
            holder.title = (TextView) ret.findViewById(R.id.tv_title);
            holder.name = (TextView) ret.findViewById(R.id.tv_name);
            holder.occupation = (TextView) ret.findViewById(R.id.tv_education);
            holder.hospital = (TextView) ret.findViewById(R.id.tv_hospital);
            holder.department = (TextView) ret.findViewById(R.id.tv_department);
            holder.play_time = (TextView) ret.findViewById(R.id.tv_play_time);
            // Hidden once at holder creation; nothing binds it later, so it stays gone on every
            // reuse.
            holder.register_name = (ImageView) ret.findViewById(R.id.tv_register_name);
            holder.register_name.setVisibility(View.GONE);
            holder.line = ret.findViewById(R.id.line_search);
            holder.line.setVisibility(View.VISIBLE);
            ret.setTag(holder);
            // A keyed tag stores 2 beside the holder without replacing it; setTag with a key needs
            // a resource id, and the layout id serves as one.
            ret.setTag(R.layout.item_foreshow_play, 2);
        }
        Play play = datas.get(position);
        holder.title.setText(play.title);
        holder.name.setText(play.lecturer_name);
        holder.occupation.setText(play.occupation);
        holder.hospital.setText(play.hospital);
        holder.department.setText(play.department);
        // Start and end times are combined into one string by TimeFormatUtils.
        holder.play_time.setText(TimeFormatUtils.simpleTimeFormatPlay(play.start_time, play.end_time));
        // An empty live_img starts no load, so a reused row may keep the previous cover.
        if (!TextUtils.isEmpty(play.live_img)) {
            imageLoader.displayImage(play.live_img, holder.icon, options);
        }
        return ret;
    }

    private static class ViewHolder {
        ImageView icon;
        private TextView title;
        private TextView name;
        private TextView occupation;
        private TextView hospital;
        private TextView department;
        private TextView play_time;
        private ImageView register_name;
        private View line;
    }
}
