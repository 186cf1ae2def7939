/*
 * Callback with one method that receives a String response.
 */
package br.com.syteto.entidade;

public interface OnTaskCompletedString {
	void onTaskCompleted(String response);
}
