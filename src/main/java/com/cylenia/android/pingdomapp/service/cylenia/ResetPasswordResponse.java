package com.cylenia.android.pingdomapp.service.cylenia;

/**
 * Response of a reset password request.
 */
public class ResetPasswordResponse extends CyleniaResponse {
    private final int mStatusCode;

    public ResetPasswordResponse(CyleniaResponseStatus status, int statusCode) {
        super(status);
        mStatusCode = statusCode;
    }

    /**
     * Internal method used for identifying which type of request this response relates to.
     *
     * @return the action
     */
    @Override
    @CyleniaService.CyleniaAction
    public String getAction() {
        return CyleniaService.ACTION_ResetPassword;
    }

    /**
     * Get the response HTTP status code
     * @return An int containing the HTTP status code
     */
    public int getStatusCode() {
        return mStatusCode;
    }
}
