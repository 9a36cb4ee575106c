/*
 * A contact form. A click on invia reads and trims the three fields, stops if any of them is
 * empty, and otherwise runs SendMail. SendMail shows a non-cancellable progress dialog and posts
 * the app and owner codes, the stored recipient and the form values through JSONParser. It then
 * reads the mapmail object of the reply. On success a toast appears and only the message field is
 * cleared; on failure an alert shows the server's error text or a generic one. The fields Nome,
 * Mail, Messaggio and error carry the data between the UI thread and the background step.
 */
package it.calroro.appassociazioni.INFO;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import it.calroro.appassociazioni.DAO.JSONParser;
import it.calroro.appassociazioni.DAO.ServerAPI;
import it.calroro.appassociazioni.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Modulo per scrivere all'Associazione: il messaggio viene inviato al server (mapmail), che lo
 * recapita all'indirizzo "email" memorizzato da ContattiFragment.
 */
public class MailFragment extends Fragment {

    private ProgressDialog pDialog;
    private SharedPreferences sharedPreferences;
    private EditText TxtNome, TxtMail, TxtMessaggio;
    /**
     * Read on the UI thread before the task starts; the task sends them in the background.
     */
    private String Nome, Mail, Messaggio, error;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mail_fragment, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        TxtNome = (EditText) view.findViewById(R.id.nome);
        TxtMail = (EditText) view.findViewById(R.id.mail);
        TxtMessaggio = (EditText) view.findViewById(R.id.messaggio);

        Button invia = (Button) view.findViewById(R.id.invia);
        invia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty; for example "   " becomes
                // "" and the toast below appears.
                Nome = TxtNome.getText().toString().trim();
                Mail = TxtMail.getText().toString().trim();
                Messaggio = TxtMessaggio.getText().toString().trim();

                // Nothing is sent while a field is empty.
                if (Nome.equals("") || Mail.equals("") || Messaggio.equals("")) {
                    Toast.makeText(getActivity(), "Compila tutti i campi", Toast.LENGTH_LONG).show();
                    return;
                }

                // The progress dialog can't be dismissed, so no second send starts while one runs.
                new SendMail().execute();
            }
        });

        return view;
    }

    //Task per inviare il messaggio al server
    private class SendMail extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is up before any network
            // work starts.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Invio in corso...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Runs on a worker thread: it only reads the values captured in onClick and writes error,
         * which onPostExecute reads after this method returns.
         */
        @Override
        protected Boolean doInBackground(Void... voids) {
            JSONParser jsonParser = new JSONParser();
            List<NameValuePair> params = new ArrayList<NameValuePair>(6);
            params.add(new BasicNameValuePair("id_app", getResources().getString(R.string.CODE_APP)));
            params.add(new BasicNameValuePair("id_utente", getResources().getString(R.string.CODE_OWNER)));
            // The recipient comes from the "email" preference; if it was never stored, the empty
            // default is sent as it is.
            params.add(new BasicNameValuePair("destinatario", sharedPreferences.getString("email", "")));
            params.add(new BasicNameValuePair("nome", Nome));
            params.add(new BasicNameValuePair("email", Mail));
            params.add(new BasicNameValuePair("messaggio", Messaggio));

            // 2 selects a POST request
            String json = jsonParser.makeServiceCall(ServerAPI.SendEmail(), 2, params);

            // A null response or a JSON error keeps the generic error message.
            error = "Invio non riuscito, riprova più tardi";
            if (json != null) {
                try {
                    // The reply must look like {"mapmail":{"success":…,"error":…}}. A missing key
                    // throws JSONException, so when success is false and there is no error text,
                    // the generic message stays, because getString throws before error is
                    // assigned.
                    JSONObject jObject = new JSONObject(json).getJSONObject("mapmail");
                    if (jObject.getBoolean("success")) {
                        return true;
                    }
                    error = jObject.getString("error");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // Dismissed first in both outcomes, before the toast or the alert appears.
            pDialog.dismiss();

            if (success) {
                Toast.makeText(getActivity(), "Messaggio inviato", Toast.LENGTH_LONG).show();
                // Name and mail stay filled, so a further message needs only new text.
                TxtMessaggio.setText("");
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Attenzione!");
                builder.setMessage(error);
                builder.setPositiveButton("OK", null);
                builder.create().show();
            }
        }
    }
}
