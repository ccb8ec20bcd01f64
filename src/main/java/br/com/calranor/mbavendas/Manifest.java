/*
 * Holds the name string of the app's C2D_MESSAGE permission.
 */
package br.com.calranor.mbavendas;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="br.com.calranor.mbavendas.permission.C2D_MESSAGE";
    }
}
