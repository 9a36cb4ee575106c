/*
 * Shows the association's event list and keeps it loaded from the server. onCreateView builds the
 * RecyclerView, may warn once about installed apps that could block notifications, and starts a
 * DownloadEventsList task when the network is available; otherwise it shows a dialog offering the
 * network settings or exit. A swipe-to-refresh restarts the same task, cancelling any unfinished
 * one first. The task clears the current adapter, sends the app and owner codes to the event-list
 * service in the background, parses the JSON reply into its own list and, on success, moves the
 * items into mItems and installs a new EventListAdapter over that list.
 */
package it.calroro.appassociazioni.Events;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import it.calroro.appassociazioni.DAO.CheckConnection;
import it.calroro.appassociazioni.DAO.JSONParser;
import it.calroro.appassociazioni.DAO.ServerAPI;
import it.calroro.appassociazioni.Events.Model.Events;
import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.Settings.SettingsFragment;
import it.calroro.koalalibrary.TheBlackList;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListFragment extends Fragment {

    private RecyclerView rv;
    private List<Events> mItems;
    private SwipeRefreshLayout swipeContainer;
    private TextView loading;
    private BottomSheetDialog mBottomSheetDialog;
    private SharedPreferences sharedPreferences;
    /**
     * Holds the last started download so that a refresh or onDestroyView can cancel it; it is null
     * until the first load.
     */
    private AsyncTask<Void, Void, Boolean> downloadEventsList = null;
    ProgressBar pDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        final View v = inflater.inflate(R.layout.events_list_fragment, container, false);
        // A fresh list for each view creation; every EventListAdapter built later wraps this same
        // list rather than a copy.
        mItems = new ArrayList<>();
        rv = v.findViewById(R.id.rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rv.setLayoutManager(llm);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip a
        // full relayout on updates.
        rv.setHasFixedSize(true);
        loading = v.findViewById(R.id.text_no_items);
        pDialog = v.findViewById(R.id.ProgressBar);

        // The flag is stored as the string "true" or "false", not as a boolean, and a missing key
        // reads as "false", so the block below runs only on the first view after install or after
        // the app data is cleared.
        if (sharedPreferences.getString("primavisualizzazione", "false").equals("false")) {

            // imposto sulla preferences primavisualizzazione il valore a True in modo da comunicare all'app che l'evento è già avvenuto
            sharedPreferences.edit()
                    .putString("primavisualizzazione", "true")
                    .apply();

            // Only a non-empty result builds the bottom sheet; otherwise mBottomSheetDialog stays
            // null and nothing is shown.
            List<String> KillerApp = TheBlackList.FindAppKiller(getActivity());
            if (KillerApp.size() > 0) {

                mBottomSheetDialog = new BottomSheetDialog(getActivity());
                final View sheetview = getActivity().getLayoutInflater().inflate(R.layout.fragment_bottom_sheet, null);
                mBottomSheetDialog.setContentView(sheetview);
                final TextView textview = sheetview.findViewById(R.id.textallert);
                // Each pass overwrites the same TextView, so with two entries the sheet ends up
                // naming only the second one.
                for (int i = 0; i < KillerApp.size(); i++) {
                    textview.setText("Potresti non ricevere le notifiche poichè "
                            + TheBlackList.getAppKillerName(KillerApp.get(i))
                            + " è installato sul tuo smartphone. premi qui per controllare");
                    mBottomSheetDialog.show();
                }

                LinearLayout bottomlayout = sheetview.findViewById(R.id.bottomlayout);
                // Tapping the sheet replaces the content of flContent with a new SettingsFragment
                // and adds the swap to the back stack, so Back returns to the list; the sheet is
                // then closed.
                bottomlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment = null;
                        Class fragmentClass = null;
                        fragmentClass = SettingsFragment.class;
                        try {
                            fragment = (Fragment) fragmentClass.newInstance();
                        } catch (java.lang.InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        getFragmentManager().beginTransaction().replace(R.id.flContent, fragment).addToBackStack(null).commit();
                        mBottomSheetDialog.dismiss();
                    }
                });

            }

        }

        //AGGIORNAMENTO BG
        // Lookup the swipe container view
        swipeContainer = v.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // swipeContainer.setRefreshing(false) is called
                // once the network request has completed, or at once when offline.
                if (CheckConnection.isNetworkAvailable(getActivity())) {
                    // An unfinished earlier download is cancelled first, so that only the newest
                    // task's result reaches the list.
                    if (downloadEventsList != null && downloadEventsList.getStatus() != AsyncTask.Status.FINISHED)
                        downloadEventsList.cancel(true);
                    downloadEventsList = new DownloadEventsList().execute();
                } else {
                    swipeContainer.setRefreshing(false);
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("ERRORE CONNESSIONE");
                    alert.setMessage("Non è stata rilevata alcuna Connessione di Rete.\nVerificare le impostazioni");
                    // Not cancelable, so the dialog can be closed only through one of its two
                    // buttons.
                    alert.setCancelable(false);
                    alert.setPositiveButton("ABILITA RETE", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // From Jelly Bean on, the Wi-Fi settings screen opens; on older
                            // releases the general wireless settings screen opens instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                                startActivity(intent);
                            }
                        }
                    });
                    alert.setNegativeButton("ESCI", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // ESCI closes the whole host activity, not just this fragment.
                            getActivity().finish();
                        }
                    });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


        // The first load starts as soon as the view is built, and the same offline dialog used for
        // a refresh appears when there is no network.
        if (CheckConnection.isNetworkAvailable(getActivity())) {
            if (downloadEventsList != null && downloadEventsList.getStatus() != AsyncTask.Status.FINISHED)
                downloadEventsList.cancel(true);
            downloadEventsList = new DownloadEventsList().execute();
        } else {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle("ERRORE CONNESSIONE");
            alert.setMessage("Non è stata rilevata alcuna Connessione di Rete.\nVerificare le impostazioni");
            alert.setCancelable(false);
            alert.setPositiveButton("ABILITA RETE", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivity(intent);
                    }
                }
            });
            alert.setNegativeButton("ESCI", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    getActivity().finish();
                }
            });
            AlertDialog alertDialog = alert.create();
            alertDialog.show();
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task reads the fragment's resources in the background; onCreateView starts a new one.
        if (downloadEventsList != null) downloadEventsList.cancel(true);
    }

    /**
     * Downloads the event list into its own items and returns true only when success is true and
     * every item parsed; only then are the items moved into mItems, on the UI thread.
     */
    private class DownloadEventsList extends AsyncTask<Void, Void, Boolean> {

        /**
         * Written only on the background thread and read in onPostExecute, after doInBackground
         * has returned.
         */
        private final List<Events> items = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setVisibility(View.VISIBLE);
            try {
                // Because the adapter wraps mItems, this clear also empties mItems before new
                // items are added: three shown events drop to zero here, and a reply of four then
                // leaves exactly four rather than seven. On the first load there is no adapter
                // yet, so nothing is cleared.
                if (rv.getAdapter() != null) ((EventListAdapter) rv.getAdapter()).clear();
            } catch (Exception e) {
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            String jsonStr = null;
            // Making a request to url and getting response
            JSONParser jsonParser = new JSONParser();
            boolean result = false; //dichiaro come FALSE
            // Building Parameters
            List<NameValuePair> postparams = new ArrayList<NameValuePair>(5);
            // Both codes are read from the app's string resources and sent as name/value pairs
            // with the request.
            postparams.add(new BasicNameValuePair("id_app", getResources().getString(R.string.CODE_APP)));
            postparams.add(new BasicNameValuePair("id_utente", getResources().getString(R.string.CODE_OWNER)));
            jsonStr = jsonParser.makeServiceCall(ServerAPI.DownloadEventList(), 2, postparams);

            // A null reply leaves result false and no items.
            if (jsonStr != null) {
                try {

                    //OGGETTO PRIMARIO
                    JSONObject evncontent = new JSONObject(jsonStr).getJSONObject("evncontent");

                    // getBoolean throws when success is absent or not a boolean, and a false value
                    // skips parsing, so onPostExecute leaves the list as it was cleared.
                    boolean success = evncontent.getBoolean("success");
                    if (success) {
                        // Each element must carry all six string keys, because getString throws on
                        // any absent one and ends the loop.
                        JSONArray response = evncontent.getJSONArray("response");
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject object = response.getJSONObject(i);
                            String titolo_evento = object.getString("titolo_evento");
                            String banner_evento = object.getString("banner_evento");
                            String data_evento = object.getString("data_evento");
                            String luogo_evento = object.getString("luogo_evento");
                            String ora_evento = object.getString("ora_evento");
                            String url_evento = object.getString("url_evento");
                            // If a later item fails, the result is false and none reach mItems.
                            items.add(new Events(
                                    titolo_evento,
                                    banner_evento,
                                    data_evento,
                                    luogo_evento,
                                    ora_evento,
                                    url_evento
                            ));
                        }
                        // An empty response array still counts as success, giving result true with
                        // zero items.
                        result = true; //true solo se tutto è andato a buon fine
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;  //Ritorno il risultato
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Hide the progress bar
            pDialog.setVisibility(View.INVISIBLE);
            // A cancelled task returns here without touching the refresh spinner or the list,
            // leaving them to the task that replaced it.
            if (isCancelled()) {
                return;
            }

            if (swipeContainer.isRefreshing()) {
                // Now we call swipeContainer.setRefreshing(false);
                // to signify that refreshing has completed and to remove it
                swipeContainer.setRefreshing(false);
            }

            // On failure nothing below runs: the list stays as cleared in onPreExecute and the
            // loading text keeps its current content.
            if (result) {

                mItems.addAll(items);
                // A new adapter is installed on each successful load, replacing the previous one,
                // and it wraps mItems directly.
                EventListAdapter adapter = new EventListAdapter(mItems);
                rv.setAdapter(adapter);
                // With zero events the loading view stays visible and shows a no-events message
                // instead of being hidden.
                if (!mItems.isEmpty()) {
                    loading.setVisibility(View.GONE);
                } else {
                    loading.setText("Nessun Evento da visualizzare");
                }
            }

        }
    }

}
