/*
 * Callback receiving one String; its method has the same signature as OnTaskCompletedString's, so
 * one implementation satisfies both.
 */
package br.com.syteto.entidade;

public interface OnUploadCompleted {
	void onTaskCompleted(String nomeArquivoUrl);
}
