/*
 * Shows the description and lecturer details from an OnlineDetail (name, hospital, occupation,
 * department, biography and head image) as a single row in a list with no paging. The host calls
 * addIntroduceData once the view exists, and the fragment copies the fields into one reused
 * Introduce that is the list's only row. The comment bar is hidden, and a swipe refresh only stops
 * the spinner.
 */
package com.sysavex.doctor.ui.college;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.model.BaseDetail;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.Introduce;
import com.sysavex.doctor.model.OnlineDetail;
import com.sysavex.doctor.ui.college.adapter.IntroduceAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroduceFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
    private XListView listView;
    private IntroduceAdapter adapter;
    private List<BaseDetail> datas;
    private LinearLayout ll_comment;
    private Introduce introduce;
    private SwipeRefreshLayout layout_refresh;
    private int id;

    /**
     * Stores the given id in the arguments under "id"; onCreateView reads it back with 0 as the
     * default.
     */
    public static IntroduceFragment getInstance(int live_id) {
        IntroduceFragment introduceFragment = new IntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("id", live_id);
        introduceFragment.setArguments(bundle);
        return introduceFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_introduce, null);
        id =getArguments().getInt("id", 0);
        layout_refresh = (SwipeRefreshLayout) ret.findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);
        layout_refresh.setColorSchemeResources(R.color.center);
        layout_refresh.setProgressBackgroundColor(android.R.color.white);
        layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
        initView(ret);

        return ret;
    }
    private void initView(View view){
        listView = (XListView)view.findViewById(R.id.list_introduce);
        // Both pull gestures are off; the list only ever holds the one introduction row.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        // introduce is created here, so it is null until onCreateView has run, and
        // addIntroduceData calls made before that are ignored by its null check.
        introduce=new Introduce();
        datas = new ArrayList<BaseDetail>();
        adapter = new IntroduceAdapter(getActivity(), this, datas);
        listView.setAdapter(adapter);
        ll_comment=(LinearLayout)view.findViewById(R.id.ll_comment);
        ll_comment.setVisibility(View.GONE);
    }

    public void addIntroduceData(OnlineDetail onlineDetail){
        if(introduce!=null) {
            // Clearing first keeps exactly one row; the same Introduce object is overwritten on
            // every call.
            datas.clear();
            introduce.descriptions = onlineDetail.descriptions;
            introduce.name = onlineDetail.lecturer_name;
            introduce.hospital = onlineDetail.hospital;
            introduce.occupation = onlineDetail.occupation;
            introduce.department = onlineDetail.department;
            introduce.lecturer_descriptions = onlineDetail.Lecturer_descriptions;
            introduce.headimg = onlineDetail.lecturer_headimg;
            introduce.type = Constant.INTRODUCE;
            datas.add(introduce);
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded; the spinner is just stopped.
        layout_refresh.setRefreshing(false);
    }
}
