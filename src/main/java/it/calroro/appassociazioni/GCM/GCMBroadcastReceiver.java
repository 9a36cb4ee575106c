/*
 * Turns each incoming GCM message into a system notification. onMessageReceived loads the default
 * preferences and the notification service, then picks a builder by the bundle's numeric "type": 1
 * opens a web page, 2 opens a store page with optional call and link actions, and anything else
 * opens the splash screen. All three builders use the same icon, lights, vibration, group and
 * preference-driven sound, and a non-empty "title" replaces the app name. The two web types append
 * the stored user id to the url and may attach a big picture, fetched over the network before the
 * notification is posted under a random id.
 */
package it.calroro.appassociazioni.GCM;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.SplashScreen;
import it.calroro.appassociazioni.Utils.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

public class GCMBroadcastReceiver extends GcmListenerService {

    private static final String TAG = GCMBroadcastReceiver.class.getSimpleName();
    private NotificationManager notificationManager;
    private SharedPreferences sharedPreferences;
    private Bitmap iconImage;
    /**
     * Written by the simple and web-url builders; the store builder uses a local of the same name
     * and leaves this field untouched.
     */
    private String title;
    /**
     * User id saved by registration under "idUtente"; it is read again for each web or store
     * message and is empty until registration succeeds.
     */
    private String IdUtente;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Both fields are set on every message before any builder runs, since each builder reads
        // sharedPreferences.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        NotificationCompat.Builder nBuilder;
        // A missing or non-numeric "type" makes Integer.valueOf throw before any notification is
        // built; 3 and unknown values both fall to the simple builder.
        switch (Integer.valueOf(data.getString("type"))) {
            case 1:
                nBuilder = sendWebUrlNotification(data);
                break;
            case 2:
                nBuilder = sendStoreNotification(data);
                break;
            case 3:
                nBuilder = sendSimpleNotification(data);
                break;
            default:
                nBuilder = sendSimpleNotification(data);
                break;
        }
        Random rand = new Random();
        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998; a random id usually adds a
        // new notification, while a repeated id replaces the one shown.
        int notificationId = rand.nextInt(8999) + 1000;
        notificationManager.notify(notificationId, nBuilder.build());
        Log.d(TAG, "Data bundle: " + data.toString());
    }


    private NotificationCompat.Builder sendSimpleNotification(Bundle data) {
        Intent intent = new Intent(this, SplashScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //trigger the notification and open my specified activity here
        PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.getString("message"))
                .setGroup(String.valueOf(R.string.app_name))
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setLights(getResources().getColor(R.color.colorPrimary), 800, 800)
                .setVibrate(new long[]{400, 200, 400, 200})
                .setContentIntent(pIntent);

        // Sound is set only when "volume" is "on", which is the default; a "ringtones" value other
        // than the two known names sets no sound.
        if (sharedPreferences.getString("volume", "on").equals("on")) {
            String soundPath = sharedPreferences.getString("ringtones", "notifiche1");
            switch (soundPath) {
                case "notifiche1":
                    nBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifiche1));
                    break;
                case "notifiche2":
                    nBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifiche2));
                    break;
            }
        }

        // A null or empty title keeps the app name set above as the content title.
        title = data.getString("title");
        if (title != null && title.length() > 0) {
            nBuilder.setContentTitle(title);
        }

        return nBuilder;
    }

    private NotificationCompat.Builder sendWebUrlNotification(Bundle data) {

        IdUtente = sharedPreferences.getString("idUtente", "");

        Intent intent = new Intent(this, WebView.class);
        // The user id is appended as a further query parameter, so the sent url should already
        // hold a "?": for example "page?id=5" with id 42 becomes "page?id=5&idsr=42".
        intent.putExtra("url", data.getString("url") + "&idsr=" + IdUtente);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        //trigger the notification and open my specified activity here
        // A request code of its own, so a pending notification keeps its own url.
        PendingIntent pIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.getString("message"))
                .setGroup(String.valueOf(R.string.app_name))
                .setGroupSummary(true)
                .setAutoCancel(true)
                .setLights(getResources().getColor(R.color.colorPrimary), 800, 800)
                .setVibrate(new long[]{400, 200, 400, 200})
                .setContentIntent(pIntent);

        if (sharedPreferences.getString("volume", "on").equals("on")) {
            String soundPath = sharedPreferences.getString("ringtones", "notifiche1");
            switch (soundPath) {
                case "notifiche1":
                    nBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifiche1));
                    break;
                case "notifiche2":
                    nBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifiche2));
                    break;
            }
        }

        title = data.getString("title");
        if (title != null && title.length() > 0) {
            nBuilder.setContentTitle(title);
        }

        // The image is downloaded before this method returns, so posting waits for it; if loading
        // fails, the notification keeps its plain text style.
        String imagePath = data.getString("big_image_path");
        if (imagePath != null && imagePath.length() > 0) {
            Bitmap bitmap = loadBitmapFromUrl(imagePath);
            if (bitmap != null) {
                nBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                        .setSummaryText(data.getString("message")));
            }
        }

        // Only web-url messages persist the last title and image path, each replacing the previous
        // value.
        sharedPreferences.edit().putString("title", title).apply();
        sharedPreferences.edit().putString("image_path", imagePath).apply();

        return nBuilder;
    }


    private NotificationCompat.Builder sendStoreNotification(Bundle data) {
        IdUtente = sharedPreferences.getString("idUtente", "");

        Intent intent = new Intent(this, WebView.class);
        intent.putExtra("url", data.getString("url") + "&idsr=" + IdUtente);
        // This extra is the only difference between the store launch intent and the type-1 launch
        // intent.
        intent.putExtra("src", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(data.getString("message"))
                .setAutoCancel(true)
                .setGroup(String.valueOf(R.string.app_name))
                .setGroupSummary(true)
                .setLights(getResources().getColor(R.color.colorPrimary), 800, 800)
                .setVibrate(new long[]{400, 200, 400, 200})
                .setContentIntent(pIntent);

        if (sharedPreferences.getString("volume", "on").equals("on")) {
            String soundPath = sharedPreferences.getString("ringtones", "notifiche1");
            switch (soundPath) {
                case "notifiche1":
                    nBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifiche1));
                    break;
                case "notifiche2":
                    nBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notifiche2));
                    break;
            }
        }

        // Shadows the field, so store messages do not change the title kept on the service.
        String title = data.getString("title");
        if (title != null && title.length() > 0) {
            nBuilder.setContentTitle(title);
        }

        String imagePath = data.getString("big_image_path");
        if (imagePath != null && imagePath.length() > 0) {
            Bitmap bitmap = loadBitmapFromUrl(imagePath);
            if (bitmap != null) {
                nBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap).setSummaryText(data.getString("message")));
            }
        }

        String tel = data.getString("tel");
        if (tel != null && tel.length() > 0) {
            // ACTION_DIAL opens the dialer with the number filled in, without placing the call.
            Intent intentTel = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
            PendingIntent piCall = PendingIntent.getActivity(this, 0, intentTel, 0);
            nBuilder.addAction(android.R.drawable.ic_menu_call, getResources().getString(R.string.action_tel_notification), piCall);
        }

        String url = data.getString("url");
        if (url != null && url.length() > 0) {
            // The link action reuses the body's pending intent, so it opens the same WebView url
            // as tapping the notification.
            nBuilder.addAction(android.R.drawable.ic_menu_directions, getResources().getString(R.string.action_url_notification), pIntent);
        }

        return nBuilder;
    }

    /**
     * Returns null on a malformed url or an I/O error, and also when BitmapFactory cannot decode
     * the stream; try-with-resources closes the stream on every path.
     */
    private Bitmap loadBitmapFromUrl(String stringUrl) {
        try {
            URL url = new URL(stringUrl);
            try (InputStream inputStream = url.openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }}
