/*
 * Renders InformationFragment's mixed list of section headers, literature articles and news from
 * one list of BaseSearch items, picking a layout for each item from its type field. getView
 * dispatches to newList, articleGuide or title. getItemViewType maps the same types to four view
 * types, so the ListView hands back only a recycled view of the matching layout. The list is
 * shared by reference with its owner, and guide_cound, set by the owner after each literature
 * load, decides which article rows draw a divider.
 */
package com.sysavex.doctor.ui.consultation.adapter;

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
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.News;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InforAdapter extends BaseAdapter {

    private List<BaseSearch> baseSearches;
    private Context context;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;
    private LayoutInflater mInflater;
    private View.OnClickListener onClickListener;
    /**
     * Number of literature rows last shown; articleGuide compares it against raw list positions.
     */
    private int guide_cound;

    public InforAdapter(List<BaseSearch> baseSearches, Context context,
                        View.OnClickListener onClickListener) {
        this.context = context;
        this.baseSearches = baseSearches;
        imageLoader = ImageLoadHelper.getImageLoader();
        options = ImageLoadHelper.createDocumentImageOptions();
        mInflater = LayoutInflater.from(context);
        this.onClickListener = onClickListener;
    }

    @Override
    public int getViewTypeCount() {
        // Must exceed the largest value getItemViewType returns; that method returns 0 to 3.
        return 4;
    }

    @Override
    public int getCount() {
        return baseSearches.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        // Type 3 is news, 5 an article or guide, and 6 a section header. Any other type gets a
        // plain text row, inflated fresh on each call.
        int type = baseSearches.get(position).type;
        switch (type) {
            case 3:
                ret = newList(position, convertView);
                break;
            case 5:
                ret = articleGuide(position, convertView);
                break;
            case 6:
                ret = title(position, convertView);
                break;
            default:
                ret = LayoutInflater.from(context).inflate(R.layout.item_listview_text, null);
                break;
        }
        return ret;
    }

    /**
     * Reusing convertView is sound here because news rows have their own view type, so the
     * ListView only passes back an item_news row.
     */
    private View newList(int position, View convertView) {
        View ret = null;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = mInflater.inflate(R.layout.item_news, null);
        }

        // Holder lookup through the row tag; the child lookups and the listener attachment happen
        // once per row view.
        NewViewHolder holder = (NewViewHolder) ret.getTag();
        if (holder == null) {
            holder = new NewViewHolder();
            holder.icon = (ImageView) ret.findViewById(R.id.iv_news_icon);
            holder.title = (TextView) ret.findViewById(R.id.tv_news_title);
            holder.content = (TextView) ret.findViewById(R.id.tv_news_content);
            holder.time = (TextView) ret.findViewById(R.id.tv_time);
            holder.line_new = ret.findViewById(R.id.line_new);
            holder.ll_new = (LinearLayout)ret.findViewById(R.id.ll_new);
            holder.ll_new.setOnClickListener(onClickListener);
            ret.setTag(holder);
        }
        // The position tag lets onClick read the News item back from the shared list by index.
        holder.ll_new.setTag(position);
        News news = (News) baseSearches.get(position);
        holder.title.setText(news.title);
        holder.content.setText(news.source);
        // created is shown as a date only, in yyyy-MM-dd form.
        holder.time.setText(TimeFormatUtils.simpleTimeFormat(news.created, "yyyy-MM-dd"));
        if(!TextUtils.isEmpty(news.head_img)) {
            imageLoader.displayImage(news.head_img, holder.icon, options);
        }
        holder.line_new.setVisibility(View.VISIBLE);
        return ret;
    }
    /**
     * Inflates a new header view on every call and ignores convertView, so no holder is stored in
     * the tag. A title_type of 5 selects the literature header, whose tv_more view is wired to the
     * click listener; any other title_type gets the news header with a colored title and a left
     * icon.
     */
    private View title(int position, View convertView) {
        BaseSearch baseSearch = baseSearches.get(position);
        TitleViewHolder holder = new TitleViewHolder();
        View ret = null;
        if(baseSearch.title_type == 5)
        {
            ret = mInflater.inflate(R.layout.item_article_title,null);
            holder.tv_more = (TextView) ret.findViewById(R.id.tv_more);
            holder.tv_more.setOnClickListener(onClickListener);
            holder.title = (TextView) ret.findViewById(R.id.tv_title);
        }else {
            ret = mInflater.inflate(R.layout.item_comment_title,null);
            holder.title = (TextView) ret.findViewById(R.id.tv_title);
            holder.title.setTextColor(context.getResources().getColor(R.color.newsColor));
            Drawable drawable = context.getResources().getDrawable(R.drawable.ic_news);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumWidth());
            holder.title.setCompoundDrawables(drawable,null,null,null);
        }
        holder.title.setText(baseSearch.title);
        return ret;
    }

    /**
     * Binds an article (itme_type 5) or a guide (itme_type 4) into item_article_guide. Guides may
     * show the tag label; articles always hide it.
     */
    private View articleGuide(int position, View convertView) {
        View ret = null;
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
            ret.setTag(holder);
        }
        // The position tag lets onClick cast the row at that index back to Article.
        holder.ll_article.setTag(position);
        if (baseSearches.get(position).itme_type == 5) {
            Article article = (Article) baseSearches.get(position);
            holder.title.setText(article.title);
            holder.content.setText(article.source);
            holder.cost.setText("免费");
            holder.sort.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(article.img)) {
                imageLoader.displayImage(article.img, holder.icon, options);
            }
        } else if (baseSearches.get(position).itme_type == 4) {
            Article guide = (Article) baseSearches.get(position);
            holder.title.setText(guide.title);
            holder.content.setText(guide.source);
            holder.cost.setText("免费");
            if (TextUtils.isEmpty(guide.tag)) {
                holder.sort.setVisibility(View.GONE);
            } else {
                holder.sort.setVisibility(View.VISIBLE);
                tag(guide.tag, holder.sort);
            }
            if (!TextUtils.isEmpty(guide.img)) {
                imageLoader.displayImage(guide.img, holder.icon, options);
            }
        }

        // Compares the raw list position, which counts the header at index 0, with guide_cound.
        // Example: a header at 0 and three articles at 1 to 3 with guide_cound 3 show the line on
        // positions 1 and 2 and hide it on 3, so the divider appears between literature rows but
        // not under the last one.
        if(position<guide_cound)
        {
            holder.line_article.setVisibility(View.VISIBLE);
            LogUtils.d("line","show"+position+"<"+guide_cound);
        }else {
            holder.line_article.setVisibility(View.GONE);
            LogUtils.d("line","hide"+position+">"+guide_cound);
        }
            return ret;

    }

    @Override
    public int getItemViewType(int position) {
        BaseSearch item = baseSearches.get(position);
        if (item.type == 6)
            return 0;
        else if (item.type == 5)
            return 1;
        else if (item.type == 3)
            return 2;
        else
            return 3;
    }

    private static class ArticleViewHolder {
        ImageView icon;
        TextView title, content, cost, sort;
        LinearLayout ll_article;
        View line_article;
    }

    private static class NewViewHolder {
        ImageView icon;
        TextView title, content, time;
        View line_new;
        LinearLayout ll_new;
    }

    private static class TitleViewHolder {
        TextView title,tv_more;
    }

    /**
     * The three known tag strings get their text and a left icon; any other tag leaves the label
     * as it was.
     */
    private void tag(String tag, TextView view) {
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals("腹膜透析")) {
                view.setText("腹膜透析");
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_fumo);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                view.setCompoundDrawables(drawable, null, null, null);
            } else if (tag.equals("血液透析")) {
                view.setText("血液透析");
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_blood);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                view.setCompoundDrawables(drawable, null, null, null);
            } else if (tag.equals("肾脏移植")) {
                view.setText("肾脏移植");
                Drawable drawable = context.getResources().getDrawable(R.drawable.ic_shengzang);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumWidth());
                view.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * Called by the fragment after each literature load with the number of article rows, from 0 to
     * 3; takes effect on the next notifyDataSetChanged.
     */
    public void setGuide_cound(int guide_cound) {
        this.guide_cound = guide_cound;
    }
}
