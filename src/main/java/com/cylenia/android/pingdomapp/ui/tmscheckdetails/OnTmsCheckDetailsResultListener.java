package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

/**
 * An interface for listeners interested in data retrieved from the
 * TMS Check Details API (e.g. such as TmsExecutionTimeFragment and
 * TmsErrorListFragment).
 */
public interface OnTmsCheckDetailsResultListener {

    void onTmsCheckDetailsResult(TmsCheckDetailsLoaderResult tmsCheckDetailsLoaderResult);
}
