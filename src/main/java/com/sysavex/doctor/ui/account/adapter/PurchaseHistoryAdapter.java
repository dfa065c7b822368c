/*
 * Binds a list of OnlineCourse objects to recycled rows. getView inflates a row and caches its
 * views in a ViewHolder once, then on every call writes each field from the course at that
 * position, so a reused row keeps nothing from the course it showed before. The adapter reads the
 * list passed to the constructor on each call, so the caller changes that list and calls
 * notifyDataSetChanged to refresh. The image loader and its display options are fetched once per
 * adapter and reused for every row.
 */
package com.sysavex.doctor.ui.account.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Purchased courses, one item_online_course row each (the same row as the course lists). Rows are
 * clicked through the ListView's item click, so no row view gets a listener of its own.
 */
public class PurchaseHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<OnlineCourse> datas;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public PurchaseHistoryAdapter(Context context, List<OnlineCourse> datas) {
        this.context = context;
        this.datas = datas;
        imageLoader = ImageLoadHelper.getImageLoader();
        options = ImageLoadHelper.createOnlineImageOptions();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the course, when the list
        // is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is free for reuse. The findViewById lookups happen only
        // here, and the tag carries the holder to later calls for the same row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_online_course, parent, false);
            holder = new ViewHolder();
            holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_education = (TextView) convertView.findViewById(R.id.tv_education);
            holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
            holder.tv_department = (TextView) convertView.findViewById(R.id.tv_department);
            holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
            holder.tv_learning_number = (TextView) convertView.findViewById(R.id.tv_learning_number);
            holder.tv_xuefen = (TextView) convertView.findViewById(R.id.tv_xuefen);
            holder.vip = (ImageView) convertView.findViewById(R.id.vip);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineCourse onlineCourse = datas.get(position);
        holder.tv_title.setText(onlineCourse.title);
        holder.tv_name.setText(onlineCourse.lecturer_name);
        holder.tv_education.setText(onlineCourse.occupation);
        holder.tv_hospital.setText(onlineCourse.hospital);
        holder.tv_department.setText(onlineCourse.department);
        // Counts get a unit suffix: credit 2 gives "2学分", and complete 150 gives "150人已学".
        holder.tv_xuefen.setText(onlineCourse.credit + "学分");
        holder.tv_learning_number.setText(onlineCourse.complete + "人已学");
        // Every course in this list is already bought, so the cost field shows that instead of a
        // price.
        holder.tv_cost.setText("已购买");
        // An empty img becomes null, which the loader treats as no URI and answers with the
        // options' empty-URI image, so a recycled row also loses its old picture.
        imageLoader.displayImage(TextUtils.isEmpty(onlineCourse.img) ? null : onlineCourse.img,
                holder.iv_photo, options);
        // INVISIBLE rather than GONE keeps the badge's space, so rows line up whether or not
        // course_type is 1.
        holder.vip.setVisibility(onlineCourse.course_type == 1 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv_photo;
        private TextView tv_title;
        private TextView tv_name;
        private TextView tv_education;
        private TextView tv_hospital;
        private TextView tv_department;
        private TextView tv_cost;
        private TextView tv_learning_number;
        private TextView tv_xuefen;
        private ImageView vip;
    }
}
