/*
 * A single upgrade step run with a context; failure throws PackageUpdateException.
 */
package com.cylenia.android.pingdomapp.update;

import android.content.Context;

interface PackageUpdater {

    void update(Context ctx) throws PackageUpdateService.PackageUpdateException;

}
