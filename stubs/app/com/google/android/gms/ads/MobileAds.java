// Stand-in for the Google Mobile Ads SDK, which no registry here serves: lets the app's calls run, shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
