// Stand-in for Google Play services' ConnectionResult (the Play services app is not on these
// machines).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /**
     * Ignores errorCode, which the library's ConnectionResult keeps and returns from getErrorCode.
     */
    public ConnectionResult(int errorCode) {
    }
}
