/*
 * Shows an organisation's logo, name and HTML description, first from values cached in the default
 * shared preferences and then, when a network is available, from a background POST request to the
 * server. onCreateView fills the views from the cache and starts DownloadInfo. doInBackground
 * parses the reply into the Logo, Name and Description fields, and onPostExecute, on the main
 * thread, writes them to the views and back to the cache. The fragment's views, dialog and fields
 * are shared with the inner task. A button swaps in the contacts screen.
 */
package it.calroro.appassociazioni.INFO;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.calroro.appassociazioni.DAO.CheckConnection;
import it.calroro.appassociazioni.DAO.JSONParser;
import it.calroro.appassociazioni.DAO.ServerAPI;
import it.calroro.appassociazioni.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends Fragment {

    private SharedPreferences sharedPreferences;

    private TextView TxtName;
    private ImageView Image;
    private WebView TVDescription;

    private String Logo;
    private String Name;
    private String Description;

    private AsyncTask<Void, Void, Boolean> downloadInfo = null;

    private ProgressDialog pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_us_fragment, container, false);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        TxtName = view.findViewById(R.id.name);
        Image = view.findViewById(R.id.Logo);

        // An empty string marks "nothing cached", so on a first opening the logo view keeps its
        // layout image until a download succeeds.
        if (!sharedPreferences.getString("logo", "").equals("")) {
            Picasso.get()
                    .load(sharedPreferences.getString("logo", ""))
                    .placeholder(R.drawable.placeholder)
                    .into(Image);
        }

        // Name is also set here, so the field holds the cached value before any download.
        if (!sharedPreferences.getString("name", "").equals("")) {
            Name = sharedPreferences.getString("name", "");
            TxtName.setText(Name);
        }

        String load = sharedPreferences.getString("description", "");

        TVDescription = view.findViewById(R.id.webV);
        // When nothing is cached, the web view stays blank until the download succeeds.
        if (!load.equals("")) {
            TVDescription.loadDataWithBaseURL(null, load, "text/html", "UTF-8", null);
        }

        Button Contatti = view.findViewById(R.id.contatti);
        Contatti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Fragment fragment = null;
                try {
                    // newInstance needs ContattiFragment to have an accessible no-argument
                    // constructor.
                    fragment = ContattiFragment.class.newInstance();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                FragmentManager fragmentManager = getFragmentManager();
                // addToBackStack(null) lets Back return to this screen, and replace targets the
                // activity's flContent container.
                fragmentManager.beginTransaction()
                        .replace(R.id.flContent, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        });

        // Without a connection no task starts, so only the cached values are shown.
        if (CheckConnection.isNetworkAvailable(getActivity())) {
            // If a previous task is still running, it is cancelled, so that only the newest task
            // delivers its results to the views.
            if (downloadInfo != null && downloadInfo.getStatus() != AsyncTask.Status.FINISHED)
                downloadInfo.cancel(true);

            downloadInfo = new DownloadInfo().execute();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task reads the fragment's resources in the background; onCreateView starts a new one.
        if (downloadInfo != null) downloadInfo.cancel(true);
    }

    private class DownloadInfo extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // A new dialog is created for each run and kept in the shared field so onPostExecute
            // can dismiss it; it is not cancelable, so the user waits for the request to end.
            pDialog = new ProgressDialog(getActivity());

            if (!pDialog.isShowing()) {
                pDialog.setMessage("Caricamento...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Building Parameters
            JSONParser jsonParser = new JSONParser();
            // The capacity is only an initial size; two pairs are sent, the app code and the owner
            // code, both from string resources.
            List<NameValuePair> params = new ArrayList<>(5);
            params.add(new BasicNameValuePair("id_app", getResources().getString(R.string.CODE_APP)));
            params.add(new BasicNameValuePair("id_utente", getResources().getString(R.string.CODE_OWNER)));

            // 2 selects a POST request
            String json = jsonParser.makeServiceCall(ServerAPI.DownloadINFO(), 2, params);

            // A null reply is treated as a failure and ends in false.
            if (json != null) {
                try {
                    JSONObject jObjectData = new JSONObject(json);

                    // The expected shape is {"mdcompany": {"success": true, "response": {"logo",
                    // "ragione_sociale", "descrizione"}}}. A missing key throws JSONException and
                    // gives false, and a false success also falls through to false.
                    JSONObject jObject = jObjectData.getJSONObject("mdcompany");
                    if (jObject.getBoolean("success")) {

                        JSONObject response = jObject.getJSONObject("response");

                        // These fields are written on the background thread and read in
                        // onPostExecute, which AsyncTask runs on the main thread after
                        // doInBackground returns.
                        Logo = response.getString("logo");
                        Name = response.getString("ragione_sociale");
                        Description = response.getString("descrizione");

                        return true;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed first, so it closes whatever the result.
            pDialog.dismiss();

            if (isCancelled()) return;

            // On failure the cached values stay on screen and in the preferences.
            if (result) {
                // The logo is loaded from the value just stored, which is the same string as Logo,
                // so the view and the cache agree.
                sharedPreferences.edit().putString("logo", Logo).apply();
                Picasso.get()
                        .load(sharedPreferences.getString("logo", ""))
                        .placeholder(R.drawable.placeholder)
                        .into(Image);

                sharedPreferences.edit().putString("name", Name).apply();
                TxtName.setText(Name);

                // The description is HTML and is both shown and cached as received, for the next
                // opening. loadData would read its % and # as URL escapes.
                TVDescription.loadDataWithBaseURL(null, Description, "text/html", "UTF-8", null);
                sharedPreferences.edit().putString("description", Description).apply();
            }
        }
    }
}
