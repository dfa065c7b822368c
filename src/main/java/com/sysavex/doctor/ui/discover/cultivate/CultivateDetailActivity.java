/*
 * Shows one offline training, fetched by the tid passed as the "TID" extra, and lets a logged-in
 * user start paying for it. onCreate binds the views, registers for auth and WeChat pay events,
 * then calls initDatas, which loads the detail through FindController.trainDetail and fills the
 * views and the apply button. Tapping apply either opens PaymentOrderActivity with the loaded
 * Train or shows a login prompt. The payment outcome comes back through onActivityResult as a
 * result code, or through the WXPay callbacks for WeChat. A login event reloads the detail so the
 * button matches the new user's purchase status.
 */
package com.sysavex.doctor.ui.discover.cultivate;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.controller.AccountController;
import com.sysavex.doctor.controller.AuthStateChangedListener;
import com.sysavex.doctor.controller.FindController;
import com.sysavex.doctor.controller.TaskListener;
import com.sysavex.doctor.model.Train;
import com.sysavex.doctor.model.User;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.account.LoginActivity;
import com.sysavex.doctor.ui.discover.CustomDialog;
import com.sysavex.doctor.ui.discover.PullTextView;
import com.sysavex.doctor.utils.UIUtils;
import com.sysavex.doctor.wxapi.WXPayEntryActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 线下培训的详情Activity
 */
public class CultivateDetailActivity extends BaseActivity implements  View.OnClickListener,WXPayEntryActivity.OnWeiXinPayResultListener,AuthStateChangedListener{

    private TextView tv_cultivate_title,tv_cost,tv_limit,tv_apply,tv_time,tv_site,tv_notice;
    private PullTextView ptv_cultivate_introduce,ptv_lecture_introduce;
    private Button btn_apply;
    private ImageView iv;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private FindController findController= FindController.getInstance();
    private AccountController controller = AccountController.getInstance();
     /**
      * Training id from the launching intent; initDatas does nothing while it is null.
      */
     private String tid;
    /**
     * The last loaded detail. It is null until trainDetail succeeds, and it is sent as the "TRAIN"
     * extra to the payment screen.
     */
    private Train  mTrain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cultivate_detail);
        setTitle(R.string.title_cultivate_detail);
        initView();
        tid=getIntent().getStringExtra("TID");
        initDatas();
    }
    private void initView() {
        btn_apply=(Button) findViewById(R.id.btn_apply);
        btn_apply.setOnClickListener(this);
        tv_cultivate_title=(TextView) findViewById(R.id.tv_cultivate_title);
        tv_cost=(TextView) findViewById(R.id.tv_cost);
        tv_limit=(TextView) findViewById(R.id.tv_limit);
        tv_apply=(TextView) findViewById(R.id.tv_apply);
        tv_time=(TextView) findViewById(R.id.tv_time);
        tv_site=(TextView) findViewById(R.id.tv_site);
        tv_notice=(TextView) findViewById(R.id.tv_notice);
        iv=(ImageView) findViewById(R.id.iv);
        ptv_cultivate_introduce =(PullTextView) findViewById(R.id.ptv_cultivate_introduce);
        ptv_lecture_introduce =(PullTextView) findViewById(R.id.ptv_lecture_introduce);
        imageLoader = ImageLoadHelper.getImageLoader();
        options= ImageLoadHelper.createDocumentImageOptions();
        // Paired with the removal in onDestroy, so the controller stops calling this activity once
        // it is destroyed.
        controller.addAuthStateChangedListener(this);
        // Registers this activity to receive the WeChat payment success, failure and cancel
        // callbacks.
        new WXPayEntryActivity().setOnWeiXinPayResultListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        controller.removeAuthStateChangedListener(this);
    }

    @Override
    public void onClick(View v) {
    switch (v.getId()){
        case R.id.btn_apply:
            if(controller.isLogin()){
                Intent itJumpPaymentOrder=new Intent(this,PaymentOrderActivity.class);
                // If the detail has not loaded yet, mTrain is null; the payment screen then shows
                // no order and answers a pay tap with a toast.
                itJumpPaymentOrder.putExtra("TRAIN",mTrain);
                // The request code lets onActivityResult pick out the payment screen's result from
                // any other.
                startActivityForResult(itJumpPaymentOrder,PaymentOrderActivity.REQUEST_PAY);
            }else{
                CustomDialog dialog = new CustomDialog(this);
                dialog.setMessage("登陆后才能报名！");
                dialog.setMakeSureButton("立即登录", new CustomDialog.OnClickListener() {
                    @Override
                    public void onClickListener() {
                        Intent it = new Intent(CultivateDetailActivity.this, LoginActivity.class);
                        startActivity(it);
                    }
                });
                dialog.setMakeSureTextColor(getResources().getColor(R.color.center));
                dialog.setCancelButton("取消",null);
                dialog.show();
            }
            break;


    }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the three codes below have an effect here; any other result code, including the
        // default one from pressing back, changes nothing.
        if(requestCode==PaymentOrderActivity.REQUEST_PAY){
            //从支付页面弹回，返回三种状态码
            if(resultCode==PaymentOrderActivity.RESULT_PAY_CANCEL){
                UIUtils.toast("您取消了支付");
            }else if(resultCode==(PaymentOrderActivity.RESULT_PAY_FAIL)){
                UIUtils.toast("您支付失败了");
            }else if(resultCode==PaymentOrderActivity.RESULT_PAY_SUCCESS){
                UIUtils.toast("您支付成功了");
                // Disabling the button after success stops a second sign-up from this screen.
                btn_apply.setText("已报名");
                btn_apply.setEnabled(false);
            }
        }
    }

    @Override
    public void WXPaySuccess() {
        UIUtils.toast("您支付成功了");
        btn_apply.setText("已报名");
        btn_apply.setEnabled(false);
    }
    @Override
    public void WXPayFail() {
        UIUtils.toast("您支付失败了");
    }
    @Override
    public void WXPayCancel() {
        UIUtils.toast("您取消了支付");
    }

    @Override
    public void onLogin(User user) {
        // Reloads after login so buy_status, and with it the apply button, reflects the logged-in
        // user.
        initDatas();
    }

    @Override
    public void onLogut() {

    }

    @Override
    public void onUserRefresh(User user) {

    }


    public void initDatas() {
        if(tid!=null){
            findController.trainDetail(tid,new TaskListener<Train>() {
                @Override
                public void onTaskStart() {

                }

                @Override
                public void onTaskSuccess(Train result) {
                    if(result!=null){
                        mTrain=result;
                        imageLoader.displayImage(result.img, iv, options);
                        tv_cultivate_title.setText(result.getTitle());
                        tv_cost.setText("￥"+result.getCost());
                        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.orange));
                        String limit="限额"+result.getNumber()+"人";
                        SpannableStringBuilder limitBuilder = new SpannableStringBuilder(limit);
                        // Colours only the number. For 30 the text "限额30人" has length 5, so the
                        // span [2,4) covers "30".
                        limitBuilder.setSpan(fcs, 2, limit.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_limit.setText(limitBuilder );
                        String apply="已报名"+result.getTotal()+"人";
                        SpannableStringBuilder applyBuilder = new SpannableStringBuilder(apply);
                        // Same idea after the three-character prefix: a total of 7 gives "已报名7人",
                        // and the span [3,4) is just "7".
                        applyBuilder.setSpan(fcs, 3, apply.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tv_apply.setText(applyBuilder);
                        tv_time.setText(result.getStart_time()+"-"+result.getEnd_time());
                        tv_site.setText(result.getAddress());
                        ptv_cultivate_introduce.setText(result.getIntroduce());
                        ptv_lecture_introduce.setText(result.getTeam_introduce());
                        tv_notice.setText(result.getNotice());
                        //训练状态、buystatus:（0：未购买，1：已购买）

                        if (result.train_status==0){
                            if(result.buy_status==1){
                                btn_apply.setText("已报名");
                                btn_apply.setEnabled(false);
                            }else {
                                btn_apply.setText("立即报名");
                            }

                        }else if(result.train_status==1){
                            btn_apply.setText("已结束");
                            btn_apply.setEnabled(false);
                        }


                    }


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

    }
}
