/*
 * Exposes the app's custom C2D_MESSAGE permission name as a static string constant.
 */
package br.com.evdefen;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.evdefen.permission.C2D_MESSAGE";
    }
}
