/*
 * Wraps a billing step's response code and message; success means code zero, and toString adds the
 * code's text from BillingClient.getResponseText.
 */
package com.syrator.nabuza.billing;

/** Outcome of a billing step: the service's response code (0 is success, negative codes are made here) and a message. */
public final class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        // Any nonzero code, including the negative ones made here, counts as failure.
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message + " (response " + response + ": " + BillingClient.getResponseText(response) + ")";
    }
}
