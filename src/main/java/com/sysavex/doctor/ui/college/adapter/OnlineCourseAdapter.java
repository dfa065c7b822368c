/*
 * Shows a mixed list of BaseSearch entries as section titles, online course rows, interview rows
 * or a plain text fallback, chosen by each entry's type code. getItemViewType and getView use the
 * same codes, so recycled rows go back to the builder that made them. Course and interview rows
 * share the caller's click listener and stamp their clickable container with the row position,
 * letting the listener find the entry. After setOnlineCourseList, course rows also use that list's
 * size to decide which divider to hide.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Interview;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class OnlineCourseAdapter extends BaseAdapter {
    private Context context;
    private List<BaseSearch> datas;
    private View.OnClickListener onClickListener;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Set only by setOnlineCourseList; until then course rows never touch their divider.
     */
    private boolean isTwo;
    /**
     * Starts as an empty list so its size is always defined; only its size is read.
     */
    private List<OnlineCourse> onlineCourseList;

    public OnlineCourseAdapter(Context context, List<BaseSearch> datas, View.OnClickListener onClickListener) {
        this.context = context;
        this.datas = datas;
        imageLoader = ImageLoadHelper.getImageLoader();
        options = ImageLoadHelper.createOnlineImageOptions();
        this.onClickListener = onClickListener;
        onlineCourseList = new ArrayList<>();
    }
    /**
     * Keeps the given list by reference and switches on the divider logic in getContentView; rows
     * already on screen change only when next bound.
     */
    public void setOnlineCourseList(List<OnlineCourse> onlineCourseList){
        this.onlineCourseList = onlineCourseList;
        isTwo = true;
    }

    @Override
    public int getCount() {
        int ret = 0;
        // datas must not be null; an empty list gives 0.
        if (datas.size() > 0) ret = datas.size();
        return ret;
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
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        int type = datas.get(position).type;
        // Type 6 gives view type 0, type 7 gives 1, type 2 gives 2, and every other type (a plain
        // item_text row) gives 3, so a recycled text row never reaches getContentView. That keeps
        // the result below getViewTypeCount's 4.
        return (type == 6 ? 0 : (type == 7 ? 1 : (type == 2 ? 2 : 3)));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Type 6 becomes a title row, 2 a course row, 7 an interview row; any other type inflates
        // a fresh item_text view with no reuse.
        int type = datas.get(position).type;
        return (type == 6 ? getTitleView(position, convertView, parent)
                : (type == 2 ? getContentView(position, convertView, parent)
                : (type == 7 ? getInterview(position, convertView, parent)
                : LayoutInflater.from(context).inflate(R.layout.item_text, null))));
    }


    /**
     * Binds an OnlineCourse; entries of type 2 must be OnlineCourse objects for the cast below.
     */
    private View getContentView(int position, View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_online_course, null);
        }
        ViewHolder holder = (ViewHolder) ret.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.ll_online = (LinearLayout) ret.findViewById(R.id.ll_online);
            holder.iv_photo = (ImageView) ret.findViewById(R.id.iv_photo);
            holder.tv_title = (TextView) ret.findViewById(R.id.tv_title);
            holder.tv_name = (TextView) ret.findViewById(R.id.tv_name);
            holder.tv_education = (TextView) ret.findViewById(R.id.tv_education);
            holder.tv_hospital = (TextView) ret.findViewById(R.id.tv_hospital);
            holder.tv_department = (TextView) ret.findViewById(R.id.tv_department);
            holder.tv_cost = (TextView) ret.findViewById(R.id.tv_cost);
            holder.tv_learning_number = (TextView) ret.findViewById(R.id.tv_learning_number);
            holder.tv_xuefen = (TextView) ret.findViewById(R.id.tv_xuefen);
            holder.line = ret.findViewById(R.id.line_search);
            // The listener is attached once per inflated row; which course was tapped comes from
            // the position tag set on each bind.
            holder.ll_online.setOnClickListener(onClickListener);
            holder.vip = (ImageView) ret.findViewById(R.id.vip);
            ret.setTag(holder);
        }
        // Set again on every bind because a recycled row now stands for a different position.
        holder.ll_online.setTag(position);
        OnlineCourse onlineCourse = (OnlineCourse) datas.get(position);
        holder.tv_title.setText(onlineCourse.title);
        holder.tv_name.setText(onlineCourse.lecturer_name);
        holder.tv_education.setText(onlineCourse.occupation);
        holder.tv_hospital.setText(onlineCourse.hospital);
        holder.tv_department.setText(onlineCourse.department);
        // Credit and learner count are shown with fixed suffixes, and the cost label is the same
        // fixed text for every course.
        holder.tv_xuefen.setText(onlineCourse.credit + "学分");
        holder.tv_learning_number.setText(onlineCourse.complete + "人已学");
        holder.tv_cost.setText("免费");
        // An empty img starts no load, so a reused row may keep the previous picture.
        if (!TextUtils.isEmpty(onlineCourse.img)) {
            imageLoader.displayImage(onlineCourse.img, holder.iv_photo, options);
        }
        if(isTwo){
            // For example, with a 3-item onlineCourseList the row at position 3 drops its divider
            // and every other course row shows it.
            if(position == onlineCourseList.size()){
                holder.line.setVisibility(View.GONE);
            }else{
                holder.line.setVisibility(View.VISIBLE);
            }
        }
        // course_type 1 shows the vip badge; any other value hides it, and INVISIBLE keeps its
        // space so the row layout does not shift.
        if (onlineCourse.course_type == 1) {
            holder.vip.setVisibility(View.VISIBLE);
        } else {
            holder.vip.setVisibility(View.INVISIBLE);
        }
        return ret;
    }

    private View getTitleView(int position, View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_title, null);
        }
        // The title row has no holder, so its views are looked up on every bind.
        TextView tv_title = (TextView) ret.findViewById(R.id.tv_title);
        tv_title.setText(datas.get(position).title);
        View line = ret.findViewById(R.id.line_9);
        line.setVisibility(View.VISIBLE);
        // Only title_type 2 has the left icon; others clear it. Its bounds must be set first for
        // setCompoundDrawables to draw it.
        if(datas.get(position).title_type == 2){
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_zhuangfang);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_title.setCompoundDrawables(drawable,null,null,null);
        }
        else tv_title.setCompoundDrawables(null, null, null, null);
        return ret;
    }

    private static class ViewHolder {
        private LinearLayout ll_online;
        private ImageView iv_photo;
        private TextView tv_name;
        private TextView tv_title;
        private TextView tv_education;
        private TextView tv_hospital;
        private TextView tv_department;
        private TextView tv_cost;
        private TextView tv_learning_number;
        private TextView tv_xuefen;
        private View line;
        private ImageView vip;
    }

    /**
     * Binds an Interview; entries of type 7 must be Interview objects, and the clickable container
     * is found by the ll_integral id.
     */
    private View getInterview(int position, View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_interviews, null);
        }
        InterviewViewHolder holder = (InterviewViewHolder) ret.getTag();
        if (holder == null) {
            holder = new InterviewViewHolder();
            holder.ll_interview = (LinearLayout) ret.findViewById(R.id.ll_integral);
            holder.img = (ImageView) ret.findViewById(R.id.iv_photo);
            holder.tv_title = (TextView) ret.findViewById(R.id.tv_title);
            holder.tv_time = (TextView) ret.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) ret.findViewById(R.id.tv_content);
            holder.line = ret.findViewById(R.id.line_search);
            holder.ll_interview.setOnClickListener(onClickListener);
            ret.setTag(holder);
        }
        // As for course rows, the position tag tells the shared listener which interview was
        // tapped.
        holder.ll_interview.setTag(position);
        Interview interview = (Interview) datas.get(position);
        holder.tv_title.setText(interview.title);
        // The timestamp is formatted with the yyyy-MM-dd pattern, so only the date shows.
        holder.tv_time.setText(TimeFormatUtils.simpleTimeFormat(interview.time, "yyyy-MM-dd"));
        holder.tv_content.setText(interview.content);
        if (!TextUtils.isEmpty(interview.headimg)) {
            imageLoader.displayImage(interview.headimg, holder.img, options);
        }
        // The divider is hidden on the last entry of the whole list, for example position 9 of 10
        // entries.
        if (position == datas.size() - 1) {
            holder.line.setVisibility(View.GONE);
        }
        return ret;
    }

    private static class InterviewViewHolder {
        private LinearLayout ll_interview;
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_content;
        ImageView img;
        private View line;
    }
}
