// Stand-in for the Mobile Ads SDK's LoadAdError: the stand-in ads never fail to load, so it carries nothing.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
