/*
 * Lists courses from CourseController.onlineCourse, with 1 as the fourth argument, in an XListView
 * that supports pull-down refresh and pull-up paging. A refresh empties datas and requests id 0
 * with "down". Paging requests the items that follow the smallest id currently held, with "up".
 * Replies are appended to datas and shown through OnlineCourseAdapter, and a row tap opens
 * OnlineVideoPlayActivity with the row's id.
 */
package com.sysavex.doctor.ui.college;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.OnlineCourse;
import com.sysavex.doctor.ui.college.adapter.OnlineCourseAdapter;
import com.sysavex.doctor.ui.college.collegenew.OnlineVideoPlayActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class EntryRequiredFragment extends Fragment implements XListView.IXListViewListener,AdapterView.OnItemClickListener,View.OnClickListener{
    /**
     * Number of items requested per page.
     */
    private static final int SIZE=10;
    private CourseController courseController=CourseController.getInstance();
    private XListView listView;
    /**
     * The adapter renders this list. Every mutation here is followed by notifyDataSetChanged.
     */
    private List<BaseSearch> datas;
    private OnlineCourseAdapter adapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_entry_required,container,false);
        listView= (XListView) view.findViewById(R.id.lv_list);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        datas=new ArrayList<>();
        adapter=new OnlineCourseAdapter(getActivity(),datas,this);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads only after onCreateView has created listView and adapter, which loadData and its
        // callbacks both use.
        loadData(true);
    }
    private void loadData(boolean refresh){
        String opt;
        int id;
        if (refresh){
            id=0;
            opt="down";
            // The list is emptied as soon as a refresh starts, not when the reply arrives, so a
            // failed refresh shows no rows.
            datas.clear();
            adapter.notifyDataSetChanged();
        }else {
            // Scans the whole list for the lowest id, since rows are not assumed to be sorted.
            // Example: ids 8, 3, 5 give id 3. With no rows the request falls back to id 0.
            if (datas.size()>0){
                id=datas.get(0).id;
                for (int i=0;i<datas.size();i++){
                    if (id>datas.get(i).id){
                        id=datas.get(i).id;
                    }
                }
            }else {
                id=0;
            }
            opt="up";
        }
        // The arguments are cursor id, direction, page size, the constant 1 and an empty string.
        courseController.onlineCourse(id, opt, SIZE, 1,"", new TaskListener<List<OnlineCourse>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<OnlineCourse> onlineCourses) {
                if (onlineCourses!=null){
                    // One append path serves both cases, because a refresh has already cleared
                    // datas. A null list adds nothing but still reaches onTaskFinish.
                    datas.addAll(onlineCourses);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                LogUtils.d("人门必修",reason);
            }

            @Override
            public void onTaskFinish() {
                // Stops whichever indicator started this load and stamps the refresh time, passed
                // in seconds since the epoch.
                listView.stopRefresh();
                listView.stopLoadMore();
                listView.setRefreshTime(TimeFormatUtils.simpleTimeFormat(System.currentTimeMillis()/1000));
            }
        });
    }
    @Override
    public void onRefresh(XListView listView) {
        loadData(true);
    }

    @Override
    public void onLoadMore(XListView listView) {
        loadData(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Intent intent=new Intent(getActivity(), OnlineVideoPlayActivity.class);
        // The list's header rows occupy the first positions, so they are subtracted to index
        // datas. With one header, position 1 is datas.get(0).
        intent.putExtra("id",datas.get(i-listView.getHeaderViewsCount()).id);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

    }
}
