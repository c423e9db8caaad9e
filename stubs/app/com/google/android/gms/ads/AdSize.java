// Stand-in for the Google Mobile Ads SDK's ad sizes, in dp.
package com.google.android.gms.ads;

public class AdSize {

    /** The obfuscated name of the standard banner size that AdsHelper uses: 320 x 50 dp. */
    public static final AdSize g = new AdSize(320, 50);

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
