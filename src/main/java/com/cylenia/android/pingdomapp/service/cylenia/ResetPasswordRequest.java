package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;
import android.support.annotation.NonNull;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;

/**
 * Encapsulate PasswordResetRequests
 */
public class ResetPasswordRequest implements CyleniaRequest {
    static final String PARAM_EMAIL = "email";

    private final String mEmail;

    /**
     * Create a new ResetPasswordRequest instance. The request fails with InvalidEmailException
     * in case the parameter is not an email.
     *
     * This method is thread safe.
     *
     * @param email the user email address
     * @throws InvalidEmailException if the email is invalid
     */
    public ResetPasswordRequest(String email) throws InvalidEmailException {
        String safeEmail = StringUtils.defaultString(email, "");
        if (EmailValidator.getInstance(false).isValid(safeEmail))
            mEmail = safeEmail;
        else
            throw new InvalidEmailException();
    }

    /**
     * Package private constructor
     * @param b {@link Bundle} with parameters
     */
    ResetPasswordRequest(Bundle b) {
        if (b == null)
            mEmail = "";
        else {
            String safeEmail = b.getString(PARAM_EMAIL);
            mEmail = StringUtils.defaultString(safeEmail, "");
        }
    }

    /**
     * Get the action the request results in. This action is used internally
     * to know what this request does.
     *
     * @return the action
     */
    @Override
    @NonNull
    @CyleniaService.CyleniaAction
    public String getAction() {
        return CyleniaService.ACTION_ResetPassword;
    }

    /**
     *  Get the parameters as a bundle. This bundle should be contain enough
     *  info to make the request.
     *
     *  @return the parameter bundle.
     */
    @Override
    @NonNull
    public Bundle getParameters() {
        Bundle ret = new Bundle();
        ret.putString(PARAM_EMAIL, mEmail);

        return ret;
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * Error for invalid email format
     */
    public static class InvalidEmailException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
