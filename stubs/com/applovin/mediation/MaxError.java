// Stand-in for the AppLovin MAX SDK (an ad service that is not served here): why a load failed.
package com.applovin.mediation;

public interface MaxError {
}
