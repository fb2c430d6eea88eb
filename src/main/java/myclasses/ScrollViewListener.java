package myclasses;

/**
 *
 * This interface will monitor the scroll viewChanges
 *
 */
public interface ScrollViewListener {	
	/**
	 * Receives the new scroll position x, y and the previous oldx, oldy.
	 */
	void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);

}
