package it.calroro.appassociazioni.GCM;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;

import it.calroro.appassociazioni.DAO.JSONParser;
import it.calroro.appassociazioni.DAO.ServerAPI;
import it.calroro.appassociazioni.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the GCM token, registers it with the backend and subscribes to the topics.
 */
public class RegistrationIntentService extends IntentService {

	private static final String TAG = RegistrationIntentService.class.getSimpleName();

	private static final String[] TOPICS = {"associazione"};
	String authorizedEntity = "YOUR_GCM_SENDER_ID"; // GCM sender id
	private String url_token = ServerAPI.Token();
	private SharedPreferences sharedPreferences;

	public RegistrationIntentService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		try {
			// Process token refreshes one at a time.
			synchronized (TAG) {
				InstanceID instanceID = InstanceID.getInstance(this);
				String token = instanceID.getToken(authorizedEntity,
						"GCM", null);
				Log.d(TAG, "GCM Registration Token received");

				// Runs while the token differs from the stored one. sendRegistrationToServer saves
				// the token only once the server has registered it, so a failure is retried.
				if (!token.equals(sharedPreferences.getString("token", ""))) {

					// Register and save token on backend
					sendRegistrationToServer(token);

					// Subscribe to topic channels
					subscribeTopics(token);
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Failed to complete token refresh", e);
		}
	}

	/**
	 * Registers the token on the backend and, once registered, saves it locally.
	 *
	 * @param token The new token.
	 */
	private void sendRegistrationToServer(String token) {
		JSONParser jsonParser = new JSONParser();

		// Parametri post
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("id_app", getResources().getString(R.string.CODE_APP)));
		params.add(new BasicNameValuePair("id_utente", getResources().getString(R.string.CODE_OWNER)));
		params.add(new BasicNameValuePair("code_token", token));
		params.add(new BasicNameValuePair("type_platform", "android"));

		String jsonStr = jsonParser.makeServiceCall(url_token, 2, params);
		// With no response, "idUtente" stays unset and later web URLs carry an empty "idsr".
		if (jsonStr != null) {
			try {
				JSONObject jsonTokenObj = new JSONObject(jsonStr).getJSONObject("token");
				// Expects {"token": {"success", "id_row" or "error"}}. A missing key throws
				// JSONException, which is only printed.
				if (jsonTokenObj.getBoolean("success")) {
					String idUtente = jsonTokenObj.getString("id_row");
					sharedPreferences.edit().putString("idUtente", idUtente).apply();
					sharedPreferences.edit().putString("token", token).apply();
				} else {
					String error = jsonTokenObj.getString("error");
					Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Subscribe to the GCM topics defined by the TOPICS constant.
	 *
	 * @param token GCM token
	 * @throws IOException if the subscription fails
	 */
	private void subscribeTopics(String token) throws IOException {
		GcmPubSub pubSub = GcmPubSub.getInstance(this);
		for (String topic : TOPICS) {
			// Topic names get the "/topics/" prefix. A failure propagates to onHandleIntent, which
			// logs it.
			pubSub.subscribe(token, "/topics/" + topic, null);
		}
	}
}
