/*
 * An Observer that registers itself with the Subject given at construction and keeps the latest
 * url it is handed.
 */
package br.com.syteto.observer;

/**
 * The Observer class which implements the Observer
 * interface.
 *
 */
public class UploadObserver implements Observer {
	
    /** URL identifier */
    private String url;
    
    /** The Subject themselves, each Observer needs to know who is the Subject */
    private Subject uploadGrabber;
    
    /** Observer ID */
    private int observerID;
    
    /** Observer ID tracker which allows computation of Observer IDs */
    private static int observerIDTracker = 0;
    
    public UploadObserver(Subject uploadGrabber) {
    	this.uploadGrabber = uploadGrabber;
    	// The static counter is shared by all instances and pre-incremented, so the first observer
    	// gets ID 1 and the second gets 2.
    	this.observerID = ++observerIDTracker;
    	this.uploadGrabber.register(this);
    }

	@Override
	public void update(String url) {
		this.url = url;
	}
}
