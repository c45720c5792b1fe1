/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package ru.soltador.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ru.soltador.android.permission.C2D_MESSAGE";
    }
}
