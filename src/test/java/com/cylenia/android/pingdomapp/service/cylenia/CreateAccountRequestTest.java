/*
 * Exercises CreateAccountRequest.create, which trims the email and checks the email, password
 * length, URL scheme and host. It either returns a request that keeps only the site's host, or
 * throws CreateAccountRequestException with one flag per broken rule. The rejected helper turns
 * that exception into a return value so its flags can be asserted.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The sign-up form's input rules, as SignupActivity applies them through CreateAccountRequest.create. */
public class CreateAccountRequestTest {

    @Test
    public void acceptsAValidFormAndKeepsOnlyTheHostOfTheSite() throws Exception {
        // Spaces around the email are trimmed. A bare host becomes both the check host and the
        // check name, and the URI counts as unmodified.
        CreateAccountRequest request = CreateAccountRequest.create(" new@example.com ", "secret", "www.example.com");
        assertEquals("new@example.com", request.getEmail());
        assertEquals("www.example.com", request.getCheckHost());
        assertEquals("www.example.com", request.getCheckName());
        assertFalse(request.isCheckUriModified());

        // An http URL with no path passes unmodified, but a path such as /shop is dropped, leaving
        // example.com and setting isCheckUriModified.
        assertFalse(CreateAccountRequest.create("new@example.com", "secret", "http://example.com").isCheckUriModified());
        CreateAccountRequest withPath = CreateAccountRequest.create("new@example.com", "secret", "https://example.com/shop");
        assertEquals("example.com", withPath.getCheckHost());
        assertTrue(withPath.isCheckUriModified());
    }

    @Test
    public void flagsEachBadField() {
        // "four" is too short while "secret" (six characters) passes; ftp is not an accepted
        // scheme, and a value containing spaces is not a valid host.
        assertTrue(rejected("new@example.com", "four", "example.com").isPasswordTooShort());
        assertTrue(rejected("new-at-example.com", "secret", "example.com").isInvalidEmail());
        assertTrue(rejected("new@example.com", "secret", "ftp://example.com").isInvalidScheme());
        assertTrue(rejected("new@example.com", "secret", "not a host").isInvalidHost());

        // The flags are independent: a password that is only too short sets no other flag.
        CreateAccountRequest.CreateAccountRequestException onlyPassword = rejected("new@example.com", "four", "example.com");
        assertFalse(onlyPassword.isInvalidEmail() || onlyPassword.isInvalidScheme() || onlyPassword.isInvalidHost()
                || onlyPassword.isAnyParameterEmpty());
    }

    @Test
    public void flagsEmptyFields() {
        // A blank email counts both as empty and as invalid, and a null site counts as empty.
        CreateAccountRequest.CreateAccountRequestException e = rejected("   ", "secret", "example.com");
        assertTrue(e.isAnyParameterEmpty());
        assertTrue(e.isInvalidEmail());
        assertTrue(rejected("new@example.com", "secret", null).isAnyParameterEmpty());
    }

    /**
     * Returns the exception create throws; if create accepts the input, the test fails naming the
     * email and host. fail throws, so the final return null only ends the method.
     */
    private static CreateAccountRequest.CreateAccountRequestException rejected(String email, String password, String host) {
        try {
            CreateAccountRequest.create(email, password, host);
        } catch (CreateAccountRequest.CreateAccountRequestException e) {
            return e;
        }
        fail("accepted " + email + " / " + host);
        return null;
    }
}
