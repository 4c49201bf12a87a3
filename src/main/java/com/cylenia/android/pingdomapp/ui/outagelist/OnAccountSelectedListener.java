/*
 * Callback that runs after an account has been selected; it takes no arguments.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

public interface OnAccountSelectedListener {
	void postAccountSelected();
}
