// Stand-in for Google Play services' Status.
package com.google.android.gms.common.api;

/**
 * Holds an integer status code; isSuccess treats only code zero as success.
 */
public final class Status {
    public static final int SUCCESS = 0;
    public static final int NOT_CONNECTED = 4;

    private final int mStatusCode;

    public Status(int statusCode) {
        mStatusCode = statusCode;
    }

    public boolean isSuccess() {
        return mStatusCode == SUCCESS;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
