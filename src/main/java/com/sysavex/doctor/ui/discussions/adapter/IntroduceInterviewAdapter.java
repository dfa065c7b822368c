package com.sysavex.doctor.ui.discussions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.BaseDetail;
import com.sysavex.doctor.model.Introduce;
import com.sysavex.doctor.ui.college.adapter.IntroduceAdapter;

import java.util.List;

/**
 * The interview screen's title and comment rows are the ones IntroduceAdapter draws. Its
 * introduction (type 5) holds only the interview's descriptions, with no lecturer, so it is drawn
 * as a text row of its own.
 */
public class IntroduceInterviewAdapter extends IntroduceAdapter {

	private final Context context;
	private final List<BaseDetail> baseDetails;

	public IntroduceInterviewAdapter(Context context, View.OnClickListener onClickListener, List<BaseDetail> baseDetails) {
		super(context, onClickListener, baseDetails);
		this.context = context;
		this.baseDetails = baseDetails;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseDetail item = baseDetails.get(position);
		if (item == null || item.type != 5) {
			return super.getView(position, convertView, parent);
		}
		// Type 5 rows share a view type, so a recycled view here is one of these text rows.
		TextView text = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.item_introduce_interview, parent, false));
		text.setText(((Introduce) item).descriptions);
		return text;
	}
}
