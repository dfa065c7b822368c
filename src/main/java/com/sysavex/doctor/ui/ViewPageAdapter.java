package com.sysavex.doctor.ui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages are the views of the given list, kept by reference: after the caller changes the list,
 * notifyDataSetChanged shows the change. Every page is rebuilt on a change.
 */
public class ViewPageAdapter extends PagerAdapter {
	private List<View> viewList;

	public ViewPageAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the page that was shown, which after a change may no longer be in the list or
		// may sit at another position.
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewList.get(position));
		return viewList.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page view serves as its own key object.
		return view == object;
	}

	// forces pages to be rebuilt after a change of the list
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
