/*
 * Callback whose one method receives an int result and a String together.
 */
package br.com.syteto.entidade;

public interface onTaskCompletedDouble {
	void onTaskCompleted(int resultTask, String result);
}
