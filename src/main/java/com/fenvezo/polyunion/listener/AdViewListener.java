/*
 * Callbacks that report an ad view's readiness, failure, click, switch, show and dismissal.
 */
package com.fenvezo.polyunion.listener;

public interface AdViewListener {
	public void onAdReady();
	public void onAdFailed(String reason);
	public void onAdClick(String info);
	public void onAdSwitch();
	public void onAdShow();
	public void onAdDismissed();
	
	public void onSougouDismissed();
}
