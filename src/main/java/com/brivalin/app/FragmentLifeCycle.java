/*
 * Declares pause and resume callbacks for a fragment to implement.
 */
package com.brivalin.app;

public interface FragmentLifeCycle {
	
    public void onPauseFragment();
    public void onResumeFragment();
}
