/*
 * Indicator bound to a ViewFlow, told of view switches and scroll offsets.
 */
package com.android.widget.viewflow;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener
{
	void setViewFlow(ViewFlow view);

	void onScrolled(int h, int v, int oldh, int oldv);
}
