/*
 * Turns one service request intent into a CyleniaResponse.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;

public interface CyleniaHandler {
    CyleniaResponse handleIntent(Intent intent);
}
