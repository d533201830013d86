// Stand-in for the Play licensing library's LicenseChecker. Its server is Google Play, which
// cannot be reached here, so this stand-in always refuses: every check answers NOT_LICENSED.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
    }

    public synchronized void checkAccess(LicenseCheckerCallback callback) {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    /**
     * Empty here, whereas the library's onDestroy unbinds from the licensing service.
     */
    public synchronized void onDestroy() {
    }
}
