/*
 * Feeds a ListView of mixed search results held as BaseSearch items, picking a row layout from
 * each item's type and filling it from the matching subclass (Play, OnlineCourse, News or
 * Article). getView dispatches on type to one builder per layout. Most builders reuse the recycled
 * view and a holder stored as its tag, while header and placeholder rows are inflated anew on
 * every call. Each clickable row container carries its position as a tag and shares the click and
 * long-click listeners given to the constructor, so one listener serves every row. Titles pass
 * through setColor, which paints the first match of the keyword stored by setKeyWord.
 */
package com.sysavex.doctor.ui.college.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.News;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.model.Play;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 搜索结果适配器
 */
public class SearchAdapter2 extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied. getCount treats null as empty, but the other methods index it
     * directly.
     */
    private List<BaseSearch> baseSearches;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private LayoutInflater mInflater;
    /**
     * Changed only through setKeyWord. Null or empty leaves titles unhighlighted.
     */
    private String keyWord;
    /**
     * Attached to each row container and to the register icon. Those views carry a position or
     * play id as their tag, which lets one listener tell the rows apart.
     */
    private View.OnClickListener onClickListener;
    View.OnLongClickListener onLongClickListener;
    /**
     * Resolved once from resources. keyword_color paints the matched substring and default_color
     * the text around it in setColor.
     */
    private int keyword_color;
    private int default_color;

    public SearchAdapter2(List<BaseSearch> baseSearches, Context context, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        this.context = context;
        this.baseSearches = baseSearches;
        this.imageLoader = ImageLoadHelper.getImageLoader();
        this.options = ImageLoadHelper.createDocumentImageOptions();
        mInflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
        this.onLongClickListener = onLongClickListener;
        keyword_color = context.getResources().getColor(R.color.blue);
        default_color = context.getResources().getColor(R.color.play_title_6);
    }

    @Override
    public int getViewTypeCount() {
        return 6;
    }

    @Override
    public int getCount() {
        int ret = 0;
        if (baseSearches != null) {
            ret = baseSearches.size();
        }

        return ret;
    }

    @Override
    public Object getItem(int position) {

        return baseSearches.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        int viewType = 2;
        BaseSearch item = baseSearches.get(position);
        if (item.type == 0) {
            viewType = 0;
        } else if (item.type == 2) {
            viewType = 1;
        } else if (item.type == 6) {
            viewType = 2;
        } else if (item.type == 5) {
            viewType = 3;
        } else {
            if (item.type == 3) {
                viewType = 4;
            } else {
                viewType = 5;
            }

        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the raw item.type rather than on the index returned by getItemViewType.
        int type = baseSearches.get(position).type;
        View ret = null;
        switch (type) {
            case 0:
                ret = advancePlay(position, convertView);//预告直播
                break;
            case 2:
                ret = onlineCourse(position, convertView);
                break;
            case 3:
                ret = newList(position, convertView);
                break;
            case 5:
                ret = articleGuide(position, convertView);
                break;
            case 6:
                ret = articleMore(position);
                break;
            case 8:
                ret = noResult(position);
                break;
        }
        return ret;
    }

    /**
     * 没有更多内容
     */
    private View noResult(int position) {
        View ret;
        if (baseSearches.get(position).itme_type == 2) {
            ret = mInflater.inflate(R.layout.item_search_play, null);
        } else {
            ret = mInflater.inflate(R.layout.item_search_article, null);
        }
        return ret;

    }


    /**
     * 资讯
     */
    private View newList(int position, View convertView) {
        // Reuses convertView when one is given. The holder is built only for a freshly inflated
        // view, and that is also the only time listeners are attached, so recycled rows keep their
        // listeners.
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = mInflater.inflate(R.layout.item_news, null);
        }
        NewViewHolder holder = (NewViewHolder) ret.getTag();
        if (holder == null) {
            holder = new NewViewHolder();
            holder.icon = (ImageView) ret.findViewById(R.id.iv_news_icon);
            holder.title = (TextView) ret.findViewById(R.id.tv_news_title);
            holder.content = (TextView) ret.findViewById(R.id.tv_news_content);
            holder.line_new = ret.findViewById(R.id.line_new);
            holder.ll_new = (LinearLayout) ret.findViewById(R.id.ll_new);
            holder.ll_new.setOnClickListener(onClickListener);
            holder.ll_new.setOnLongClickListener(onLongClickListener);
            ret.setTag(holder);
        }
        // Re-tagged on every bind because a recycled view may now stand for a different position.
        // The shared click listeners read this tag.
        holder.ll_new.setTag(position);
        // The cast holds because getView sends only type 3 here, so every type 3 item must be a
        // News.
        News news = (News) baseSearches.get(position);
        setColor(holder.title, news.title, keyWord);
        holder.content.setText(news.source);
        // The image is requested only for a non-empty URL. The shared ImageLoader loads it
        // asynchronously using the document display options.
        if (!TextUtils.isEmpty(news.head_img)) {
            imageLoader.displayImage(news.head_img, holder.icon, options);
        }
        holder.line_new.setVisibility(View.VISIBLE);
        return ret;
    }


    /**
     * 文章和指南
     */
    private View articleGuide(int position, View convertView) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = mInflater.inflate(R.layout.item_article_guide, null);
        }
        ArticleViewHolder holder = (ArticleViewHolder) ret.getTag();
        if (holder == null) {
            holder = new ArticleViewHolder();
            holder.icon = (ImageView) ret.findViewById(R.id.iv_icon);
            holder.title = (TextView) ret.findViewById(R.id.tv_title);
            holder.content = (TextView) ret.findViewById(R.id.tv_source);
            holder.cost = (TextView) ret.findViewById(R.id.tv_cost);
            holder.line_article = ret.findViewById(R.id.line_article);
            holder.sort = (TextView) ret.findViewById(R.id.tv_sort);
            holder.ll_article = (LinearLayout) ret.findViewById(R.id.ll_article);
            holder.ll_article.setOnClickListener(onClickListener);
            holder.ll_article.setOnLongClickListener(onLongClickListener);
            ret.setTag(holder);
        }
        holder.ll_article.setTag(position);
        if (baseSearches.get(position).itme_type == 5) {
            Article article = (Article) baseSearches.get(position);
            setColor(holder.title, article.title, keyWord);
            holder.content.setText(article.source);
            holder.cost.setText("免费");
            // A null or empty tag hides the label, so a recycled row cannot show a previous
            // article's tag.
            if (TextUtils.isEmpty(article.tag) || article.tag.length() == 0) {
                holder.sort.setVisibility(View.GONE);
            } else {
                holder.sort.setText(article.tag);
                holder.sort.setVisibility(View.VISIBLE);

            }
            if (!TextUtils.isEmpty(article.img)) {
                imageLoader.displayImage(article.img, holder.icon, options);
            }

            holder.line_article.setVisibility(View.VISIBLE);
        } else if (baseSearches.get(position).itme_type == 4) {
            Article guide = (Article) baseSearches.get(position);
            setColor(holder.title, guide.title, keyWord);
            holder.content.setText(guide.source);
            holder.cost.setText("免费");
            holder.sort.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(guide.img)) {
                imageLoader.displayImage(guide.img, holder.icon, options);
            }
            holder.line_article.setVisibility(View.VISIBLE);
        }
        return ret;
    }

    /**
     * Caches the item_news child views so that findViewById runs once per inflated row, not on
     * every bind.
     */
    private static class NewViewHolder {
        ImageView icon;
        TextView title;
        TextView content;
        View line_new;
        LinearLayout ll_new;
    }

    /**
     * Caches the item_article_guide views, including the sort label that only itme_type 5 rows
     * show.
     */
    private static class ArticleViewHolder {
        LinearLayout ll_article;
        ImageView icon;
        TextView title;
        TextView content;
        TextView cost;
        View line_article;
        TextView sort;
    }

    /**
     * Binds a type 2 row from an OnlineCourse. Cost is always the fixed free label, and the
     * counters are joined with their unit text: complete 120 gives "120人已学" and credit 3 gives
     * "3学分".
     */
    private View onlineCourse(int position, View convertView) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = mInflater.inflate(R.layout.item_online_course, null);
        }

        OnlineCourseViewHolder holder = (OnlineCourseViewHolder) ret.getTag();
        if (holder == null) {
            holder = new OnlineCourseViewHolder();
            holder.iv_photo = (ImageView) ret.findViewById(R.id.iv_photo);
            holder.tv_title = (TextView) ret.findViewById(R.id.tv_title);
            holder.tv_name = (TextView) ret.findViewById(R.id.tv_name);
            holder.tv_education = (TextView) ret.findViewById(R.id.tv_education);
            holder.tv_hospital = (TextView) ret.findViewById(R.id.tv_hospital);
            holder.tv_department = (TextView) ret.findViewById(R.id.tv_department);
            holder.tv_cost = (TextView) ret.findViewById(R.id.tv_cost);
            holder.tv_xuefen = (TextView) ret.findViewById(R.id.tv_xuefen);
            holder.tv_learning_number = (TextView) ret.findViewById(R.id.tv_learning_number);
            holder.line_search = ret.findViewById(R.id.line_search);
            holder.ll_online = ((LinearLayout) ret.findViewById(R.id.ll_online));
            holder.ll_online.setOnClickListener(onClickListener);
            holder.ll_online.setOnLongClickListener(onLongClickListener);
            holder.vip = ((ImageView) ret.findViewById(R.id.vip));
            ret.setTag(holder);
        }
        OnlineCourse onlineCourse = (OnlineCourse) baseSearches.get(position);
        holder.ll_online.setTag(position);
        setColor(holder.tv_title, onlineCourse.title, keyWord);
        holder.tv_name.setText(onlineCourse.lecturer_name);
        holder.tv_education.setText(onlineCourse.occupation);
        holder.tv_hospital.setText(onlineCourse.hospital);
        holder.tv_department.setText(onlineCourse.department);
        holder.tv_cost.setText("免费");
        holder.tv_learning_number.setText(onlineCourse.complete + "人已学");
        if (!TextUtils.isEmpty(onlineCourse.img)) {
            imageLoader.displayImage(onlineCourse.img, holder.iv_photo, options);
        }
        holder.tv_xuefen.setText(onlineCourse.credit + "学分");
        holder.line_search.setVisibility(View.VISIBLE);
        // course_type 1 shows the vip badge. INVISIBLE rather than GONE keeps the badge's space,
        // so the row layout does not shift between courses.
        if (onlineCourse.course_type == 1) {
            holder.vip.setVisibility(View.VISIBLE);
        } else {
            holder.vip.setVisibility(View.INVISIBLE);
        }
        return ret;
    }


    /**
     * Binds a type 0 row from a Play. itme_type 0 shows a register icon and the time in blue with
     * one clock icon. Any other itme_type removes the register icon and uses a different time
     * colour and icon.
     */
    private View advancePlay(int position, View convertView) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = mInflater.inflate(R.layout.item_foreshow_play, null);
        }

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
            holder.line_search = ret.findViewById(R.id.line_search);
            // The register icon gets only a click listener, no long click. Its tag is set to the
            // play id in the itme_type 0 branch rather than to a position, which separates it from
            // row clicks.
            holder.register_name.setOnClickListener(onClickListener);
            holder.ll_play = (LinearLayout) ret.findViewById(R.id.ll_play);
            holder.ll_play.setOnClickListener(onClickListener);
            holder.ll_play.setOnLongClickListener(onLongClickListener);
            holder.vip = (ImageView) ret.findViewById(R.id.vip);
            ret.setTag(holder);
        }
        holder.ll_play.setTag(position);

        if (baseSearches.get(position).itme_type == 0) {
            Play advancePlay = (Play) baseSearches.get(position);
            setColor(holder.title, advancePlay.title, keyWord);
            holder.name.setText(advancePlay.lecturer_name);
            holder.occupation.setText(advancePlay.occupation);
            holder.hospital.setText(advancePlay.hospital);
            holder.department.setText(advancePlay.department);
            holder.register_name.setVisibility(View.VISIBLE);
            holder.register_name.setTag(advancePlay.id);
            // register 0 shows the ic_register icon, and any other value shows ic_registered_name.
            if (advancePlay.register == 0) {
                holder.register_name.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_register));
            } else {
                holder.register_name.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_registered_name));
            }
            holder.play_time.setText(TimeFormatUtils.simpleTimeFormatPlay(advancePlay.start_time, advancePlay.end_time));
            holder.play_time.setTextColor(context.getResources().getColor(R.color.blue));
            // The WithIntrinsicBounds variant sizes the drawable itself. The other branch sets the
            // bounds by hand first, because setCompoundDrawables draws with whatever bounds the
            // drawable already has.
            holder.play_time.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_advance_time, 0, 0, 0);
            if (!TextUtils.isEmpty(advancePlay.live_img)) {
                imageLoader.displayImage(advancePlay.live_img, holder.icon, options);
            }

            holder.line_search.setVisibility(View.VISIBLE);
            if (advancePlay.course_type == 1) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                holder.vip.setVisibility(View.INVISIBLE);
            }
        } else {
            Play advancePlay = (Play) baseSearches.get(position);
            setColor(holder.title, advancePlay.title, keyWord);
            holder.name.setText(advancePlay.lecturer_name);
            holder.occupation.setText(advancePlay.occupation);
            holder.hospital.setText(advancePlay.hospital);
            holder.department.setText(advancePlay.department);
            // GONE takes the register icon out of the layout, so it neither shows nor receives
            // clicks on these rows.
            holder.register_name.setVisibility(View.GONE);
            holder.play_time.setText(TimeFormatUtils.simpleTimeFormatPlay(advancePlay.start_time, advancePlay.end_time));
            holder.play_time.setTextColor(context.getResources().getColor(R.color.play_content_9));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_old_time);
            drawable.setBounds(0, 0, drawable.getMinimumHeight(), drawable.getMinimumWidth());
            holder.play_time.setCompoundDrawables(drawable, null, null, null);
            if (!TextUtils.isEmpty(advancePlay.live_img)) {
                imageLoader.displayImage(advancePlay.live_img, holder.icon, options);
            }

            holder.line_search.setVisibility(View.VISIBLE);
            if (advancePlay.course_type == 1) {
                holder.vip.setVisibility(View.VISIBLE);
            } else {
                holder.vip.setVisibility(View.INVISIBLE);
            }
        }
        return ret;
    }

    /**
     * Holds every view an item_foreshow_play row updates, so both itme_type branches can rebind a
     * recycled row.
     */
    private static class AdvanceViewHolder {
        LinearLayout ll_play;
        ImageView icon;
        TextView title;
        TextView name;
        TextView occupation;
        TextView hospital;
        TextView department;
        TextView play_time;
        ImageView register_name;
        View line_search;
        ImageView vip;
    }

    /**
     * Caches the item_online_course views, including the vip badge toggled by course_type.
     */
    private static class OnlineCourseViewHolder {
        LinearLayout ll_online;
        private ImageView iv_photo;
        private TextView tv_title;
        private TextView tv_name;
        private TextView tv_education;
        private TextView tv_hospital;
        private TextView tv_department;
        private TextView tv_cost;
        private TextView tv_xuefen;
        private TextView tv_learning_number;
        private View line_search;
        ImageView vip;
    }


    /**
     * Builds a section header row for type 6. It always inflates a new view, so this holder is
     * only a local bundle and is never stored as a tag. The header text is the item's title.
     */
    private View articleMore(int position) {
        View ret = mInflater.inflate(R.layout.item_articlel_more, null);
        ArticleMoreViewHolder holder = new ArticleMoreViewHolder();
        holder.ll_article_more = ((LinearLayout) ret.findViewById(R.id.ll_more_book));
        holder.ll_article_more.setOnClickListener(onClickListener);
        holder.tv_hint = (TextView) ret.findViewById(R.id.tv_search_hint);
        holder.ll_article_more.setTag(position);
        holder.tv_hint.setText(baseSearches.get(position).title);
        holder.tv_more = (TextView) ret.findViewById(R.id.tv_more);
        // itme_type 1 and 2 hide the spit view and leave tv_more as the layout defines it. Any
        // other itme_type shows spit and lets title_type decide: 1 shows tv_more and makes the
        // header clickable, and any other value hides it and disables clicks.
        if (baseSearches.get(position).itme_type == 2) {
            ret.findViewById(R.id.spit).setVisibility(View.GONE);
        } else if (baseSearches.get(position).itme_type == 1) {
            ret.findViewById(R.id.spit).setVisibility(View.GONE);
        } else {

            if (baseSearches.get(position).title_type == 1) {
                holder.tv_more.setVisibility(View.VISIBLE);
                holder.ll_article_more.setClickable(true);
            } else {
                holder.tv_more.setVisibility(View.GONE);
                holder.ll_article_more.setClickable(false);
            }
            ret.findViewById(R.id.spit).setVisibility(View.VISIBLE);
        }

        return ret;
    }


    /**
     * Splits a '|'-separated string, so "a|b" gives {"a", "b"}. Null or empty input returns null
     * instead of an array.
     */
    private String[] getTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            return tag.split("\\|");
        } else {
            return null;
        }
    }

    private static class ArticleMoreViewHolder {
        LinearLayout ll_article_more;
        TextView tv_hint;
        TextView tv_more;
    }


    /**
     * 改变字体颜色
     *
     * @param textView
     * @param content
     * @param keyword
     */
    private void setColor(TextView textView, String content, String keyword) {
        // Null or empty content or keyword falls back to plain text with no spans.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyword)) {
            textView.setText(content);
            return;
        }

        SpannableStringBuilder mSpannableStringBuild = new SpannableStringBuilder(content);
        ForegroundColorSpan keywordSpan = new ForegroundColorSpan(keyword_color);
        ForegroundColorSpan contentSpan = new ForegroundColorSpan(default_color);
        // indexOf finds only the first occurrence. With start_pos -1 and a keyword shorter than
        // the title, no branch runs, so the builder has no spans and the TextView's own colour
        // shows.
        int start_pos = content.indexOf(keyword);
        int key_length = keyword.length();
        int length = content.length();
        LogUtils.d("key", start_pos + "---->key" + key_length + "----->总" + length);
        // This compares lengths only, so a keyword as long as the title colours the whole title.
        if (key_length == length) {
            mSpannableStringBuild.setSpan(keywordSpan,
                    0,
                    length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (start_pos == 0) {

            // When the title starts with the keyword, only that prefix gets a span. The rest keeps
            // the TextView's own colour.
            mSpannableStringBuild.setSpan(keywordSpan,
                    0,
                    key_length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } else if (start_pos > 0) {
            // A match inside the title gets three spans. For example, title "abcde" and keyword
            // "cd" give start_pos 2, so default colour covers 0–2, keyword colour 2–4 and default
            // colour 4–5, with end indices exclusive.
            mSpannableStringBuild.setSpan(contentSpan,
                    0,
                    start_pos,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            mSpannableStringBuild.setSpan(keywordSpan,
                    start_pos,
                    start_pos + key_length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mSpannableStringBuild.setSpan(contentSpan,
                    start_pos + key_length,
                    length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        }

        textView.setText(mSpannableStringBuild);

    }

    /**
     * Stores the term that setColor uses on later binds. Rows already on screen keep their old
     * colouring until the list binds them again.
     */
    public void setKeyWord(String key_word) {
        this.keyWord = key_word;

    }
}
