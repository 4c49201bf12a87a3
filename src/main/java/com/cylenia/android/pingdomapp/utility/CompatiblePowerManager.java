/*
 * Wraps the system PowerManager to report whether the screen is on, whatever the API level.
 */
package com.cylenia.android.pingdomapp.utility;

import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

public class CompatiblePowerManager {
    private PowerManager powerManager;

    public CompatiblePowerManager(Context context) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @SuppressWarnings({"deprecation", "CastCanBeRemovedNarrowingVariableType"})
    public boolean isScreenOn() {
        // From API 20 (KitKat Watch) on, isInteractive replaces the deprecated isScreenOn; older
        // devices still use isScreenOn.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) ? powerManager.isInteractive() : powerManager.isScreenOn();
    }
}
