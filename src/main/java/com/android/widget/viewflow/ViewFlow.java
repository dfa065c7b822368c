package com.android.widget.viewflow;

/**
 * Holds only what FlowIndicator needs: the view-switch listener type it extends. No code creates
 * a ViewFlow or calls the listener, so neither has members of its own.
 */
public class ViewFlow
{
	public interface ViewSwitchListener
	{
	}
}
