/*
 * Stand-in for the in-app billing helper's IabResult (see IabHelper): whether a billing operation succeeded.
 */
package com.android.util;

public class IabResult {

    private final boolean mSuccess;
    private final String mMessage;

    public IabResult(boolean success, String message) {
        mSuccess = success;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isFailure() {
        return !mSuccess;
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
