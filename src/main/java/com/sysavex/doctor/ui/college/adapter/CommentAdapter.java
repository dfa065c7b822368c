/*
 * Binds Comment objects to recycled rows through a ViewHolder. The first getView for a row
 * inflates the layout and looks up its four views. Later calls reuse them and overwrite name,
 * content, time and avatar from the comment at that position. The time text is what
 * TimeFormatUtils makes of the created value. The adapter reads the list it was given on each
 * call, so a caller adds comments to that list and then calls notifyDataSetChanged.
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
import com.sysavex.doctor.model.Comment;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * One item_play_detail_comment row per comment (the post replies). The list is kept by reference.
 */
public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<Comment> datas;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public CommentAdapter(Context context, List<Comment> datas) {
        this.context = context;
        this.datas = datas;
        imageLoader = ImageLoadHelper.getImageLoader();
        // These are the same avatar options PostListAdapter uses for post authors' heads.
        options = ImageLoadHelper.createCommentPersonImageOptions();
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
        // Ids are just positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_play_detail_comment, parent, false);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.user_image = (ImageView) convertView.findViewById(R.id.user_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position is below datas.size(), because getCount reports the size of this same list.
        Comment comment = datas.get(position);
        holder.tv_name.setText(comment.name);
        holder.tv_content.setText(comment.content);
        holder.tv_time.setText(TimeFormatUtils.simpleTimeFormatComment(comment.created));
        // An empty URL shows the options' empty-URI image, so a recycled row drops the old avatar.
        imageLoader.displayImage(TextUtils.isEmpty(comment.headimg) ? null : comment.headimg,
                holder.user_image, options);
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;
        TextView tv_content;
        TextView tv_time;
        ImageView user_image;
    }
}
