package it.calroro.appassociazioni.DAO;

/**
 * <h1>Offre il Link alle API/Web Service utilizzati dall'applicazione</h1>
 * In caso di cambio dei Server che contengono le API basta cambiare qui,
 * tutta l'applicazione poi si aggiorna ad il cambio desiderato
 */

public class ServerAPI {


    /**
     * <b>Permette di Scaricare le Info dell'Associazione</b>
     */
    public static String DownloadINFO() {
        // Every endpoint shares this host and /modular/api/ path; moving the server means editing
        // each method below.
        return "https://www.server.example/modular/api/company";

    }//END DownloadINFO
    //--------------------------------------------------------------------------



    /**
     * <b>Permette di Scaricare la lista degli Eventi</b>
     * <p>
     * Parametri :<br>
     * id_app = Codice Applicazione<br>
     * id_utente = Codice Utente di Appartenenza<br>
     */

    public static String DownloadEventList() {
        // EventListFragment posts id_app and id_utente here and expects an evncontent object back.
        return "https://www.server.example/modular/api/events-list";

    }//END DownloadEventList()


    /**
     * Invio del Token al Server
     */

    public static String Token() {
        return "https://www.server.example/modular/api/push-register";

    }


    /**
     * URL su cui sarà inviata la richiesta delle PushPreferences
     */
    public static String PushPreference() {
        return "https://www.server.example/modular/api/push-select";
    }

    public static String SendEmail() {
        return "https://www.server.example/modular/api/mapmail";
    }
}
