/*
 * Builds a search result page as a short list of sections, each section row holding a titled
 * PullListView with its own inner adapter. The SearchType at each position picks the section: 0
 * shows advancePlaysList, 1 shows playsList and 2 shows onlineCoursesList. The item and click
 * listeners are read while a section row is built, so they need setting before the list is first
 * shown.
 */
package com.sysavex.doctor.ui.college.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.PullListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Play;
import com.sysavex.doctor.model.SearchType;

import java.util.List;

public class SearchAdapter extends BaseAdapter implements View.OnClickListener {

    private Context context;
    /**
     * Given to each inner list once, when its holder is created; section rows built before
     * setItemClickListener keep no item listener.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Passed to each new AdvancePlayAdapter at bind time.
     */
    private View.OnClickListener onClickListener;
    private List<Play> playsList;
    private List<Play> advancePlaysList;
    private List<BaseSearch> onlineCoursesList;
    private List<SearchType> searchType;

    /**
     * All lists are kept by reference; rebinding a section shows their current contents.
     */
    public SearchAdapter(List<Play> playsList, List<Play> advancePlaysList, List<BaseSearch> onlineCoursesList, List<SearchType> searchType, Context context) {
        this.playsList = playsList;
        this.advancePlaysList = advancePlaysList;
        this.onlineCoursesList = onlineCoursesList;
        this.context = context;
        this.searchType = searchType;
    }


    public void setItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        // One row per SearchType section; a null list gives none.
        int ret = 0;
        if (searchType != null) {
            ret = searchType.size();
        }
        return ret;
    }

    @Override
    public Object getItem(int position) {
        return searchType.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        SearchType item = searchType.get(position);
        return item.getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each builder reuses convertView, which ListView only supplies from a row of the same
        // view type, so its holder matches.
        int type = searchType.get(position).getType();
        View ret = null;
        switch (type) {
            case 0:
                ret = advancePlay(convertView, parent);
                break;
            case 1:
                ret = oldPlayList(convertView, parent);
                break;
            case 2:
                ret = onlineCourse(convertView, parent);
                break;
        }
        return ret;
    }

    private View oldPlayList(View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_search_listview, parent, false);
        }
        TitleViewHolder holder = (TitleViewHolder) ret.getTag();
        if (holder == null) {
            holder = new TitleViewHolder();
            holder.title = (TextView) ret.findViewById(R.id.tv_search_title);
            // The inner list and its item listener are set up once per inflated section row.
            holder.listView = (PullListView) ret.findViewById(R.id.list_search);
            holder.ll_more_book = (LinearLayout) ret.findViewById(R.id.ll_more_book);
            holder.listView.setOnItemClickListener(itemClickListener);
            ret.setTag(holder);
        }

        holder.title.setText("往期直播");
        // A new inner adapter is created on every bind, so the nested list reflects playsList as
        // it is now.
        OldPlayAdapter adapter = new OldPlayAdapter(context, playsList);
        holder.listView.setAdapter(adapter);

        return ret;
    }

    private View onlineCourse(View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_search_listview, parent, false);
        }
        TitleViewHolder holder = (TitleViewHolder) ret.getTag();
        if (holder == null) {
            holder = new TitleViewHolder();
            holder.title = (TextView) ret.findViewById(R.id.tv_search_title);
            holder.listView = (PullListView) ret.findViewById(R.id.list_search);
            holder.listView.setOnItemClickListener(itemClickListener);
            ret.setTag(holder);
        }

        holder.title.setText("在线课程");
        // This adapter is passed as the click listener, so taps on course and interview rows reach
        // its onClick.
        OnlineCourseAdapter adapter = new OnlineCourseAdapter(context, onlineCoursesList, this);
        holder.listView.setAdapter(adapter);

        return ret;
    }

    private View advancePlay(View convertView, ViewGroup parent) {
        View ret;
        if (convertView != null) {
            ret = convertView;
        } else {
            ret = LayoutInflater.from(context).inflate(R.layout.item_search_listview, parent, false);
        }
        TitleViewHolder holder = (TitleViewHolder) ret.getTag();
        if (holder == null) {
            holder = new TitleViewHolder();
            holder.title = (TextView) ret.findViewById(R.id.tv_search_title);
            holder.listView = (PullListView) ret.findViewById(R.id.list_search);
            holder.listView.setOnItemClickListener(itemClickListener);
            ret.setTag(holder);
        }

        holder.title.setText("预告直播");
        // The click listener is read here at bind time, unlike the item listener, which is fixed
        // when the holder is created.
        AdvancePlayAdapter adapter = new AdvancePlayAdapter(context, advancePlaysList, onClickListener);
        holder.listView.setAdapter(adapter);

        return ret;
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * Shared by all three section kinds because they inflate the same item_search_listview layout;
     * only past-play sections fill ll_more_book.
     */
    private static class TitleViewHolder {
        TextView title;
        PullListView listView;
        LinearLayout ll_more_book;

    }
}
