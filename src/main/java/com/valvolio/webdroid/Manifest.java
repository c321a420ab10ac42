/*
 * Holds the app's custom permission name for push messages.
 */
package com.valvolio.webdroid;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.valvolio.webdroid.permission.C2D_MESSAGE";
    }
}
