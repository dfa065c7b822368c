/*
 * Renders a detail list that mixes one introduction block, a comment header and comment rows from
 * a single list of BaseDetail entries. getItemViewType and getView both branch on each entry's
 * type field, so the view type reported for a position matches the layout getView builds there,
 * and ListView only hands back a recycled row of the same kind. Each builder reuses convertView
 * when given one, caches its child views in a holder stored as the row's tag, and then binds the
 * entry's fields. Images are loaded through the shared ImageLoader from ImageLoadHelper.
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
import com.sysavex.doctor.model.Introduce;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.discover.PullTextView;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class IntroduceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so entries the caller adds or removes show up after
     * notifyDataSetChanged; it must not be null because getCount calls size() on it.
     */
    private List<BaseDetail> datas;
    /**
     * Attached to both expandable text views of the introduction row when its holder is first
     * built, so the owner receives their clicks.
     */
    private View.OnClickListener onClickListener;
    private ImageLoader imageLoader;
    /**
     * Used only for commenter avatars; the introduction's head image is loaded with the loader's
     * default options.
     */
    private DisplayImageOptions options;
    private LayoutInflater mInflater;

    public IntroduceAdapter(Context context, View.OnClickListener onClickListener, List<BaseDetail> baseDetails) {
        this.context = context;
        this.onClickListener = onClickListener;
        this.datas = baseDetails;
        imageLoader = ImageLoadHelper.getImageLoader();
        options = ImageLoadHelper.createDocumentImageOptions();
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Equals datas.size(); an empty list gives 0 rows.
        return datas.size() > 0 ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Dispatches on the entry's type to one builder per row kind; a null entry or an unknown type
     * gets a freshly inflated item_text row, with no reuse of convertView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (datas.get(position) == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_text, null);
        } else {
            int dataType = datas.get(position).type;
            switch (dataType) {
                case Constant.TITLE:
                    LogUtils.d("List", "标题");
                    view = titleView(position, convertView, parent);
                    break;
                case Constant.COMMENT:
                    LogUtils.d("List", "评论");
                    view = commentView(position, convertView, parent);
                    break;
                case Constant.INTRODUCE:
                    LogUtils.d("List", "介绍");
                    view = introduceView(position, convertView, parent);
                    break;
                default:
                    LogUtils.d("List", "无结果");
                    view = LayoutInflater.from(context).inflate(R.layout.item_text, null);
                    break;
            }
        }
        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Four kinds of row: introduction, title, comment and the plain text fallback, numbered 0
        // to 3 by getItemViewType.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Ids must stay in 0..3 to fit getViewTypeCount; for example an entry of type
        // Constant.COMMENT yields 2, so only rows built by commentView are recycled into
        // commentView and the holder cast there holds.
        int type;
        if (datas.get(position) == null) {
            type = 3;
        } else {
            int dataType = datas.get(position).type;
            switch (dataType) {
                case Constant.TITLE:
                    type = 1;
                    break;
                case Constant.COMMENT:
                    type = 2;
                    break;
                case Constant.INTRODUCE:
                    type = 0;
                    break;
                default:
                    type = 3;
                    break;
            }
        }

        return type;
    }

    /**
     * Builds the introduction row: lecturer name, occupation, hospital and department, two
     * expandable texts (lecturer description and program description) and a head image.
     */
    private View introduceView(int position, View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_play_detial_introduce, parent, false);
        }
        // A reused row already carries its IntroduceHolder, so the findViewById lookups and
        // listener hookups run only once per inflated view.
        IntroduceHolder introduceHolder = (IntroduceHolder) ret.getTag();
        if (introduceHolder == null) {
            introduceHolder = new IntroduceHolder();
            introduceHolder.iv_icon = (ImageView) ret.findViewById(R.id.iv_icon);
            introduceHolder.tv_name = (TextView) ret.findViewById(R.id.tv_name);
            introduceHolder.tv_education = (TextView) ret.findViewById(R.id.tv_education);
            introduceHolder.tv_hospital = (TextView) ret.findViewById(R.id.tv_hospital);
            introduceHolder.tv_department = (TextView) ret.findViewById(R.id.tv_department);
            introduceHolder.tv_teacher_content = (PullTextView) ret.findViewById(R.id.tv_teacher_introduce_content);
            introduceHolder.tv_play_content = (PullTextView) ret.findViewById(R.id.tv_play_content);
            introduceHolder.tv_teacher_content.setOnClickListener(onClickListener);
            introduceHolder.tv_play_content.setOnClickListener(onClickListener);
            ret.setTag(introduceHolder);
        }
        // An entry typed INTRODUCE must be an Introduce instance; any other class here throws
        // ClassCastException.
        Introduce introduce = (Introduce) datas.get(position);
        introduceHolder.tv_name.setText(introduce.name);
        introduceHolder.tv_education.setText(introduce.occupation);
        introduceHolder.tv_hospital.setText(introduce.hospital);
        introduceHolder.tv_department.setText(introduce.department);
        introduceHolder.tv_teacher_content.setText(introduce.lecturer_descriptions);
        introduceHolder.tv_play_content.setText(introduce.descriptions);
        // With an empty or null headimg no load starts, and a reused row keeps whatever image its
        // ImageView last showed.
        if (!TextUtils.isEmpty(introduce.headimg)) {
            imageLoader.displayImage(introduce.headimg, introduceHolder.iv_icon);
        }
        return ret;
    }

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
        // The icon needs explicit bounds before setCompoundDrawables will draw it; using its
        // minimum size keeps its natural dimensions.
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_comment);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleHolder.tv_title.setCompoundDrawables(drawable, null, null, null);
        // The title text is fixed; neither the position nor the entry is read.
        titleHolder.tv_title.setText("评论");
        return ret;
    }

    private View commentView(int position, View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_play_detail_comment, parent, false);
        }
        CommentHolder commentHolder = (CommentHolder) ret.getTag();
        if (commentHolder == null) {
            commentHolder = new CommentHolder();
            commentHolder.tv_title = (TextView) ret.findViewById(R.id.tv_name);
            commentHolder.tv_content = (TextView) ret.findViewById(R.id.tv_content);
            commentHolder.tv_time = (TextView) ret.findViewById(R.id.tv_time);
            commentHolder.iv_icon = (ImageView) ret.findViewById(R.id.user_image);
            ret.setTag(commentHolder);
        }
        // Same contract as introduceView: an entry typed COMMENT must be a Comment instance.
        Comment comment = (Comment) datas.get(position);
        commentHolder.tv_title.setText(comment.name);
        // The created value goes through TimeFormatUtils' comment formatter before display.
        String time = TimeFormatUtils.simpleTimeFormatComment(comment.created);
        commentHolder.tv_time.setText(time);
        commentHolder.tv_content.setText(comment.content);
        if (!TextUtils.isEmpty(comment.headimg)) {
            LogUtils.d("头像----》", comment.headimg);
            imageLoader.displayImage(comment.headimg, commentHolder.iv_icon, options);
        } else {
            // No URL shows the options' empty-URI image, so a recycled row drops the previous
            // commenter's avatar (and any load still running for it).
            imageLoader.displayImage(null, commentHolder.iv_icon, options);
        }
        return ret;
    }

    private class IntroduceHolder {
        TextView tv_name;
        TextView tv_education;
        TextView tv_department;
        TextView tv_hospital;
        ImageView iv_icon;
        PullTextView tv_teacher_content;
        PullTextView tv_play_content;
    }

    private class CommentHolder {
        TextView tv_title;
        TextView tv_content;
        TextView tv_time;
        ImageView iv_icon;
    }

    private class TitleHolder {
        private TextView tv_title;
        View line;
    }

}
