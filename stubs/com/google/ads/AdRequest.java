/*
 * Stand-in for the ad SDK's ad request: an empty request, since the stand-in AdView loads nothing.
 */
package com.google.ads;

public class AdRequest {
}
