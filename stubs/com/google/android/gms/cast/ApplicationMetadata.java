// Stand-in for the Cast SDK's ApplicationMetadata.
package com.google.android.gms.cast;

public class ApplicationMetadata {
    private final String mName;

    ApplicationMetadata(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
