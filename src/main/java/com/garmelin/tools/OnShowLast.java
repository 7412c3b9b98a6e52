/*
 * Callback that receives a page number through onShowLast.
 */
package com.garmelin.tools;

public interface OnShowLast {
	public void onShowLast(int page);
}
