/*
 * Declares an empty public class that holds no state and defines no behavior.
 */
package br.com.syteto.adapter;

public class ListaAEsAdapter {
}
