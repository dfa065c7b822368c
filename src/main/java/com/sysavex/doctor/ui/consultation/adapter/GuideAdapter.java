/*
 * Binds Article items as guide rows in item_article_guide, with a fixed cost label and an optional
 * tag label whose icon depends on the tag text. getView reuses rows through a ViewHolder stored in
 * the row tag and hands tag rendering to tag(). Clicks on the row layout go to the supplied
 * listener, which reads the position from the layout's tag.
 */
package com.sysavex.doctor.ui.consultation.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.Article;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class GuideAdapter extends BaseAdapter{
	private Context context;
	private List<Article> datas;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private View.OnClickListener onClickListener;
	public GuideAdapter(Context context, List<Article> datas,
			View.OnClickListener onClickListener) {
		this.context = context;
		this.datas = datas;
		this.onClickListener = onClickListener;

		imageLoader = ImageLoadHelper.getImageLoader();
		options = ImageLoadHelper.createDocumentImageOptions();
	}

	@Override
	public int getCount() {
		// datas is read without a null check, so the list must be supplied non-null; an empty list
		// gives a count of 0.
		int ret = 0;
		if (datas.size() > 0) {
			ret = datas.size();
		}
		return ret;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View ret = null;
		if (convertView != null){
			ret = convertView;
		}
		else{
			ret = LayoutInflater.from(context).inflate(R.layout.item_article_guide
					,parent,false);
		}
		// Only freshly inflated rows have no holder, so the listener is attached once per row
		// view, not on each bind.
		ViewHolder holder = (ViewHolder)ret.getTag();
		if (holder == null){
			holder = new ViewHolder();
			holder.iv_icon = (ImageView)ret.findViewById(R.id.iv_icon);
			holder.tv_title = (TextView)ret.findViewById(R.id.tv_title);
			holder.tv_source = (TextView)ret.findViewById(R.id.tv_source);
			holder.ll_article = (LinearLayout)ret.findViewById(R.id.ll_article);
			holder.tv_cost = (TextView)ret.findViewById(R.id.tv_cost);
			holder.tv_tag = (TextView)ret.findViewById(R.id.tv_sort);
			holder.ll_article.setOnClickListener(onClickListener);
			ret.setTag(holder);

		}

		Article guide = datas.get(position);
		// Every guide row shows the same fixed cost text.
		holder.tv_cost.setText("免费");
		holder.tv_title.setText(guide.title);
		holder.tv_source.setText(guide.source);
		// The position tag is refreshed on every bind so recycled rows report the right index on
		// click.
		holder.ll_article.setTag(position);
		// An empty or null tag hides the label; a non-empty one makes it visible before tag() sets
		// its text and icon.
		if (TextUtils.isEmpty(guide.tag)){
			holder.tv_tag.setVisibility(View.GONE);
		}
		else {
			holder.tv_tag.setVisibility(View.VISIBLE);
			tag(guide.tag,holder.tv_tag);
		}
		// Image loading is skipped when img is empty or null.
		if (!TextUtils.isEmpty(guide.img)){
			imageLoader.displayImage(guide.img,holder.iv_icon,options);
		}
		return ret;
	}

	/**
	 * Matches the tag against three fixed strings and sets the label's text and a left drawable
	 * for the match. setBounds comes first because setCompoundDrawables draws a drawable only
	 * within the bounds already set on it. Any other tag leaves the label's current text and
	 * drawable unchanged.
	 */
	private void tag(String tag,TextView view){
		if(!TextUtils.isEmpty(tag)) {
			if(tag.equals("腹膜透析")){
				view.setText("腹膜透析");
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_fumo);
				drawable.setBounds(0,0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
				view.setCompoundDrawables(drawable,null,null,null);
			} else if (tag.equals("血液透析")) {
				view.setText("血液透析");
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_blood);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumWidth());
				view.setCompoundDrawables(drawable,null,null,null);
			} else if (tag.equals("肾脏移植")) {
				view.setText("肾脏移植");
				Drawable drawable = context.getResources().getDrawable(R.drawable.ic_shengzang);
				drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumWidth());
				view.setCompoundDrawables(drawable,null,null,null);
			}
		}
	}
	private static class ViewHolder
	{
		ImageView iv_icon;
		TextView tv_title, tv_source, tv_cost,tv_tag;
		LinearLayout ll_article;
	}
}
