// Stand-in for Google Play services' GooglePlayServicesRepairableException (checked). The
// stand-ins never throw it; AdvertisingIdClient declares it as the real one does.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
