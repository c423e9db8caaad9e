// Stand-in for the Google Mobile Ads SDK's ad sizes.
package com.google.android.gms.ads;

public class AdSize {

    /** The obfuscated name of the standard banner size that AdsHelper uses. */
    public static final AdSize g = new AdSize();
}
