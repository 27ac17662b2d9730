/*
 * Callback contract with one no-argument method that implementers receive.
 */
package com.minevel.Utilities;

public interface SplashScreenDelegate {
	
	public void doneLoading();
	
}
