package com.zenbelia.edealinfoinc.navdrawer;

/**
* Base interface that indicates a fragment is subject to updates.
*/
public interface UpdateableFragment {
 /**
  * Called to refresh the fragment with a position and the current title.
  */
 public void update(int i, String currentTitle);
}
