// Stand-in for an ad technology provider listed by the ad consent SDK; the stand-in lists none.
package com.google.ads.consent;

public class AdProvider {
}
