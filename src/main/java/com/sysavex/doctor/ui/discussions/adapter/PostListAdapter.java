/*
 * Binds PostList items to recycled item_post rows through a ViewHolder. Each getView writes every
 * view, hides or shows the picture row, and starts up to two image loads: the author's head with
 * the comment-avatar options and the post image with the post options. The time field is formatted
 * only when it is all digits.
 */
package com.sysavex.doctor.ui.discussions.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.model.PostList;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.utils.TimeFormatUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Posts, one item_post row each: author, time, title, text, the first image and the reply count.
 * The list is kept by reference and rows follow its order, because the screens index it with the
 * click position.
 */
public class PostListAdapter extends BaseAdapter {
	private List<PostList> datas;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions headOptions;
	private DisplayImageOptions imageOptions;

	public PostListAdapter(List<PostList> datas, Context context) {
		this.datas = datas;
		this.context = context;
		imageLoader = ImageLoadHelper.getImageLoader();
		headOptions = ImageLoadHelper.createCommentPersonImageOptions();
		imageOptions = ImageLoadHelper.createPostImageOptions();
	}

	@Override
	public int getCount() {
		return datas.size();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_post, parent, false);
			holder = new ViewHolder();
			holder.user_image = (ImageView) convertView.findViewById(R.id.user_image);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.tv_reply = (TextView) convertView.findViewById(R.id.tv_reply);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PostList post = datas.get(position);
		holder.tv_name.setText(post.name);
		// The server sends the creation time in epoch seconds; any other text is shown as it came.
		if (!TextUtils.isEmpty(post.time) && TextUtils.isDigitsOnly(post.time)) {
			// For example, "1500000000" passes both checks and is parsed to a long for the
			// formatter. "昨天" or an empty string fails the checks and is set as it is.
			holder.tv_time.setText(TimeFormatUtils.simpleTimeFormatComment(Long.parseLong(post.time)));
		} else {
			holder.tv_time.setText(post.time);
		}
		holder.tv_title.setText(post.title);
		holder.tv_content.setText(post.content);
		// For example, replayNum 5 gives "5回复".
		holder.tv_reply.setText(post.replayNum + "回复");
		// An empty head URL goes to the loader as null, so the options' empty-URI image replaces
		// any avatar left in a reused row.
		imageLoader.displayImage(TextUtils.isEmpty(post.headimg) ? null : post.headimg,
				holder.user_image, headOptions);
		// A post without images has no picture row.
		if (TextUtils.isEmpty(post.bigImag)) {
			holder.iv.setVisibility(View.GONE);
		} else {
			// VISIBLE must be set again, because a reused row may have been hidden for an
			// imageless post.
			holder.iv.setVisibility(View.VISIBLE);
			imageLoader.displayImage(post.bigImag, holder.iv, imageOptions);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView user_image;
		TextView tv_name;
		TextView tv_time;
		TextView tv_title;
		TextView tv_content;
		ImageView iv;
		TextView tv_reply;
	}
}
