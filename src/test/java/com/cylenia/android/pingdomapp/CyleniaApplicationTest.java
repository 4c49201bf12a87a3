/*
 * Checks under Robolectric that setting the price plan on the application sends a screen hit
 * carrying the plan as custom dimension 1.
 */
package com.cylenia.android.pingdomapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CyleniaApplicationTest {

    @Test
    public void pricePlanSentAsCustomDimension1OfAScreenHit() {
        ((CyleniaApplication) RuntimeEnvironment.getApplication()).setPricePlanCustomDimension("Professional");

        // the analytics stand-in writes each hit it is sent to the log
        List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("GAv4");
        // The last hit logged under the GAv4 tag is taken as the one the call sent; an empty log
        // makes get throw.
        String hit = hits.get(hits.size() - 1).msg;
        assertTrue(hit, hit.contains("&t=screenview") && hit.contains("&cd1=Professional"));
    }
}
