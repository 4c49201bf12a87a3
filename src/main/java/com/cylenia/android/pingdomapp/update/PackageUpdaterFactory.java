/*
 * Picks the upgrade step for a version change: old version 6 gets PackageUpdaterFromLessThan7,
 * while 7 or higher gets nothing.
 */
package com.cylenia.android.pingdomapp.update;

import android.content.Context;

class PackageUpdaterFactory {

    static PackageUpdater getPackageUpdater(Context ctx, int oldVersion, int newVersion) {
        if (oldVersion < 7) {
            return new PackageUpdaterFromLessThan7();
        } else {
            // Null means no step applies, so callers must check before calling update.
            return null;
        }
    }

}
