/*
 * Holds the names of two custom permissions, each prefixed with the app's package, as string
 * constants.
 */
package it.calroro.appassociazioni;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "it.calroro.appassociazioni.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "it.calroro.appassociazioni.permission.MAPS_RECEIVE";
    }
}
