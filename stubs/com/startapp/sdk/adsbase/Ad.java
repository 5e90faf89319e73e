// Stand-in for the StartApp SDK (an ad service that is not served here): an ad handed to callbacks.
package com.startapp.sdk.adsbase;

public class Ad {
}
