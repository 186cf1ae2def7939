/*
 * Declares an empty class with no fields or methods.
 */
package br.com.syteto.adapter;

public class ListaRegiaoAdapter {
}
