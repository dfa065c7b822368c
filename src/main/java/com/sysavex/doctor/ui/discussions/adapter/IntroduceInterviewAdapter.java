package com.sysavex.doctor.ui.discussions.adapter;

import android.content.Context;
import android.view.View;

import com.sysavex.doctor.model.BaseDetail;
import com.sysavex.doctor.ui.college.adapter.IntroduceAdapter;

import java.util.List;

/**
 * The interview screen's introduction and comment rows are the same rows IntroduceAdapter draws.
 */
public class IntroduceInterviewAdapter extends IntroduceAdapter {

	public IntroduceInterviewAdapter(Context context, View.OnClickListener onClickListener, List<BaseDetail> baseDetails) {
		super(context, onClickListener, baseDetails);
	}
}
