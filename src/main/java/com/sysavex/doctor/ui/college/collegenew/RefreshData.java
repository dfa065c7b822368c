/*
 * Declares a single callback, changePlay, receiving an int position.
 */
package com.sysavex.doctor.ui.college.collegenew;

public interface RefreshData {
	public abstract void changePlay(int position);

}
