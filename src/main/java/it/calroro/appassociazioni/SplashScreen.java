package it.calroro.appassociazioni;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import it.calroro.appassociazioni.DAO.CheckConnection;
import it.calroro.appassociazioni.GCM.RegistrationIntentService;

import java.io.File;

/**
 * L'Activity SplashScreen.java esegue 2 Azioni :
 * <p>
 * 1) Avvia il RegistrationIntentService per la registrazione del Device sul Cloud Messaging Google
 * <p>
 * 2) Provvede a creare nel filesystem del Device l'Area di Memorizzazione per le Immagini
 */
public class SplashScreen extends Activity {


    /**
     * Request code handed to the Play Services error dialog; it only tags that request.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Splash delay in milliseconds, read by the background thread; onCreate raises it to 6000 on
     * the first launch above SDK 23.
     */
    private int sleeptime = 2000;
    private SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Load animation
        final ImageView logo = (ImageView) findViewById(R.id.logoapp);
        Animation zoomInAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);

        // Start animation
        logo.setAnimation(zoomInAnimation);
        logo.startAnimation(zoomInAnimation);

        //Controllo lo stato della Connessione Internet
        if (savedInstanceState == null && CheckConnection.isNetworkAvailable(this)) {

            // Check device for Play Services APK.  ==> controllo per vedere se c'è il Play Services APk installato
            if (checkPlayServices()) {
                // Start IntentService to register this application with GCM.  == se presente e aggiornato avvio
                Intent intent = new Intent(this, RegistrationIntentService.class); //nell'intent indico la classe chiamata
                startService(intent); //  e avvio il Service
            }
        }

        // Al primo avvio (preference "primoavvio" non ancora impostata) su SDK superiore a 23
        // la SplashScreen resta visibile più a lungo
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.M) && (sharedPreferences.getString("primoavvio", "").equals(""))){
            // imposto sulla preferences primoavvio il valore a False in modo da comunicare all'app che l'evento è già avvenuto
            sharedPreferences.edit()
                    .putString("primoavvio", "false")
                    .apply();
            //tempo prima di chiudere la SplashScreen
            sleeptime = 6000;
        }

        // The thread must start after sleeptime is final, since run() reads the field only when it
        // wakes.
        fixMediaDir(); // se non presente la directory la provvedo a creare
        background.start();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left before the delay ends (Back), the splash opens nothing.
        background.interrupt();
    }


    //«««««««««««««««««««»»»»»»»»»» THREADS »»»»»««««««««««««««««««««««««««««««««««««««««««««««
    // È il Thread responsabile di avviare la MainDrawerActivity
    // dopo l'attesa della SplashScreen
    //''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''
    Thread background = new Thread() {
        // Any exception, an interrupted sleep included, is only printed, and then
        // MainDrawerActivity is not opened.
        public void run() {
            try {
                //La SplashScreen viene visualizzata per sleeptime millisecondi - poi chiama la
                // MainDrawerActivity per il caricamento dell'applicazione
                Thread.sleep(sleeptime);
                Intent i = new Intent(getBaseContext(),
                        MainDrawerActivity.class);
                startActivity(i);
                //Rimuovo Attività Corrente
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Crea la Cartella sul file System per memorizzare eventuali Immagine
     */
    void fixMediaDir() {
        File sdcard = Environment.getExternalStorageDirectory();
        if (sdcard != null) {
            // mkdirs also creates Pictures when it is missing; a null external directory skips the
            // folder silently.
            File mediaDir = new File(sdcard, "/Pictures/Associazione");
            if (!mediaDir.exists()) {
                mediaDir.mkdirs();
            }
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // Every result other than SUCCESS returns false, so registration is skipped on this launch
        // even if the user resolves the dialog.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }


}
