// Stand-in for the Google Mobile Ads SDK (play-services-ads): the AdMob adapter, named only as the key of a request's
// network extras (e.g. npa=1 for non-personalised ads).
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
