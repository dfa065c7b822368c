/*
 * Binds a list of Article objects to item_article_guide rows showing title, source and image, and
 * forwards taps on each row's layout to the listener passed in. A ViewHolder stored in the row's
 * tag caches the child views, so recycled rows skip the lookups.
 */
package com.sysavex.doctor.ui.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ArticleAdapter extends BaseAdapter {
    private Context context;
    private List<Article> datas;
    private View.OnClickListener onClickListener;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * The list is held by reference, so callers change it and then call notifyDataSetChanged. The
     * image loader and display options are fetched once per adapter.
     */
    public ArticleAdapter(Context context, List<Article> datas
            , View.OnClickListener onClickListener) {
        this.context = context;
        this.datas = datas;
        this.onClickListener = onClickListener;

        imageLoader = ImageLoadHelper.getImageLoader();
        options = ImageLoadHelper.createDocumentImageOptions();
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be created before any data exists.
        int ret = 0;
        if (datas != null){
            ret = datas.size();
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = null;
        if (convertView != null){
            ret = convertView;
        }
        else{
            ret = LayoutInflater.from(context).inflate(R.layout.item_article_guide
                    ,parent,false);
        }

        // Only a freshly inflated row lacks a holder, so the child lookups and the listener
        // attachment happen once per row view.
        ViewHolder holder = (ViewHolder)ret.getTag();
        if (holder == null){
            holder = new ViewHolder();
            holder.iv_article_icon = (ImageView)ret.findViewById(R.id.iv_icon);
            holder.tv_article_title = (TextView)ret.findViewById(R.id.tv_title);
            holder.tv_article_content = (TextView)ret.findViewById(R.id.tv_source);
            holder.tv_article_cost = (TextView)ret.findViewById(R.id.tv_cost);
            holder.tv_article_sort = (TextView)ret.findViewById(R.id.tv_sort);
            holder.ll_article = (LinearLayout)ret.findViewById(R.id.ll_article);
            holder.ll_article.setOnClickListener(onClickListener);
            // The sort label is hidden on every row this adapter builds.
            holder.tv_article_sort.setVisibility(View.GONE);
            ret.setTag(holder);

        }

        // The position is rewritten on each bind so a recycled row reports its current index to
        // the click listener.
        holder.ll_article.setTag(position);
        Article littrature = datas.get(position);
        holder.tv_article_title.setText(littrature.title);
        holder.tv_article_content.setText(littrature.source);
        // The icon is filled from the article's img URL using the shared document image options.
        imageLoader.displayImage(littrature.img,holder.iv_article_icon,options);

        return ret;
    }

    private static class ViewHolder
    {
        ImageView iv_article_icon;
        TextView tv_article_title, tv_article_content, tv_article_cost,tv_article_sort;
        LinearLayout ll_article;
    }
}
