package com.minevel.ObserverPatter;

/**
 * Simple interface class describing a basic Observer
 */
public interface Observer {
	/**
	 * Callback each registered observer receives from Subject.notifyObservers; it carries no
	 * arguments.
	 */
	public void viewRotated();
}
