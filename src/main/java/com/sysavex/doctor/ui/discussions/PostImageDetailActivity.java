/*
 * Pages through the image paths passed in the starting Intent, shows "n/total" in the title, and
 * lets the user delete the current image after a confirm dialog. pages holds one inflated view per
 * path, in the same order as datas, and the two lists are always changed together. An image is
 * loaded into its page when that page becomes current, through showImage. Back, title back and
 * deleting the last image all close the screen through setFinish, which returns the remaining list
 * with RESULT_CODE_DELETE.
 */
package com.sysavex.doctor.ui.discussions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sysavex.doctor.R;
import com.sysavex.doctor.net.ImageLoadHelper;
import com.sysavex.doctor.ui.BaseActivity;
import com.sysavex.doctor.ui.discover.CustomDialog;
import com.sysavex.doctor.utils.LogUtils;
import com.sysavex.doctor.utils.UIUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class PostImageDetailActivity extends BaseActivity implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private int currentIndex;
	private ArrayList<String> datas;
	private ViewPager viewPager;
	private PagerAdapter pagerAdapter;
	private TextView tv_delete;
	/**
	 * Starts at -1 so the first onPageSelected, even for position 0, is not skipped.
	 */
	private int oldImagePosition = -1;
	private List<View> pages = new ArrayList<View>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public static final int RESULT_CODE_DELETE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postimage_detail);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		View view = LayoutInflater.from(this).inflate(R.layout.item_save, null);
		addTitleRightView(view);
		tv_delete = (TextView) view.findViewById(R.id.tv_save);
		tv_delete.setText("删除");
		tv_delete.setOnClickListener(this);

		datas = new ArrayList<String>();
		Intent data = getIntent();
		// This replaces the empty list created above. The "postImages" key is the same one
		// setFinish writes back for the caller.
		datas = data.getStringArrayListExtra("postImages");
		currentIndex = data.getIntExtra("currentIndex", 0);
		for(int i=0;i<datas.size();i++){
			View page = LayoutInflater.from(this).inflate(R.layout.item_image, null);
			pages.add(page);
		}
		pagerAdapter = new com.sysavex.doctor.ui.ViewPageAdapter(pages);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentIndex);
		// The first image and title are set directly here instead of being left to onPageSelected.
		showImage(currentIndex);
		setTitleView(currentIndex);
	}

	private void setTitleView(int currentPage) {
		if (datas != null) {
			// Shown 1-based: index 0 of 3 paths reads "1/3".
			setTitle((currentPage+1) + "/" + datas.size());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// delete the current image
		case R.id.tv_save:
			if (datas.size() > 0) {
				CustomDialog dialog = new CustomDialog(this);
				dialog.setMessage("您确定要删除吗？");
				dialog.setMakeSureButton("确定", new CustomDialog.OnClickListener() {

					@Override
					public void onClickListener() {
						// Example with 3 images. Deleting index 1 moves back to index 0. Deleting
						// index 2 (the last one) leaves the index at 2, which equals the new size
						// 2, so it is clamped to 1. Deleting index 0 stays at 0, which now holds
						// the next image.
						boolean isLast = false;
						if (currentIndex == datas.size() - 1) {
							isLast = true;
						}
						
						datas.remove(currentIndex);
						pages.remove(currentIndex);
						// Both lists are already shortened before the adapter is notified, so it
						// sees a consistent count.
						pagerAdapter.notifyDataSetChanged();

						if (currentIndex > 0 && !isLast) {
							currentIndex--;
						}
						// Deleting the only image closes the screen with an empty list.
						if (datas.size() == 0) {
							setFinish();
						} else {
							if (currentIndex == datas.size()) {
								currentIndex = datas.size() - 1;
							}
							viewPager.setCurrentItem(currentIndex);
							showImage(currentIndex);
							setTitleView(currentIndex);
						}
					}
				});
				dialog.setCancelButton("取消", null);
				dialog.show();
			} else {
				UIUtils.toast("已经没有图片可以删除了");
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		setFinish();
	}

	@Override
	public void onTitleBackPressed() {
		setFinish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// A repeat selection of the same position does not reload the image or retitle.
		if (oldImagePosition != position) {
			oldImagePosition = position;
			this.currentIndex = position;
			setTitleView(position);
			showImage(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	private void setFinish() {
		Intent result = new Intent();
		result.putStringArrayListExtra("postImages", datas);
		setResult(RESULT_CODE_DELETE, result);
		finish();
	}

	private void showImage(int position){
		// The page comes from position but the path comes from currentIndex; every caller sets
		// them equal before calling.
		View view = pages.get(position);
		ImageView img = (ImageView) view.findViewById(R.id.item_img);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		LogUtils.debug("第" + currentIndex+"张图片-----------" + datas.get(currentIndex));
		// The path goes through packSDCardFileName, and pictures_no is the image used by the
		// custom options; the listener drives this page's progress bar.
		imageLoader.displayImage(ImageLoadHelper.packSDCardFileName(datas.get(currentIndex)), img,
				ImageLoadHelper.createCustomImageOptions(R.drawable.pictures_no),
				new ImageLoadListener(progressBar));
	}
	
	/**
	 * Holds the caller's list by reference, so removing from that list changes getCount directly.
	 */
	class PageAdapter extends PagerAdapter{
		private List<View> viewList;
		
		public PageAdapter(List<View> viewList) {
			this.viewList = viewList;
		}
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page that was shown: after a deletion it may no longer be in the list or
			// may sit at another position.
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(viewList.get(position));
			return viewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		// forces pages to be rebuilt after a deletion
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * Shows the progress bar while a load runs and hides it when the load completes, fails or is
	 * cancelled.
	 */
	private class ImageLoadListener implements ImageLoadingListener {
		private ProgressBar progressBar;

		public ImageLoadListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			progressBar.setVisibility(View.GONE);
		}

	}
}
