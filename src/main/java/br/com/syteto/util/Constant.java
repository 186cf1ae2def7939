/*
 * Holds one process-wide mutable login string, null until some code assigns it.
 */
package br.com.syteto.util;

public class Constant {
	public static String LOGIN;
	
}
