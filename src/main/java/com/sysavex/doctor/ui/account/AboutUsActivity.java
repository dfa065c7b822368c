/*
 * Shows the about screen: it puts the app name and version name into tv_ver, and makes the
 * user-agreement row open UserAgreementActivity.
 */
package com.sysavex.doctor.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavex.doctor.MainApplication;
import com.sysavex.doctor.R;
import com.sysavex.doctor.ui.BaseActivity;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout rlUserAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitle(R.string.title_about_us);
        rlUserAgreement = (LinearLayout) findViewById(R.id.rl_user_agreement);
        // This row is the only view registered with this listener, so onClick has no need to check
        // the view id.
        rlUserAgreement.setOnClickListener(this);
        TextView tv_ver = (TextView) findViewById(R.id.tv_ver);
        // The two strings are joined with nothing between them.
        tv_ver.setText(getString(R.string.app_name)+MainApplication.getVersionName());
    }

    @Override
    public void onClick(View v) {
        Intent itJumpToUserAgreement;
        itJumpToUserAgreement = new Intent(this,UserAgreementActivity.class);
        startActivity(itJumpToUserAgreement);

    }

}
