/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.valvavo.flextutor;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.valvavo.flextutor.permission.C2D_MESSAGE";
    }
}
