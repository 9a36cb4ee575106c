/*
 * Asks the system connectivity service for the active network and returns true only when one
 * exists and reports itself connected, so callers can check for a network before making a server
 * call.
 */
package it.calroro.appassociazioni.DAO;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Controlla la presenza di una Connessione di Rete attiva
 */
public class CheckConnection {

    /**
     * Returns false when no active network exists or it is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
