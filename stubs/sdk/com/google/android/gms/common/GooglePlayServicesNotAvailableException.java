// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (checked). The
// stand-ins never throw it; AdvertisingIdClient declares it as the real one does.
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(int errorCode) {
        super("Google Play services not available: " + errorCode);
    }
}
