package br.com.syteto.observer;

/**
 * Observer interface. All observers must be of this type
 * in order to "observe" the subject.
 *
 */
public interface Observer {
	
	/**
	 * Update the Observer with the obtained url
	 * data.
	 *
	 * @param url Image url data.
	 */
	void update(String url);
}
