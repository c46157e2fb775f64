/*
 * Stand-in for AdMob's AdRequest (Google Ads SDK), which can't be had here: it carries no targeting.
 */
package com.google.ads;

public class AdRequest {

	public void setTesting(boolean testing) {
	}
}
