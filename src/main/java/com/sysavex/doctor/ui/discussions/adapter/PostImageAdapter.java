/*
 * Shows the grid of images picked for a new post. The caller hands its list to setData, which
 * copies it, appends the add cell when there is room and refreshes the grid. getView switches each
 * recycled cell between an image and the add label and attaches a fresh click handler each time.
 * Until setData is called, the adapter has no items.
 */
package com.sysavex.doctor.ui.discussions.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.PostImage;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.discussions.PostedActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The images of a new post (local files), followed by an "add" cell while fewer than
 * PostedActivity.MAX_TAKEPHOTO are held. Taps go to the OnItemClickListener: the add cell to
 * onAddClick, an image to onImageClick with its index in the caller's list.
 */
public class PostImageAdapter extends BaseAdapter {

	public interface OnItemClickListener {
		void onAddClick();

		void onImageClick(int position);
	}

	private Context context;
	private OnItemClickListener onItemClickListener;
	// The caller's images plus the add cell; the caller's own list is never changed here.
	private ArrayList<PostImage> items = new ArrayList<PostImage>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PostImageAdapter(Context context) {
		this.context = context;
		imageLoader = ImageLoadHelper.getImageLoader();
		options = ImageLoadHelper.createCustomImageOptions(R.drawable.pictures_no);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setData(ArrayList<PostImage> datas) {
		items = new ArrayList<PostImage>(datas);
		// With n images the grid has n + 1 cells while n is below the limit and exactly n at the
		// limit, so the add cell disappears once the post is full. The add cell is always last, so
		// each image keeps its index from the caller's list.
		if (datas.size() < PostedActivity.MAX_TAKEPHOTO) {
			items.add(new PostImage(PostImage.TYPE_ADD));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_image_view, parent, false);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_view = (TextView) convertView.findViewById(R.id.tv_view);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final PostImage postImage = items.get(position);
		if (postImage.type == PostImage.TYPE_ADD) {
			// A recycled cell may still be loading the image it showed before. Cancelling first
			// keeps that load from landing on the add cell.
			imageLoader.cancelDisplayTask(holder.iv);
			holder.iv.setImageDrawable(null);
			holder.iv.setVisibility(View.GONE);
			holder.tv_view.setVisibility(View.VISIBLE);
		} else {
			holder.tv_view.setVisibility(View.GONE);
			holder.iv.setVisibility(View.VISIBLE);
			imageLoader.displayImage(ImageLoadHelper.packSDCardFileName(postImage.img), holder.iv, options);
		}
		// The listener is replaced on each bind so that it captures this cell's current item and
		// position, not those of whatever the recycled view showed before. It reads
		// onItemClickListener at click time, so a listener set after the cells exist still gets
		// the taps.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener == null) {
					return;
				}
				if (postImage.type == PostImage.TYPE_ADD) {
					onItemClickListener.onAddClick();
				} else {
					onItemClickListener.onImageClick(position);
				}
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView iv;
		TextView tv_view;
	}
}
