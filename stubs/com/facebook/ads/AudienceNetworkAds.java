// Stand-in for Audience Network's SDK start-up: there is nothing to start here.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
