/*
 * Turns each Train in the caller's list into a recycled row. The ViewHolder caches the five views
 * found on first inflation, and every getView call rewrites all of them, so nothing from a reused
 * row's earlier training remains. Text comes through Train's getters, while the image reads the
 * img field directly. Changes to the caller's list show after notifyDataSetChanged.
 */
package com.sysavex.doctor.ui.discover.cultivate.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.Train;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Offline trainings, one item_cultivate row each, with the fields the list API sends (image,
 * title, cost, start time, address). The list is kept by reference.
 */
public class CultivateAdapter extends BaseAdapter {

    private Context context;
    private List<Train> datas;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CultivateAdapter(Context context, List<Train> datas) {
        this.context = context;
        this.datas = datas;
        imageLoader = ImageLoadHelper.getImageLoader();
        // Images use the document image options; they are created once here and shared by all
        // rows.
        options = ImageLoadHelper.createDocumentImageOptions();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cultivate, parent, false);
            holder = new ViewHolder();
            holder.iv = (ImageView) convertView.findViewById(R.id.iv);
            holder.tv_cultivate_title = (TextView) convertView.findViewById(R.id.tv_cultivate_title);
            holder.tv_cost = (TextView) convertView.findViewById(R.id.tv_cost);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Train train = datas.get(position);
        // The getters show "未知" for a missing value, as on the detail screen.
        holder.tv_cultivate_title.setText(train.getTitle());
        // The cost gets a yuan sign in front, so a cost of 200 shows "￥200".
        holder.tv_cost.setText("￥" + train.getCost());
        holder.tv_time.setText(train.getStart_time());
        holder.tv_site.setText(train.getAddress());
        // An empty img is turned into null, so the loader shows the options' empty-URI image and
        // drops whatever the reused row held.
        imageLoader.displayImage(TextUtils.isEmpty(train.img) ? null : train.img, holder.iv, options);
        return convertView;
    }

    private static class ViewHolder {
        private ImageView iv;
        private TextView tv_cultivate_title;
        private TextView tv_cost;
        private TextView tv_time;
        private TextView tv_site;
    }
}
