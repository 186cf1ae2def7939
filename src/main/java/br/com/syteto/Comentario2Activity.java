/*
 * Declares a class with no fields, methods or superclass besides Object.
 */
package br.com.syteto;

public class Comentario2Activity {
}
