/*
 * Supplies the service action and optional parameter Bundle for one outgoing request.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

public interface CyleniaRequest {
    String getAction();
    Bundle getParameters();
}
