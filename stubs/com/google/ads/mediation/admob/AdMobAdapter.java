// Stand-in for AdMob's mediation adapter; the code only names it to tag the extras of a request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
