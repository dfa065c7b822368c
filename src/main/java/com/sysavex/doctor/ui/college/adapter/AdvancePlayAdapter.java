/*
 * Binds a list of Play entries to item_foreshow_play rows showing title, lecturer, occupation,
 * hospital, department, a start–end time string, an asynchronously loaded cover image and one of
 * two registration icons. getView reuses a recycled row when it is given one, and builds a
 * ViewHolder of the row's child views only the first time a row is seen, keeping it in the row's
 * tag. The caller's click listener is attached to both registration icons. The register icon
 * carries the bound play's id as its tag, so that listener can tell which play was tapped.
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

public class AdvancePlayAdapter extends BaseAdapter {

    private List<Play> datas;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private View.OnClickListener onClickListener;

    public AdvancePlayAdapter(Context context, List<Play> datas, View.OnClickListener onClickListener) {
        this.context = context;
        this.datas = datas;
        this.onClickListener = onClickListener;
        imageLoader = ImageLoadHelper.getImageLoader();
        options = ImageLoadHelper.createDocumentImageOptions();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows; getItem and getView index
        // datas without a null check.
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View ret = null;
        if (convertView != null) {
            ret = convertView;
        } else {
            // attachToRoot is false: the parent supplies layout params, but the ListView adds the
            // row itself.
            ret = LayoutInflater.from(context).inflate(R.layout.item_foreshow_play, parent, false);
        }

        ViewHolder holder = (ViewHolder) ret.getTag();
        // The holder is missing only on a newly inflated row; recycled rows skip the findViewById
        // lookups and the listener setup.
        if (holder == null) {
            holder = new ViewHolder();
            holder.icon = (ImageView) ret.findViewById(R.id.iv_icon);
            holder.title = (TextView) ret.findViewById(R.id.tv_title);
            holder.name = (TextView) ret.findViewById(R.id.tv_name);
            holder.occupation = (TextView) ret.findViewById(R.id.tv_education);
            holder.hospital = (TextView) ret.findViewById(R.id.tv_hospital);
            holder.department = (TextView) ret.findViewById(R.id.tv_department);
            holder.play_time = (TextView) ret.findViewById(R.id.tv_play_time);

            holder.register_name = (ImageView) ret.findViewById(R.id.tv_register_name);
            holder.registered_name = (ImageView) ret.findViewById(R.id.tv_registered_name);
            holder.register_name.setOnClickListener(onClickListener);
            holder.registered_name.setOnClickListener(onClickListener);

            ret.setTag(holder);
            // A second tag, keyed by the layout resource id, stores 1 next to the holder kept in
            // the plain tag.
            ret.setTag(R.layout.item_foreshow_play,1);
        }
        Play advancePlay = datas.get(position);
        holder.title.setText(advancePlay.title);
        holder.name.setText(advancePlay.lecturer_name);
        holder.occupation.setText(advancePlay.occupation);
        holder.hospital.setText(advancePlay.hospital);
        holder.department.setText(advancePlay.department);

        // Reset on every bind, because a recycled row would otherwise keep the id of the play it
        // showed before.
        holder.register_name.setTag(advancePlay.id);
        // Both icons' visibility is set in each branch, so a reused row never shows both or
        // neither. A register value of 0 shows the register icon; any other value shows the
        // registered one.
        if (advancePlay.register == 0) {        //未报名
            holder.register_name.setVisibility(View.VISIBLE);
            holder.registered_name.setVisibility(View.GONE);
        }else {                                   //已报名
            holder.register_name.setVisibility(View.GONE);
            holder.registered_name.setVisibility(View.VISIBLE);
        }

        holder.play_time.setText(TimeFormatUtils.simpleTimeFormatPlay(advancePlay.start_time, advancePlay.end_time));
        // A null or empty live_img skips the load, leaving the icon with whatever image it already
        // had.
        if (!TextUtils.isEmpty(advancePlay.live_img)) {
            imageLoader.displayImage(advancePlay.live_img, holder.icon, options);

        }

        return ret;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView name;
        TextView play_time;
        TextView occupation; //执业范围
        TextView hospital;
        TextView department;

        ImageView register_name;
        ImageView registered_name;
    }
}
