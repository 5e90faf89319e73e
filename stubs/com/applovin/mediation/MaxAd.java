// Stand-in for the AppLovin MAX SDK (an ad service that is not served here): a loaded ad.
package com.applovin.mediation;

public interface MaxAd {
}
