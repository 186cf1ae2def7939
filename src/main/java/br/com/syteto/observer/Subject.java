/*
 * Declares how a subject accepts and removes Observers and tells every registered one to update
 * when notifyObserver is called.
 */
package br.com.syteto.observer;

public interface Subject {

	/**
	 * Register an Observer with the subject.
	 *
	 * @param obj Observer to be registered.
	 */
	void register(Observer obj);
	
	/**
	 * Unregister an Observer with the subject.
	 *
	 * @param obj Observer to be unregistered.
	 */
	void unregister(Observer obj);
	
	/**
	 * Notifies all the Observers to update values.
	 */
	void notifyObserver();
}
