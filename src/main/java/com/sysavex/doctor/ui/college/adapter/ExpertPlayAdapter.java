/*
 * Fills one ListView from a list of BaseSearch entries that are section titles (type 6), play rows
 * (type 0) or a no-result placeholder (type 8). getView dispatches on that type, and
 * getItemViewType gives each kind its own view type. Play rows are drawn as upcoming plays when
 * itme_type is 0, with a registration icon and blue time, and otherwise as other plays with grey
 * time and a VIP badge. One click listener is attached to the title's more container, each play
 * row container and the register icon. The row container's tag holds the position and the register
 * icon's tag holds the play id. advance_count, set by the caller, picks the upcoming row whose
 * divider is hidden.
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
import com.sysavex.doctor.model.Play;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ExpertPlayAdapter extends BaseAdapter {
    /**
     * Must not be null: getCount, getItem and getView all call into it without a check.
     */
    private List<BaseSearch> baseSearches;
    private Context context;
    private LayoutInflater mInflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Position, counted over all rows, of the upcoming row whose divider line is hidden. For
     * example, setAdvance_count(3) hides the line on row 3, while upcoming rows 1 and 2 keep
     * theirs.
     */
    private int advance_count = 0;            // 记录 预告课程的个数
    private View.OnClickListener onClickListener;

    public void setAdvance_count(int advance_count) {
        this.advance_count = advance_count;
    }

    public ExpertPlayAdapter(Context context, View.OnClickListener onClickListener, List<BaseSearch> baseSearches) {

        this.context = context;
        this.baseSearches = baseSearches;
        imageLoader = ImageLoadHelper.getImageLoader();
        options = ImageLoadHelper.createPastPlayImageOptions();
        mInflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;

    }

    @Override
    public int getCount() {

        return baseSearches.size();
    }

    @Override
    public Object getItem(int position) {

        return baseSearches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View ret = null;

        int type = baseSearches.get(position).type;        //  获取 itme的类型 0:直播内容 6:标题 8:无结果
        // Every entry's type must be 0, 6 or 8; any other value leaves ret null.
        switch (type) {
            case 0:
                ret = advancePlay(position, convertView);
                break;
            case 6:
                ret = title(position, convertView);
                break;
            case 8:
                ret = noResult();
                break;
        }

        return ret;
    }

    /**
     * Inflated fresh on each call, without a parent and ignoring convertView, so placeholder rows
     * are never reused.
     */
    public View noResult() {
        return mInflater.inflate(R.layout.item_no_result, null);
    }

    private View title(int position, View convertView) {


        View ret = null;
        if (convertView != null) {
            ret = convertView;
        } else {
            // With a null root, the layout root's own layout params are dropped and the ListView
            // applies defaults.
            ret = mInflater.inflate(
                    R.layout.item_article_title, null);
        }
        TitleViewHolder holder = (TitleViewHolder) ret.getTag();
        if (holder == null) {
            holder = new TitleViewHolder();
            holder.title = (TextView) ret.findViewById(R.id.tv_title);
            holder.tv_more = (TextView) ret.findViewById(R.id.tv_more);
            // The more text is always hidden; the whole container still receives clicks through
            // the listener set next.
            holder.tv_more.setVisibility(View.GONE);
            holder.ll_article = (LinearLayout) ret.findViewById(R.id.ll_past_play_more);
            holder.ll_article.setOnClickListener(onClickListener);
            holder.lineAticle = ret.findViewById(R.id.line_article);

            ret.setTag(holder);
        }
        BaseSearch baseSearch = baseSearches.get(position);
        holder.title.setText(baseSearch.title);

        // A title_type of 4 gets the ic_old icon, newsColor text and a visible divider; any other
        // value gets ic_advance, the center color and no divider. Icons are loaded and given
        // bounds on each bind.
        if (baseSearch.title_type == 4) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_old);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.title.setCompoundDrawables(drawable, null, null, null);
            holder.title.setTextColor(context.getResources().getColor(R.color.newsColor));
            holder.lineAticle.setVisibility(View.VISIBLE);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_advance);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.title.setCompoundDrawables(drawable, null, null, null);
            holder.title.setTextColor(context.getResources().getColor(R.color.center));
            holder.lineAticle.setVisibility(View.GONE);
        }

        holder.title.setText(baseSearch.title);
        return ret;

    }


    private View advancePlay(int position, View convertView) {


        View ret = null;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = mInflater.inflate(
                    R.layout.item_foreshow_play, null);
        }

        // convertView is a play row here because getItemViewType gives type 0 its own view type;
        // the holder is built once per inflated row.
        AdvanceViewHolder holder = (AdvanceViewHolder) ret.getTag();
        if (holder == null) {

            holder = new AdvanceViewHolder();
            holder.icon = (ImageView) ret.findViewById(R.id.iv_icon);
            holder.title = (TextView) ret.findViewById(R.id.tv_title);
            holder.name = (TextView) ret.findViewById(R.id.tv_name);
            holder.occupation = (TextView) ret.findViewById(R.id.tv_education);
            holder.hospital = (TextView) ret.findViewById(R.id.tv_hospital);
            holder.department = (TextView) ret.findViewById(R.id.tv_department);
            holder.play_time = (TextView) ret.findViewById(R.id.tv_time);

            holder.register_name = (ImageView) ret.findViewById(R.id.iv_register);
            holder.register_name.setOnClickListener(onClickListener);

            holder.ll_play = (LinearLayout) ret.findViewById(R.id.ll_play);
            holder.ll_play.setOnClickListener(onClickListener);
            holder.line = ret.findViewById(R.id.line_search);
            holder.vip = (ImageView) ret.findViewById(R.id.vip);

            ret.setTag(holder);
        }
        // Refreshed on every bind so the shared listener can map a tapped row back to its current
        // position in baseSearches.
        holder.ll_play.setTag(position);

        // Entries of type 0 must be Play instances, in both branches.
        if (baseSearches.get(position).itme_type == 0) {
            Play advancePlay = (Play) baseSearches.get(position);
            holder.title.setText(advancePlay.title);
            holder.name.setText(advancePlay.lecturer_name);
            holder.occupation.setText(advancePlay.occupation);
            holder.hospital.setText(advancePlay.hospital);
            holder.department.setText(advancePlay.department);

            holder.register_name.setTag(advancePlay.id);
            // The icon is made visible again here because the other branch hides it on rows that
            // may be recycled into upcoming ones.
            holder.register_name.setVisibility(View.VISIBLE);
            // A register value of 0 shows ic_register; any other value shows ic_registered_name.
            if (advancePlay.register == 0) {        //未报名
                holder.register_name.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_register));
            } else {                                   //已报名

                holder.register_name.setImageDrawable(context.getResources().getDrawable
                        (R.drawable.ic_registered_name));

            }

            holder.play_time.setTextColor(context.getResources().getColor(R.color.blue));
            holder.play_time.setText(TimeFormatUtils.simpleTimeFormatPlay(advancePlay.start_time, advancePlay
                    .end_time));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_advance_time);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.play_time.setCompoundDrawables(drawable, null, null, null);
            if (!TextUtils.isEmpty(advancePlay.live_img)) {
                imageLoader.displayImage(advancePlay.live_img, holder.icon, options);

            }
            // Only the row at advance_count hides its divider; every other upcoming row shows it.
            if (position == advance_count) {
                holder.line.setVisibility(View.GONE);

            } else {
                holder.line.setVisibility(View.VISIBLE);

            }
            // Upcoming rows never show the VIP badge; INVISIBLE keeps its space in the layout.
            holder.vip.setVisibility(View.INVISIBLE);
        } else {
            Play play = (Play) baseSearches.get(position);
            holder.title.setText(play.title);
            holder.name.setText(play.lecturer_name);
            holder.occupation.setText(play.occupation);
            holder.hospital.setText(play.hospital);
            holder.department.setText(play.department);
            // Other plays hide the register icon and leave its tag as it was, since a GONE view
            // receives no clicks.
            holder.register_name.setVisibility(View.GONE);
            holder.play_time.setText(TimeFormatUtils.simpleTimeFormatPlay(play.start_time, play
                    .end_time));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_old_time);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.play_time.setCompoundDrawables(drawable, null, null, null);
            holder.play_time.setTextColor(context.getResources().getColor(R.color.play_content_9));
            if (!TextUtils.isEmpty(play.live_img)) {
                imageLoader.displayImage(play.live_img, holder.icon, options);

            }
            // The VIP badge shows only when course_type is 1.
            if (play.course_type == 1) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                holder.vip.setVisibility(View.INVISIBLE);
            }
        }

        return ret;
    }


    @Override
    public int getItemViewType(int position) {

        // Maps type 6 to view type 0 and type 0 to 1. Everything else, including the placeholder
        // type 8, maps to 2, within the three counted by getViewTypeCount.
        BaseSearch item = baseSearches.get(position);

        if (item.type == 6) {
            return 0;
        } else if (item.type == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    private static class TitleViewHolder {
        LinearLayout ll_article;
        TextView title;
        View lineAticle;
        TextView tv_more;
    }

    /**
     * Holds one play row's child views; play_time is the tv_time view and register_name the single
     * iv_register icon.
     */
    private static class AdvanceViewHolder {
        ImageView icon;
        TextView title;
        TextView name;
        TextView play_time;
        TextView occupation; //执业范围
        TextView hospital;
        TextView department;
        LinearLayout ll_play;
        ImageView register_name;
        View line;
        ImageView vip;

    }
}
