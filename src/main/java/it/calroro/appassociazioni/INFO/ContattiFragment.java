/*
 * Shows an organisation's contact card (name, address, phone, website, logo) with buttons to
 * email, call, open a map, add the organisation to the device contacts, and open social links.
 * onCreateView first fills the views from the default SharedPreferences, which act as a cache. If
 * the network is available, it then starts DownloadInfo. That task POSTs the app and owner codes,
 * parses the JSON reply on a worker thread into the fragment's string fields, and in onPostExecute
 * writes them back to the cache and refreshes the views. Click handlers read the same state: dial
 * and add-contact use the fields, while the social and map buttons read the cache at click time.
 */
package it.calroro.appassociazioni.INFO;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.squareup.picasso.Picasso;

import it.calroro.appassociazioni.DAO.CheckConnection;
import it.calroro.appassociazioni.DAO.JSONParser;
import it.calroro.appassociazioni.DAO.ServerAPI;
import it.calroro.appassociazioni.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ContattiFragment extends Fragment {

    /**
     * Created anew in each onPreExecute and dismissed in onPostExecute.
     */
    private ProgressDialog pDialog;

    /**
     * Holds the cached company data under lowercase keys such as "name", "telnumber" and
     * "facebook". onPostExecute writes them; onCreateView and the click handlers read them, so
     * data persists between launches.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Filled from the cache in onCreateView, except Logo and the coordinates, and overwritten by
     * doInBackground after a successful reply. A field stays null when the cache is empty and no
     * download succeeded.
     */
    private String Name, Address, TelNumber, WebSite, Logo, Latitudine, Longitudine, Email;

    private TextView TxtName, TxtAddress, TxtTelNumber, TxtWebsite;

    private ImageView Img;

    /**
     * Assigned only by doInBackground and read only in onPostExecute on the success path; the
     * social buttons themselves read the cached URLs.
     */
    private String Facebook, Twitter, Google, YouTube, LinkedIn;

    /**
     * The code only ever sets the menu and its five buttons VISIBLE, never hides them; each button
     * appears once its URL is known.
     */
    FloatingActionMenu materialDesignFAM;
    FloatingActionButton facebookButton, twitterButton, googleButton, linkedinButton, youtubeButton;

    /**
     * Returns the inflated layout after wiring every view and starting the download, so cached
     * values appear at once and downloaded ones replace them later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.contatti_fragment, container, false);

        // Must be loaded before any of the cache reads below.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        TxtName = (TextView) rootView.findViewById(R.id.name);
        TxtAddress = (TextView) rootView.findViewById(R.id.address);
        TxtTelNumber = (TextView) rootView.findViewById(R.id.telnumber);
        TxtWebsite = (TextView) rootView.findViewById(R.id.website);
        Img = (ImageView) rootView.findViewById(R.id.Logo);

        // An empty string is the default of every getString here, so "" means the key is absent or
        // was stored empty; in both cases the view is left as the layout defines it.
        if (!sharedPreferences.getString("logo", "").equals("")) {
            Picasso.get().load(sharedPreferences.getString("logo", "")).placeholder(R.drawable.placeholder).into(Img);
        }

        // The field is assigned only for a non-empty cached value, so with an empty cache Name
        // stays null until a download fills it.
        if (!sharedPreferences.getString("name", "").equals("")) {
            Name = sharedPreferences.getString("name", "");
            TxtName.setText(Name);
        }

        if (!sharedPreferences.getString("address", "").equals("")) {
            Address = sharedPreferences.getString("address", "");
            TxtAddress.setText(Address);
        }

        if (!sharedPreferences.getString("telnumber", "").equals("")) {
            TelNumber = sharedPreferences.getString("telnumber", "");
            TxtTelNumber.setText(TelNumber);
        }

        if (!sharedPreferences.getString("website", "").equals("")) {
            WebSite = sharedPreferences.getString("website", "");
            TxtWebsite.setText(WebSite);
        }

        // Email has no view of its own; only the add-contact batch uses it.
        if (!sharedPreferences.getString("email", "").equals("")) {
            Email = sharedPreferences.getString("email", "");
        }

        Button btnemail = (Button) rootView.findViewById(R.id.email);
        btnemail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment is created reflectively through its no-argument constructor.
                android.app.Fragment NuovoFragment = null;
                try {
                    NuovoFragment = MailFragment.class.newInstance();
                } catch (java.lang.InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                FragmentManager fragmentManager = getFragmentManager();
                // Swaps the content container to the mail screen; addToBackStack makes Back return
                // to this card.
                fragmentManager.beginTransaction()
                        .replace(R.id.flContent, NuovoFragment)
                        .addToBackStack(null)
                        .commit();
            }

        });

        Button btndial = (Button) rootView.findViewById(R.id.dialer);
        btndial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the number from the cache or from the last successful download; with
                // neither, the click does nothing.
                if (TelNumber != null) {
                    // Builds a "tel:" URI, for example "tel:0123456" for a cached number 0123456.
                    // ACTION_CALL places the call directly rather than opening the dialer.
                    Uri number = Uri.parse("tel:" + TelNumber);
                    Intent dial = new Intent(Intent.ACTION_CALL, number);
                    startActivity(dial);
                }
            }
        });

        Button BtnAdd = (Button)rootView.findViewById(R.id.add);
        BtnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds one batch for ContactsContract. The first operation inserts a raw contact
                // with no account; every later row points back to it by index.
                ArrayList<ContentProviderOperation> lstOperations = new ArrayList<>();
                // Always 0, because the list is still empty; withValueBackReference uses it to
                // take the ID the first insert produces when the batch is applied.
                int rawContactInsertIndex = lstOperations.size();
                lstOperations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
                // Adds the display-name row; with Name null (no cache, no download) the row
                // carries a null name.
                lstOperations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, Name).build());
                // Mail
                lstOperations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, Email)
                        .withValue(
                                ContactsContract.CommonDataKinds.Email.TYPE,
                                ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                        .build());
                // Indirizzo
                lstOperations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(
                                ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                                Address).build());
                // Numero
                lstOperations.add(ContentProviderOperation
                        .newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(
                                ContactsContract.Data.RAW_CONTACT_ID,
                                rawContactInsertIndex)
                        .withValue(ContactsContract.Data.MIMETYPE,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                TelNumber)
                        .withValue(
                                ContactsContract.CommonDataKinds.Phone.TYPE,
                                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                        .build());
                // Foto
                Bitmap photo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                // Collects the PNG bytes of the launcher icon for the contact photo. For PNG the
                // quality value 75 is ignored, since the format is lossless.
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                if (photo != null) {
                    photo.compress(Bitmap.CompressFormat.PNG, 75, stream);
                    // IS_SUPER_PRIMARY 1 marks this photo as the contact's default.
                    lstOperations.add(ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI)
                            .withValueBackReference(
                                    ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
                                    rawContactInsertIndex)
                            .withValue(
                                    ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                            .withValue(
                                    ContactsContract.Data.MIMETYPE,
                                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                            .withValue(
                                    ContactsContract.CommonDataKinds.Photo.PHOTO,
                                    stream.toByteArray()).build());
                    try {
                        stream.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // applyBatch applies all the operations in one call. The toast is shown only when
                // it returns; either exception just prints a stack trace and the user sees
                // nothing.
                try {
                    getActivity()
                            .getContentResolver()
                            .applyBatch(ContactsContract.AUTHORITY,
                                    lstOperations);
                    Toast.makeText(getActivity(),
                            "Contatto aggiunto con successo in Rubrica",
                            Toast.LENGTH_SHORT).show();
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (OperationApplicationException e) {
                    e.printStackTrace();
                }
            }
        });

        // The social buttons sit inside this floating menu.
        materialDesignFAM = (FloatingActionMenu) rootView.findViewById(R.id.material_design_android_floating_action_menu);

        facebookButton = (FloatingActionButton) rootView.findViewById(R.id.facebook);
        twitterButton = (FloatingActionButton) rootView.findViewById(R.id.twitter);
        googleButton = (FloatingActionButton) rootView.findViewById(R.id.google);
        linkedinButton = (FloatingActionButton) rootView.findViewById(R.id.linkedin);
        youtubeButton = (FloatingActionButton) rootView.findViewById(R.id.youtube);

        // Restores the buttons from the cache: each one is shown when its URL is non-empty, and
        // the menu is shown as soon as any one is.
        if(!sharedPreferences.getString("facebook", "").equals("")){
            facebookButton.setVisibility(View.VISIBLE);
            materialDesignFAM.setVisibility(View.VISIBLE);
        }

        if(!sharedPreferences.getString("twitter", "").equals("")){
            twitterButton.setVisibility(View.VISIBLE);
            materialDesignFAM.setVisibility(View.VISIBLE);
        }

        if(!sharedPreferences.getString("google", "").equals("")){
            googleButton.setVisibility(View.VISIBLE);
            materialDesignFAM.setVisibility(View.VISIBLE);
        }

        if(!sharedPreferences.getString("linkedin", "").equals("")){
            linkedinButton.setVisibility(View.VISIBLE);
            materialDesignFAM.setVisibility(View.VISIBLE);
        }

        if(!sharedPreferences.getString("youtube", "").equals("")){
            youtubeButton.setVisibility(View.VISIBLE);
            materialDesignFAM.setVisibility(View.VISIBLE);
        }

        // Reads the URL from the cache at click time, so a link that onPostExecute stores after
        // this view was built is still used. Each social button below follows the same pattern
        // with its own key.
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent facebook = new Intent(Intent.ACTION_VIEW);
                facebook.setData(Uri.parse(sharedPreferences.getString("facebook", "")));
                startActivity(facebook);
            }
        });

        twitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent twitter = new Intent(Intent.ACTION_VIEW);
                twitter.setData(Uri.parse(sharedPreferences.getString("twitter", "")));
                startActivity(twitter);
            }
        });

        googleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent google = new Intent(Intent.ACTION_VIEW);
                google.setData(Uri.parse(sharedPreferences.getString("google", "")));
                startActivity(google);
            }
        });

        linkedinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent linkedin = new Intent(Intent.ACTION_VIEW);
                linkedin.setData(Uri.parse(sharedPreferences.getString("linkedin", "")));
                startActivity(linkedin);
            }
        });

        youtubeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent youtube = new Intent(Intent.ACTION_VIEW);
                youtube.setData(Uri.parse(sharedPreferences.getString("youtube", "")));
                startActivity(youtube);
            }
        });

        // Opens the map fragment for the cached location.
        Button btnmap = (Button) rootView.findViewById(R.id.mappa);
        btnmap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both coordinates must be cached; with either one empty the click does nothing.
                // The Bundle keys differ in case from the cache keys ("Latitudine" against
                // "latitudine"), and the Map fragment reads the Bundle ones.
                if (!sharedPreferences.getString("latitudine", "").equals("") && !sharedPreferences.getString("longitudine", "").equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("Latitudine", sharedPreferences.getString("latitudine", ""));
                    bundle.putString("Longitudine", sharedPreferences.getString("longitudine", ""));
                    bundle.putString("Name", sharedPreferences.getString("name", ""));
                    bundle.putString("SubTitle", sharedPreferences.getString("address", ""));
                    android.app.Fragment NuovoFragment = null;
                    try {
                        NuovoFragment = Map.class.newInstance();
                    } catch (java.lang.InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }

                    // Arguments are attached only when the reflective creation succeeded.
                    if (NuovoFragment != null) {
                        NuovoFragment.setArguments(bundle);
                    }

                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction()
                            .replace(R.id.flContent, NuovoFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        });

        // Without a connection the cached values stay on screen and no task starts.
        if(isNetworkAvailable()) {

            // Cancels an unfinished earlier task, interrupting its thread, so only the newest
            // download updates this view.
            if (downloadInfo != null && downloadInfo.getStatus() != AsyncTask.Status.FINISHED) {
                downloadInfo.cancel(true);
            }

            // The task is kept in downloadInfo so that this block and onDestroyView can cancel it.
            downloadInfo = new DownloadInfo().execute();
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task reads the fragment's resources in the background; onCreateView starts a new one.
        if (downloadInfo != null) downloadInfo.cancel(true);
    }

    /**
     * Null until the first onCreateView with a connection; afterwards it holds the most recently
     * started task.
     */
    private AsyncTask<Void, Void, Boolean> downloadInfo = null;

    /**
     * Delegates the check to CheckConnection, using the hosting activity as context.
     */
    private boolean isNetworkAvailable() {
        return CheckConnection.isNetworkAvailable(getActivity());

    }

    /**
     * onPreExecute and onPostExecute run on the UI thread, doInBackground on a worker. Data passes
     * between them through the fragment's fields; the Boolean result only says whether those
     * fields were filled.
     */
    private class DownloadInfo extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {

            // Not cancelable, so the user cannot dismiss it; it blocks interaction until
            // onPostExecute dismisses it.
            pDialog = new ProgressDialog(getActivity());
            if (!pDialog.isShowing()) {
                pDialog.setMessage("Caricamento...");
                pDialog.setIndeterminate(false);
                pDialog.setCancelable(false);
                pDialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // JSONParser performs the HTTP call and returns the body as a string.
            JSONParser jsonParser = new JSONParser();

            // Building Parameters
            List<NameValuePair> postparams = new ArrayList<NameValuePair>(5);

            // The request identifies the app and its owner by two string resources, read here on
            // the worker thread.
            postparams.add(new BasicNameValuePair("id_app", getResources().getString(R.string.CODE_APP)));
            postparams.add(new BasicNameValuePair("id_utente", getResources().getString(R.string.CODE_OWNER)));

            // 2 selects a POST request
            String response = jsonParser.makeServiceCall(ServerAPI.DownloadINFO(), 2, postparams);

            // A null response means the call failed; returning false leaves both the cache and the
            // views untouched.
            if (response != null) {

                try {

                    // Expects an object shaped like {"mdcompany": {"success": true, "response":
                    // {...}}}. Any missing key throws JSONException, and the catch turns that into
                    // false.
                    JSONObject json = new JSONObject(response);

                    JSONObject jresponse = json.getJSONObject("mdcompany");

                    boolean success = jresponse.getBoolean("success");

                    if (success) {

                        // success
                        JSONObject company = jresponse.getJSONObject("response");
                        // Thirteen fields are assigned in order. If, say, "sito_web" is missing,
                        // Logo through Address are already overwritten when the exception jumps to
                        // the catch and false is returned; those fields are not written to the
                        // cache, but the dial and add-contact handlers see the new values.
                        Logo = company.getString("logo");
                        Name = company.getString("ragione_sociale");
                        TelNumber = company.getString("telefono_1");
                        Address = company.getString("indirizzo");
                        WebSite = company.getString("sito_web");
                        Email = company.getString("e_mail");
                        Latitudine = company.getString("latitudine");
                        Longitudine = company.getString("longitudine");
                        Facebook = company.getString("facebook");
                        Twitter = company.getString("twitter");
                        Google = company.getString("google_p");
                        YouTube = company.getString("youtube");
                        LinkedIn = company.getString("linkedin");

                        return true;

                    } else {

                        return false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure is treated like a refused request.
                    return false;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The dialog is dismissed before any other check.
            pDialog.dismiss();

            // If the task was cancelled, it returns before touching prefs or views.
            if (isCancelled()) {
                return;
            }

            if (success) {

                // The logo URL is cached even when empty; Picasso loads only a non-empty URL, so
                // an empty one keeps the image already shown.
                sharedPreferences.edit().putString("logo", Logo).apply();
                if (!Logo.equals("")) {
                    Picasso.get().load(Logo).placeholder(R.drawable.placeholder).into(Img);
                }
                // Each apply updates the in-memory preferences immediately and writes to disk in
                // the background, so the reads a few lines below already see these values.
                sharedPreferences.edit().putString("name", Name).apply();
                sharedPreferences.edit().putString("telnumber", TelNumber).apply();
                sharedPreferences.edit().putString("address", Address).apply();
                sharedPreferences.edit().putString("website", WebSite).apply();
                sharedPreferences.edit().putString("email", Email).apply();

                // A view changes only for a non-empty value. An empty value from the server leaves
                // the old text on screen, but "" is cached, so the next launch falls back to the
                // layout text.
                if (!sharedPreferences.getString("name", "").equals("")) {
                    TxtName.setText(Name);
                }

                if (!sharedPreferences.getString("address", "").equals("")) {
                    TxtAddress.setText(Address);
                }

                if (!sharedPreferences.getString("telnumber", "").equals("")) {
                    TxtTelNumber.setText(TelNumber);
                }

                if (!sharedPreferences.getString("website", "").equals("")) {
                    TxtWebsite.setText(WebSite);
                }

                // Coordinates are stored even when empty; the map button then refuses to open
                // until both are non-empty.
                sharedPreferences.edit().putString("latitudine", Latitudine).apply();
                sharedPreferences.edit().putString("longitudine", Longitudine).apply();

                // A social URL is cached only when non-empty. A link that comes back empty
                // therefore keeps its previously cached URL and visible button.
                if(!Facebook.equals("")){
                    sharedPreferences.edit().putString("facebook", Facebook).apply();
                    facebookButton.setVisibility(View.VISIBLE);
                    materialDesignFAM.setVisibility(View.VISIBLE);
                }

                if(!Twitter.equals("")){
                    sharedPreferences.edit().putString("twitter", Twitter).apply();
                    twitterButton.setVisibility(View.VISIBLE);
                    materialDesignFAM.setVisibility(View.VISIBLE);
                }

                if(!Google.equals("")){
                    sharedPreferences.edit().putString("google", Google).apply();
                    googleButton.setVisibility(View.VISIBLE);
                    materialDesignFAM.setVisibility(View.VISIBLE);
                }

                if(!LinkedIn.equals("")){
                    sharedPreferences.edit().putString("linkedin", LinkedIn).apply();
                    linkedinButton.setVisibility(View.VISIBLE);
                    materialDesignFAM.setVisibility(View.VISIBLE);
                }

                if(!YouTube.equals("")){
                    sharedPreferences.edit().putString("youtube", YouTube).apply();
                    youtubeButton.setVisibility(View.VISIBLE);
                    materialDesignFAM.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
