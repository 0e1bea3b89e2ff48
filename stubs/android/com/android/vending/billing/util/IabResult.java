// A stand-in for Google Play's in-app billing helper (IabResult of the billing sample): the Google Play
// billing service can't be had here, so the helper answers unpaid. Only the members the SDK calls.
package com.android.vending.billing.util;

/** The outcome of a billing operation: response 0 is success. */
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

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + message + " (response " + response + ")";
    }
}
