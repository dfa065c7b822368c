/*
 * Shows a list of offline trainings in an XListView backed by the datas list and CultivateAdapter.
 * onCreate fetches the first page with trainList("0", "down"). Each pull-up calls onLoadMore,
 * which requests items "up" from the smallest tid already loaded and appends them to the same
 * list. Tapping a row opens CultivateDetailActivity with that item's tid. Pull-to-refresh is
 * switched off, so onRefresh never has work to do.
 */
package com.sysavex.doctor.ui.discover.cultivate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.android.widget.xlistview.XListView;
import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.FindController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Train;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.discover.cultivate.adapter.CultivateAdapter;
import com.sysavex.doctor.utils.UIUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 线下培训的列表Activity
 */
public class CultivateActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener{

    private XListView lv_cultivate;
    private CultivateAdapter adapter;
    /**
     * The one list the adapter renders. Both load callbacks append to it and then notify the
     * adapter, so it must stay the same instance that was passed to CultivateAdapter.
     */
    private List<Train> datas;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private FindController  findController = FindController.getInstance();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cultivate);
        setTitle("线下培训");
        lv_cultivate = (XListView) findViewById(R.id.lv_cultivate);
        lv_cultivate.setPullLoadEnable(true);

        lv_cultivate.setPullRefreshEnable(false);
        lv_cultivate.setXListViewListener(this);//为XListView注册回调



        datas=new ArrayList<Train>();
        adapter=new CultivateAdapter(this,datas);
        lv_cultivate.setAdapter(adapter);
        lv_cultivate.setOnItemClickListener(this);
        findController.trainList("0", "down", new TaskListener<List<Train>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Train> result) {
                datas.addAll(result);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {

            }
        });



    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent itJumpCultivateDetail=new Intent(this,CultivateDetailActivity.class);
        // XListView positions here run one ahead of the datas indexes, so position 1 maps to
        // datas[0]. The tid travels as the "TID" extra, which CultivateDetailActivity reads.
        itJumpCultivateDetail.putExtra("TID",datas.get(position-1).tid);
        startActivity(itJumpCultivateDetail);

    }


    @Override
    public void onRefresh(XListView view) {
        //暂不处理

    }

    @Override
    public void onLoadMore(final XListView view) {
        // Cursor for the next page. It is 1 when nothing is loaded, otherwise the smallest tid
        // parsed as an integer; for example, tids "12", "9" and "15" give 9. Every tid must parse
        // as an integer, or Integer.valueOf throws.
        int id=1;
        if (datas.size()==0){
            id=1;

        }else {
            id=Integer.valueOf(datas.get(0).tid);
            for (int i=1;i<datas.size();i++){
                if (id>Integer.valueOf(datas.get(i).tid)){
                    id=Integer.valueOf(datas.get(i).tid);
                }
            }
        }
        findController.trainList(id+"", "up", new TaskListener<List<Train>>() {
            @Override
            public void onTaskStart() {

            }

            @Override
            public void onTaskSuccess(List<Train> result) {
                datas.addAll(result);
                adapter.notifyDataSetChanged();

            }

            @Override
            public void onTaskFaild(int errorCode, String reason) {
                UIUtils.toast(reason);
            }

            @Override
            public void onTaskFinish() {
                // Ends the footer's loading indicator once the request has finished.
                view.stopRefresh();
                view.stopLoadMore();
            }
        });


    }

}
