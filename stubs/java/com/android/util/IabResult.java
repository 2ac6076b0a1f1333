/*
 * Stand-in for the in-app billing helper's IabResult (see IabHelper): whether a billing operation succeeded.
 */
package com.android.util;

public class IabResult {

    private final boolean mSuccess;

    /**
     * Holds success alone; the real IabResult also carries a response code and message.
     */
    public IabResult(boolean success) {
        mSuccess = success;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isFailure() {
        return !mSuccess;
    }
}
