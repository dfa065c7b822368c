/*
 * Shows upcoming and past live sessions as one sectioned list, with swipe-to-refresh and load-more
 * paging. loadAdvance fills advancePlayList and loadOld fills playsList, and each clears the
 * displayed list baseSearchList. Once both have finished, counted in finishedLoads, refreshData
 * rebuilds baseSearchList as two titled sections. The pair of loads runs on start, on swipe, on
 * login or logout and after a successful sign-up. Row and button clicks come back through onClick,
 * which opens a detail screen or, for sign-up, asks to log in first.
 */
package com.sysavex.doctor.ui.college;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.widget.LoadMoreListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.controller.CourseController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.BaseSearch;
import com.sysavex.doctor.model.Constant;
import com.sysavex.doctor.model.Play;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.ui.account.RegisterActivity;
import com.sysavex.doctor.ui.college.adapter.ExpertPlayAdapter;
import com.sysavex.doctor.ui.college.collegenew.PlayDetailActivity;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpertPlayFragment extends Fragment implements View.OnClickListener,AuthStateChangedListener,SwipeRefreshLayout.OnRefreshListener{

    private static final String TAG = ExpertPlayFragment.class.getSimpleName();
    /**
     * Built in initDialog and shown when a logged-out user taps the sign-up button; its cancel and
     * register buttons are handled in onClick.
     */
    private Dialog login_dialog;
    private CourseController courseController=CourseController.getInstance();
    AccountController accountCoutroller=AccountController.getInstance();

    /**
     * Upcoming sessions from the last loadAdvance. refreshData copies them into the first section.
     */
    private List<Play> advancePlayList;
    /**
     * Past sessions, sorted newest first by sortTime. This list backs the second section, and
     * loadOldMore computes its paging cursor from it.
     */
    private List<Play> playsList;
    /**
     * The rows the adapter actually displays: section titles, sessions and placeholder rows. It is
     * rebuilt by refreshData and extended by loadOldMore.
     */
    private List<BaseSearch> baseSearchList;
    private ExpertPlayAdapter adapter;
    private LoadMoreListView listView;
    private SwipeRefreshLayout layout_refresh;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View ret = inflater.inflate(R.layout.fragment_expert_play,container, false);
        layout_refresh = (SwipeRefreshLayout) ret.findViewById(R.id.layout_refresh);
        layout_refresh.setOnRefreshListener(this);
        layout_refresh.setColorSchemeResources(R.color.center);
        layout_refresh.setProgressBackgroundColor(android.R.color.white);
        layout_refresh.setSize(SwipeRefreshLayout.DEFAULT);
        initView(ret);

        return  ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The dialog and both loads need the attached activity, and the loads' callbacks use the
        // adapter and layout_refresh created in onCreateView.
        initDialog();
        loadAdvance();
        loadOld();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initView, which runs for each view created.
        accountCoutroller.removeAuthStateChangedListener(this);
    }

    private void initDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_login, null);
        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_register = (TextView) view.findViewById(R.id.tv_register);
        tv_cancle.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        login_dialog = new Dialog(getActivity(), R.style.circleDialog);
        login_dialog.setContentView(view);

    }

    private void initView(View view) {
        // The lists are created per view, so a recreated view starts empty and its adapter gets
        // the new baseSearchList.
        playsList=new ArrayList<>();
        advancePlayList=new ArrayList<>();
        baseSearchList=new ArrayList<>();
        listView = (LoadMoreListView) view.findViewById(R.id.list_play);
        listView.setLoadMore(true);
        // The adapter is given this fragment as its click listener, so taps on row views arrive in
        // onClick with a position or id in the view's tag.
        adapter = new ExpertPlayAdapter(getActivity(),this,baseSearchList);
        listView.setAdapter(adapter);
        accountCoutroller.addAuthStateChangedListener(this);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Paging continues the past-sessions section only. It does not touch finishedLoads
                // or the upcoming list.
                loadOldMore(true);
            }
        });


    }
    /**
     *加载直播播放列表
     */
    private void loadAdvance() {
        courseController.getAdvancePlaylist("",new TaskListener<List<Play>>() {
            @Override
            public void onTaskStart() {
                LogUtils.d("预告直播","start");
            }

            @Override
            public void onTaskSuccess(List<Play> plays) {
                // The displayed rows are dropped at once, and refreshData fills them again only
                // after both loads finish. Until then the list shows nothing.
                baseSearchList.clear();
                adapter.notifyDataSetChanged();
                    advancePlayList.clear();
                    advancePlayList.addAll(plays);
                    // The adapter is told how many upcoming sessions there are, apart from the
                    // rows it renders.
                    adapter.setAdvance_count(plays.size());
            }

            @Override
            public void onTaskFaild(int i, String s) {
                LogUtils.d("预告直播",s);
                // On failure the rows are still cleared, so onTaskFinish's rebuild still produces
                // both sections from whatever lists are held.
                baseSearchList.clear();
                adapter.notifyDataSetChanged();
                UIUtils.toast(s);
            }

            @Override
            public void onTaskFinish() {

                // finishedLoads counts finished loads of the pair. Example: a refresh starts both
                // loads. The first to finish makes it 1 and only stops the spinner. The second makes
                // it 2, rebuilds the list and resets it to 0.
                synchronized (this) {
                    finishedLoads++;
                    layout_refresh.setRefreshing(false);
                    if (finishedLoads == 2) {
                        refreshData();
                        finishedLoads=0;
                    }
                }
            }


        });
    }

    /**
     * Shared by loadAdvance and loadOld. Every caller must start both loads, or finishedLoads never
     * reaches 2 and the list is not rebuilt.
     */
    private int finishedLoads;
    @Override
    public void onRefresh() {
        loadAdvance();
        loadOld();

    }

    /**
     * 加载往期直播数据
     */
    private void loadOld() {
        // This call always fetches the first page: cursor 0, direction "down", 10 items. Older
        // pages come from loadOldMore.
        int id=0;
        String opt="down";
        courseController.getOldPlayList(id, opt, 10,"", new TaskListener<List<Play>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Play> plays) {
                baseSearchList.clear();
                adapter.notifyDataSetChanged();
                playsList.clear();
                // playsList was just cleared, and sortTime refills it only when the reply is
                // non-empty, so an empty reply leaves the past section with its placeholder row.
                sortTime(plays);
            }

            @Override
            public void onTaskFaild(int i, String s) {
                LogUtils.d("old", s);
                baseSearchList.clear();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFinish() {

                synchronized (this) {
                    // Stops the spinner on each finish, as loadAdvance does. The rebuild below
                    // waits for the second of the pair.
                    layout_refresh.setRefreshing(false);
                    finishedLoads++;
                    if (finishedLoads == 2) {
                        refreshData();
                        finishedLoads=0;
                    }
                }

            }
        });
    }

    private void loadOldMore(final boolean refresh){
        int id;
        String opt="up";
        // The cursor is the smallest id in playsList, sent with "up". Example: ids 40, 37, 45 give
        // 37. The loop starts at index 1 because index 0 seeded the value.
        if (playsList.size()==0){//没有数据
            id=0;
            LogUtils.d("more","");
        }else {
            id=playsList.get(0).id;
            for (int i=1;i<playsList.size();i++){
                if (id>playsList.get(i).id){
                    id=playsList.get(i).id;
                }
            }
        }
        courseController.getOldPlayList(id, opt, 10, "", new TaskListener<List<Play>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Play> plays) {
                // sortTime replaces playsList with this page when the page is non-empty. The next
                // load-more then computes its cursor from this page alone.
                sortTime(plays);
                if (plays.size()>0){
                    // The sorted page is appended after the rows already shown, so earlier pages
                    // stay in the list.
                    baseSearchList.addAll(playsList);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskFaild(int i, String s) {
                LogUtils.d("old", s);
            }

            @Override
            public void onTaskFinish() {
                // This call runs on success and on failure, so the list can fire another load-more
                // after either outcome.
                listView.loadMoreFinish();
            }
        });
    }



    /**
     * Appends rather than replaces; the load callbacks clear baseSearchList before this runs. Each
     * section is a title row followed by its sessions, or by a placeholder row of type 8 when the
     * section is empty. Example: 2 upcoming and 0 past sessions give 5 rows: title, 2 sessions,
     * title, placeholder.
     */
    private void refreshData(){
        BaseSearch title=new BaseSearch("预告直播",6);
        title.title_type=3;
        baseSearchList.add(title);
        if (advancePlayList.size()>0){
            baseSearchList.addAll(advancePlayList);
            LogUtils.d("直播",advancePlayList.size()+"个数");
        }else {
            baseSearchList.add(new BaseSearch("没有数据",8));
        }
        BaseSearch bs=new BaseSearch("往期直播",6);
        bs.title_type=4;
        baseSearchList.add(bs);
        if (playsList.size()>0){
            baseSearchList.addAll(playsList);
            LogUtils.d("直播",playsList.size()+"个数");
        }else {
            baseSearchList.add(new BaseSearch("没有数据",8));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 预约报名
     * @param playId
     */
    private void registerName(int playId){
        courseController.registerName(playId, new TaskListener<String>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(String s) {
                UIUtils.toast(s);
                // A successful sign-up reloads both lists, so finishedLoads reaches 2 and the
                // sections are rebuilt.
                loadAdvance();
                loadOld();
            }

            @Override
            public void onTaskFaild(int i, String s) {
                UIUtils.toast(s);
            }

            @Override
            public void onTaskFinish() {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.tv_cancel :
                login_dialog.dismiss();
                break;
            case R.id.tv_register://跳转到注册页面
                login_dialog.dismiss();
                Intent intent=new Intent(getActivity(),RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_play://点击直播列表
                intent = new Intent();
                // For a row, the tag holds its position in baseSearchList, and both the itme_type
                // check and the id come from that entry.
                int position = (int) view.getTag();
                // itme_type 1 opens HistoryVideoActivity with Constant.OLD. Every other value
                // opens PlayDetailActivity with Constant.ADVANCE.
                if (baseSearchList.get(position).itme_type == 1) {//往期直播
                    intent.putExtra("play_type",Constant.OLD);
                    intent.setClass(getActivity(),HistoryVideoActivity.class);
                } else {
                    intent.putExtra("play_type",Constant.ADVANCE);
                    intent.setClass(getActivity(),PlayDetailActivity.class);
                }
                intent.putExtra("id",baseSearchList.get(position).id);
                startActivity(intent);
                break;
            case R.id.iv_register://预约报名
                if (accountCoutroller.isLogin()){
                    // For the sign-up button, the tag holds the session id itself, not a list
                    // position.
                    int playId  = (int) view.getTag();
                    registerName(playId);
                }else {
                    // When not logged in, the request is not sent. The dialog offers cancel or a
                    // jump to RegisterActivity.
                    login_dialog.show();
                }
                break;

        }
    }

    @Override
    public void onLogin(User user) {
        // Login and logout both reload the pair, so finishedLoads reaches 2 and the list is rebuilt.
        loadAdvance();
        loadOld();
    }

    @Override
    public void onLogut() {
        loadAdvance();
        loadOld();
    }

    @Override
    public void onUserRefresh(User user) {

    }

    /**
     * 时间排序，由大到小
     * @param plays
     */
    private void sortTime(List<Play> plays){
        // Bubble sort by start_time, newest first. Example: 5, 9, 7 becomes 9, 5, 7, then 9, 7, 5
        // in the first pass, and the second pass swaps nothing.
        if (plays!=null){
            List<Play> list=new ArrayList<>();
            list.addAll(plays);
            for (int i=0;i<list.size()-1;i++){
                for (int j=0;j<list.size()-i-1;j++){
                    if (list.get(j).start_time<list.get(j+1).start_time){
                        // changeData swaps field values, not list slots, so the Play objects
                        // themselves are rewritten. The caller's plays list holds the same objects
                        // and ends up in the same order.
                        changeData(list.get(j),list.get(j+1));
                    }
                }
            }
            // A null or empty reply leaves playsList as it was.
            if (list.size()>0){
                playsList.clear();
                playsList.addAll(list);
            }
        }

    }
    /**
     * Swaps every field listed below between the two objects through temporaries. A field added to
     * Play but not copied here would stay with the wrong session after sorting. If either argument
     * is null, nothing is swapped.
     */
    private void changeData(Play play1,Play play2){
        if (play1==null||play2==null) return;
        int start_time=play1.start_time;
        int title_type=play1.title_type;
        String title=play1.title;
        String hospital=play1.hospital;
        String department=play1.department;
        int id=play1.id;
        int end_time=play1.end_time;
        String lecturer_name=play1.lecturer_name;
        String live_img=play1.live_img;
        String occupation=play1.occupation;
        int itme_type=play1.itme_type;
        int type=play1.type;
        int course_type=play1.course_type;
        play1.start_time=play2.start_time;
        play1.title_type=play2.title_type;
        play1.title=play2.title;
        play1.hospital=play2.hospital;
        play1.department=play2.department;
        play1.id=play2.id;
        play1.end_time=play2.end_time;
        play1.lecturer_name=play2.lecturer_name;
        play1.live_img=play2.live_img;
        play1.occupation=play2.occupation;
        play1.itme_type=play2.itme_type;
        play1.type=play2.type;
        play1.course_type=play2.course_type;
        play2.start_time=start_time;
        play2.title_type=title_type;
        play2.title=title;
        play2.hospital=hospital;
        play2.department=department;
        play2.id=id;
        play2.end_time=end_time;
        play2.lecturer_name=lecturer_name;
        play2.live_img=live_img;
        play2.occupation=occupation;
        play2.itme_type=itme_type;
        play2.type=type;
        play2.course_type=course_type;
    }

}
