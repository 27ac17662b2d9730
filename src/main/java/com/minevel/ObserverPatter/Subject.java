package com.minevel.ObserverPatter;

import java.util.ArrayList;

/**
 * Simple interface class describing an example of an Observer Pattern Subject
 */
public interface Subject {
	/**
	 * Interface fields are implicitly static and final, so every Subject implementation shares
	 * this single list.
	 */
	public ArrayList<Observer> observers = new ArrayList<Observer>();
	
	public void addObserver(Observer observer);
	public void removeObserver(Observer observer);
	public void notifyObservers();
    
}
