/*
 * Shows one ListView made of mixed BaseDetail entries: video directory rows, a comment section
 * header and comment rows, choosing a layout from each entry's type field. getItemViewType maps
 * those types onto view types 0 to 2, so recycled views come back only to rows of the same kind.
 * getView dispatches to directoryView, titleView or commentView, each of which keeps its own
 * holder in the view tag. Directory rows can show one position highlighted in blue with a blue
 * icon. The highlight is read from isChangeColor and pos only while a row is bound, so the list
 * must be redrawn after setChangeColor or setPos for it to appear.
 */
package com.sysavex.doctor.ui.college.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.BaseDetail;
import com.sysavex.doctor.model.Comment;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.Video;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 展开的listview的adapter
 */
public class DirectoryAdapter extends BaseAdapter {
    private Context context;
    private List<BaseDetail> datas;
    private View.OnClickListener onClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Both icons get their bounds once in the constructor; setCompoundDrawables draws a drawable
     * only within the bounds already set on it.
     */
    private Drawable drawable;
    private Drawable blueDrawable;

    public DirectoryAdapter(Context context, List<BaseDetail> datas, View.OnClickListener onClickListener) {
        this.context = context;
        this.datas = datas;
        this.onClickListener = onClickListener;

        imageLoader = ImageLoadHelper.getImageLoader();
        options = ImageLoadHelper.createCommentPersonImageOptions();
        //获取drawable，并设置图片可以展示的宽高
        blueDrawable = context.getResources().getDrawable(R.drawable.ic_directoryed);
        blueDrawable.setBounds(0, 0, blueDrawable.getMinimumWidth(), blueDrawable.getMinimumHeight());

        drawable = context.getResources().getDrawable(R.drawable.ic_directory);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        // Colors for the highlighted and normal directory text, read once instead of on every
        // bind.
        blueColor = context.getResources().getColor(R.color.blue);
        color = context.getResources().getColor(R.color.play_title_6);
    }

    @Override
    public int getViewTypeCount() {
        // Must stay equal to the number of distinct values getItemViewType can return, here 0, 1
        // and 2.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {        // 原数据 type 1 是目录 type==0是 title
        int ret = -1;
        int type = datas.get(position).type;

        // 0表示标题 1表示目录 2表示评论
        if (type == Constant.DIRECTORY) {
            ret = 0;

        } else if (type == Constant.TITLE) {
            ret = 1;

        } else if (type == Constant.COMMENT) {
            ret = 2;

        } else {
            // Any other type falls back to BaseAdapter's default of 0, the same view type as
            // directory entries.
            ret = super.getItemViewType(position);
        }

        return ret;
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {

        // getItem and getItemId carry no data; code that needs an entry has to index the list it
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        int type = datas.get(position).type;
        // Although it is written first, default only runs when no case matches. Every type other
        // than DIRECTORY and COMMENT, TITLE included, gets the comment header row.
        switch (type) {

            default:   //标题
                ret = titleView(position, convertView, parent);
                break;
            case Constant.DIRECTORY:   //目录

                ret = directoryView(position, convertView, parent);
                break;
            case Constant.COMMENT:     //评论
                ret = commentView(position, convertView, parent);
                break;

        }
        return ret;
    }


    ///评论
    private View commentView(int position, View convertView, ViewGroup parent) {
        View ret;

        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_play_detail_comment, parent, false);
        }

        // The cast holds only because getItemViewType gives comments their own view type, so
        // convertView here was built by this method.
        CommentHolder commentHolder = (CommentHolder) ret.getTag();
        if (commentHolder == null) {
            commentHolder = new CommentHolder();
            commentHolder.tv_title = (TextView) ret.findViewById(R.id.tv_name);
            commentHolder.tv_content = (TextView) ret.findViewById(R.id.tv_content);
            commentHolder.tv_time = (TextView) ret.findViewById(R.id.tv_time);

            commentHolder.iv_icon = (ImageView) ret.findViewById(R.id.user_image);
            ret.setTag(commentHolder);
        }
        // Entries of type COMMENT must be Comment instances, or this cast throws
        // ClassCastException.
        Comment comment = (Comment) datas.get(position);
        commentHolder.tv_title.setText(comment.name);
        String time = TimeFormatUtils.simpleTimeFormatComment(comment.created);
        commentHolder.tv_time.setText(time);
        commentHolder.tv_content.setText(comment.content);
        // The avatar is requested only when headimg is non-empty; otherwise the image view keeps
        // its previous content.
        if (!TextUtils.isEmpty(comment.headimg)) {
            LogUtils.d("头像----》",comment.headimg);

            imageLoader.displayImage(comment.headimg, commentHolder.iv_icon, options);
        }

        return ret;
    }

    ///目录
    private View directoryView(int position, View convertView, ViewGroup parent) {

        View ret;   //用于承载   整个   目录   条目

        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_directory, parent, false);
        }

        DirectoryHolder directoryHolder = (DirectoryHolder) ret.getTag();
        if (directoryHolder == null) {
            directoryHolder = new DirectoryHolder();
            directoryHolder.tv_title = (TextView) ret.findViewById(R.id.tv_title);
            directoryHolder.tv_sort = (TextView) ret.findViewById(R.id.tv_sort);
            directoryHolder.tv_time = (TextView) ret.findViewById(R.id.tv_time);

            ret.setTag(directoryHolder);
        }

        // Entries of type DIRECTORY must be Video instances.
        Video video = (Video) datas.get(position);
        directoryHolder.tv_title.setText(video.title);
        directoryHolder.tv_time.setText(video.timestr);
        directoryHolder.tv_sort.setText(video.dir_num);

        // Every branch sets all three colors and the icon, so a recycled row never keeps a
        // highlight from another position. For example, after setChangeColor(true) and setPos(3),
        // the row at list position 3 turns blue with ic_directoryed, and other directory rows stay
        // in play_title_6. pos counts every row, title and comment rows included.
        if (isChangeColor) {
            if (position == pos) {


                directoryHolder.tv_sort.setTextColor(blueColor);
                directoryHolder.tv_title.setTextColor(blueColor);
                directoryHolder.tv_time.setTextColor(blueColor);
                directoryHolder.tv_sort.setCompoundDrawables(blueDrawable, null, null, null);
                LogUtils.debug("adpter" + "---" + position);
            } else {

                directoryHolder.tv_sort.setTextColor(color);
                directoryHolder.tv_title.setTextColor(color);
                directoryHolder.tv_time.setTextColor(color);
                directoryHolder.tv_sort.setCompoundDrawables(drawable, null, null, null);

            }
        } else {

            directoryHolder.tv_sort.setTextColor(color);
            directoryHolder.tv_title.setTextColor(color);
            directoryHolder.tv_time.setTextColor(color);
            directoryHolder.tv_sort.setCompoundDrawables(drawable, null, null, null);

        }
        return ret;

    }

    int blueColor;
    int color;

    ///顶部小标题
    private View titleView(int position, View convertView, ViewGroup parent) {

        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_comment_title, parent, false);

        }
        TitleHolder titleHolder = (TitleHolder) ret.getTag();
        if (titleHolder == null) {
            titleHolder = new TitleHolder();
            titleHolder.tv_title = (TextView) ret.findViewById(R.id.tv_title);
            ret.setTag(titleHolder);
        }
        // A new ic_comment drawable is loaded and given bounds on each bind. The entry's own
        // fields are not read, so every header row shows the same icon and fixed text.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_comment);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleHolder.tv_title.setCompoundDrawables(drawable, null, null, null);
        titleHolder.tv_title.setText("评论");


        return ret;
    }

    /**
     * 放置评论的holder
     */
    private class CommentHolder{
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
        ImageView  iv_icon;   // 人物头像


    }


    /**
     * 放置标题的holder
     */
    private class TitleHolder {
        private TextView tv_title;
        View line;
    }

    /**
     * 放置目录内容的holder
     */
    private class DirectoryHolder {
        TextView tv_title;
        TextView tv_sort;
        TextView tv_time;

    }


    /**
     * These default to false and 0, so no row is highlighted until setChangeColor(true) is called.
     */
    private boolean isChangeColor;   // 点击改变颜色
    private int pos;     // 获得点击的位置

    /**
     * Neither setter refreshes the list; callers need notifyDataSetChanged or a rebind for visible
     * rows to change.
     */
    public void setChangeColor(boolean changeColor) {
        isChangeColor = changeColor;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
