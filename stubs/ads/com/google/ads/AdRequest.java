/*
 * Stand-in for the AdMob SDK's AdRequest: an empty request, since the AdView stand-in loads no ads.
 */
package com.google.ads;

public class AdRequest {
}
