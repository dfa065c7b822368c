/*
 * Binds a list of BaseLecturer records to rows built from the item_lecturer layout. The
 * constructor gets a shared image loader and display options from ImageLoadHelper. getView
 * inflates a row only when no recycled view is offered, caches its six child views in a ViewHolder
 * stored as the row's tag, then fills them from the lecturer at that position, loading the head
 * image by its URL.
 */
package com.sysavex.doctor.ui.discover.lecturer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.BaseLecturer;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 *讲师adapter
 */
public class LecturerAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the caller's list itself, so later changes to it appear after notifyDataSetChanged; a
	 * null argument becomes an empty list so getCount never dereferences null.
	 */
	private List<BaseLecturer> datas;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	public LecturerAdapter(Context context,List<BaseLecturer> datas) {
		super();
		this.context = context;
		imageLoader=ImageLoadHelper.getImageLoader();
		options=ImageLoadHelper.createDocumentImageOptions();
		if(datas!=null){
			this.datas = datas;
		}else{ this.datas =new ArrayList<BaseLecturer>();}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holer = null;
		// A null convertView means no recycled row is available; otherwise the holder saved with
		// setTag is reused and the findViewById lookups are skipped.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_lecturer, null);
			holer = new ViewHolder();
			holer.iv_avatar =(ImageView) convertView.findViewById(R.id.iv_avatar);
			holer.tv_lecture =(TextView) convertView.findViewById(R.id.tv_lecture);
			holer.tv_post =(TextView) convertView.findViewById(R.id.tv_post);
			holer.tv_hospital =(TextView) convertView.findViewById(R.id.tv_hospital);
			holer.tv_division =(TextView) convertView.findViewById(R.id.tv_division);
			holer.tv_lecture_introduce =(TextView) convertView.findViewById(R.id.tv_lecture_introduce);
			convertView.setTag(holer);
		}else{
			holer = (ViewHolder) convertView.getTag();
		}
		BaseLecturer baseLecturer=datas.get(position);
		// Runs on every bind, including recycled rows, so the avatar view is always pointed at
		// this lecturer's image URL.
		imageLoader.displayImage(baseLecturer.lecturer_headimg,holer.iv_avatar, options);
		holer.tv_lecture.setText(baseLecturer.lecturer_name);
		holer.tv_post.setText(baseLecturer.occupation);
		holer.tv_hospital.setText(baseLecturer.hospital);
		holer.tv_division.setText(baseLecturer.department);
		holer.tv_lecture_introduce.setText(baseLecturer.descriptions);
		return convertView;
	}
	/**
	 * One instance per inflated row, attached as that row's tag so getView can find the child
	 * views again.
	 */
	private class ViewHolder{
		private ImageView iv_avatar;
		private TextView tv_lecture;
		private TextView tv_post;
		private TextView tv_hospital;
		private TextView tv_division;
		private TextView tv_lecture_introduce;
	}
}
