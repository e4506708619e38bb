// Stand-in for Google Play services GoogleApiAvailability: reports the status held in a static field.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    // Test hook: the answer of isGooglePlayServicesAvailable (a ConnectionResult code).
    public static int status = ConnectionResult.SUCCESS;
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
