/*
 * Callback with one method that receives an int response.
 */
package br.com.syteto.entidade;

public interface OnTaskCompleted {
	void onTaskCompleted(int response);
}
