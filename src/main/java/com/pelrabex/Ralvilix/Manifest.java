/*
 * Exposes two custom permission names as string constants nested under permission.
 */
package com.pelrabex.Ralvilix;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pelrabex.GREEG.permission.C2D_MESSAGE";
    public static final String MAPS_RECEIVE = "com.pelrabex.Ralvilix.permission.MAPS_RECEIVE";
    }
}
