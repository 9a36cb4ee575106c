/*
 * Builds a settings screen that keeps four preferences in the default SharedPreferences: the
 * notification sound, a volume on/off flag, a promo push on/off flag and nothing else on its own.
 * The promo switch also sends its choice to the server through the inner AsyncTask, which reads
 * the AreaPush, UsrPref and Token fields set by the listener and onPreExecute, and reports a
 * failure with the error field. When TheBlackList.FindAppKiller returns entries, a card shows
 * their name and its button opens their screens.
 */
package it.calroro.appassociazioni.Settings;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.calroro.appassociazioni.DAO.CheckConnection;
import it.calroro.appassociazioni.DAO.JSONParser;
import it.calroro.appassociazioni.DAO.ServerAPI;
import it.calroro.appassociazioni.R;
import it.calroro.koalalibrary.TheBlackList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {

    /**
     * Counts onItemSelected calls for this fragment instance; only calls after the first one play
     * a sample and store a choice.
     */
    int check=0;
    /**
     * Set to 1 when the promo switch is turned on and 0 when off, then sent as the usr_pref
     * string.
     */
    private int UsrPref;
    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences;
    private Switch MemoSwitch;
    /**
     * Holds the last push task started, so an unfinished one can be cancelled before the next
     * begins.
     */
    private AsyncTask <Void,Void,Boolean> updatePushPreference=null;
    /**
     * AreaPush is set to "evento" by both switch branches, KillAppName keeps the name from the
     * last list entry, and error holds the message of the last server failure.
     */
    private String Token,AreaPush,KillAppName,error;
    /**
     * Releases each ringtone sample once it has played.
     */
    private final MediaPlayer.OnCompletionListener releaseAudio = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);

        sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);
        // The array's item order must match the switch below, with position 0 for notifiche1 and 1
        // for notifiche2.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.ringtones_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Shows the stored ringtone, so picking the other one fires a selection.
        spinner.setSelection(sharedPreferences.getString("ringtones", "notifiche1").equals("notifiche2") ? 1 : 0);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                check++;
                // Skipping the first selection stops the screen from playing a sound when it
                // opens, for the stored ringtone that it shows.
                if(check>1){
                    MediaPlayer audio;
                    // Each case plays its sample and stores the raw resource name, which the
                    // setSelection call above reads back to choose the position.
                    switch (position) {
                        case 0:
                            audio = MediaPlayer.create(getActivity(), R.raw.notifiche1);
                            audio.setOnCompletionListener(releaseAudio);
                            audio.start();
                            sharedPreferences.edit().putString("ringtones","notifiche1").apply();
                            break;
                        case 1:
                            audio = MediaPlayer.create(getActivity(), R.raw.notifiche2);
                            audio.setOnCompletionListener(releaseAudio);
                            audio.start();
                            sharedPreferences.edit().putString("ringtones","notifiche2").apply();
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ToggleButton volume = (ToggleButton) view.findViewById(R.id.volume);
        // A missing key reads as "on", so the toggle starts checked on first launch.
        String vol = sharedPreferences.getString("volume", "on");
        if(vol.equals("on")){
            volume.setChecked(true);
        }
        else{
            volume.setChecked(false);
        }
        // The listener is attached after setChecked, so setting the initial state does not write
        // the preference back.
        volume.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    sharedPreferences.edit().putString("volume","on").apply();
                }
                else{
                    sharedPreferences.edit().putString("volume","off").apply();
                }
            }
        });

        final TextView appKillerText = (TextView) view.findViewById(R.id.textAppKiller);
        List<String> listApp = TheBlackList.FindAppKiller(getActivity());
        if(listApp.size()>0) {
            CardView koalaLayout = (CardView) view.findViewById(R.id.KoalaLayout);
            koalaLayout.setVisibility(View.VISIBLE);
            // Each pass overwrites the text, so with several entries only the last name stays on
            // screen and in KillAppName.
            for (int i = 0; i < listApp.size(); i++) {
                KillAppName = TheBlackList.getAppKillerName(listApp.get(i));
                appKillerText.setText("Autorizza la tua app in " + KillAppName + " per ricevere correttamente le notifiche senza influire sulla batteria");
            }
        }


        final Button buttonKiller = (Button) view.findViewById(R.id.buttonautorizza);
        // Uses whatever name the loop above left in KillAppName.
        buttonKiller.setText("Autorizza su "+KillAppName);
        buttonKiller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The list is looked up again at click time, and each entry's screen is opened
                    // in order; an exception from any call ends the loop and is only printed.
                    List<String> listApp = TheBlackList.FindAppKiller(getActivity());

                    if (listApp.size() > 0) {
                        for (int i = 0; i < listApp.size(); i++) {
                            TheBlackList.OpenAppKillerActivity(getActivity(), listApp.get(i));
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        });

        Switch promoSwitch= (Switch) view.findViewById(R.id.promo_switch);
        String promo = sharedPreferences.getString("promo_push", "on");
        if(promo.equals("on")){
            promoSwitch.setChecked(true);
        }
        else{
            promoSwitch.setChecked(false);
        }
        // Both branches store the choice locally first and contact the server only when a network
        // is available, so a change made offline stays local.
        promoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    sharedPreferences.edit().putString("promo_push","on").apply();
                    AreaPush="evento";
                    UsrPref=1;
                    if (CheckConnection.isNetworkAvailable(getActivity())) {
                        // A task cancelled here gets onCancelled instead of onPostExecute, so only
                        // the newest request reports a result.
                        if(updatePushPreference!=null && updatePushPreference.getStatus() != AsyncTask.Status.FINISHED){
                            updatePushPreference.cancel(true);
                        }
                        updatePushPreference = new SettingsFragment.UpdatePushPreference().execute();
                    }
                }
                else{
                    sharedPreferences.edit().putString("promo_push","off").apply();
                    AreaPush="evento";
                    UsrPref=0;
                    if (CheckConnection.isNetworkAvailable(getActivity())) {
                        if(updatePushPreference!=null && updatePushPreference.getStatus() != AsyncTask.Status.FINISHED){
                            updatePushPreference.cancel(true);
                        }
                        updatePushPreference = new SettingsFragment.UpdatePushPreference().execute();

                    }

                }
            }
        });
        return view;
    }


    //Task per aggiornare sul server la preferenza push dell'utente
    private class UpdatePushPreference extends AsyncTask<Void, Void, Boolean> {
        /**
         * One parser per task, since each AsyncTask instance runs only once.
         */
        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //inizializzazione barra di progesso
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Caricamento...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();

            // Read on the main thread before the background work; a missing token is sent as an
            // empty string.
            Token=sharedPreferences.getString("token","");

        }
        @Override
        protected Boolean doInBackground(Void... params) {
            String json = null;
            boolean success = false;

            //Metodi parametri per la connesione al server
            List<NameValuePair> parametri = new ArrayList<NameValuePair>(5);
            // The request carries six pairs: app and owner codes from resources, the platform,
            // AreaPush, UsrPref as "1" or "0", and the token.
            parametri.add(new BasicNameValuePair("id_app", getResources().getString(R.string.CODE_APP)));
            parametri.add(new BasicNameValuePair("id_utente", getResources().getString(R.string.CODE_OWNER)));
            parametri.add(new BasicNameValuePair("type_platform", "android"));
            parametri.add(new BasicNameValuePair("area_push",AreaPush));
            parametri.add(new BasicNameValuePair("usr_pref",Integer.toString(UsrPref)));
            parametri.add(new BasicNameValuePair("code_token", Token));

            // A null response falls through to return false without setting error.
            json = jsonParser.makeServiceCall(ServerAPI.PushPreference(), 2, parametri);
            if (json != null) {
                try {
                    JSONObject jObj = new JSONObject(json);
                    // Expects a body shaped like {"pref_usr":{"success":false,"error":"..."}}; a
                    // missing pref_usr, success or error key throws JSONException, which is
                    // printed, and the method then returns false.
                    JSONObject info = jObj.getJSONObject("pref_usr");
                    success=info.getBoolean("success");
                    if (!success){
                        error=info.getString("error");
                        return false;
                    }else {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            // The dialog is closed before any alert is shown; on failure the alert shows error,
            // which only a false success assigns.
            pDialog.dismiss();

            if (!success) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Attenzione!");
                builder.setMessage(error);
                builder.setCancelable(false);
                // The empty handler only lets the button close the dialog, the default for
                // AlertDialog buttons.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }

        }
    }

}
