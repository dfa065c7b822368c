package com.pelvador.playersdk.callback;

/**
 * The live presenter turned the page; imageUrl is the slide image of the new page.
 */
public interface DocChangeListener {

	void onDocChanged(String imageUrl);
}
