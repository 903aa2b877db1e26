/*
 * Stand-in for the billing helper's result: a response code, 0 for success.
 */
package com.android.vending.billing;

public class IabResult {

    private final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
