// Stand-in for the Google Mobile Ads service, which the registry does not serve: a status with nothing in it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
