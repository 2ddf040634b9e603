// Stand-in for Google Mobile Ads' LoadAdError: only a type for the failure callback.
package com.google.android.gms.ads;

public class LoadAdError {
}
