/*
 * Callback with one method that receives a List of UsuarioLista objects.
 */
package br.com.syteto.entidade;

import java.util.List;

public interface OnUsuarioTaskCompleted {
	void onUsuarioTaskCompleted(List<UsuarioLista> listaUsuarios);
}
