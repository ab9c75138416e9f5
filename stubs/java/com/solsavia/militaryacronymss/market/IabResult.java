// Stand-in for IabResult of the Play in-app billing helper, which is not available here.
package com.solsavia.militaryacronymss.market;

/**
 * Outcome of a billing operation: response 0 is success, anything else a failure.
 */
public class IabResult {
    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
