/*
 * Checks when CyleniaApiException counts as unauthorized: HTTP 401 sets it and 500 does not, while
 * the boolean constructor sets it even with status 200. The cause passed to the status constructor
 * is returned unchanged by getCause.
 */
package com.cylenia.android.pingdomapp.com;

import org.junit.Test;

import java.io.IOException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class CyleniaApiExceptionTest {

    @Test
    public void unauthorizedWhenFlaggedOrOnHttp401() {
        IOException cause = new IOException();
        CyleniaApiException rejected = new CyleniaApiException(401, cause);
        assertTrue(rejected.isUnauthorized());
        assertSame(cause, rejected.getCause());

        assertFalse(new CyleniaApiException(500, cause).isUnauthorized());
        assertTrue(new CyleniaApiException(200, true).isUnauthorized());
    }
}
