/*
 * Tests push handling under Robolectric. A token refresh starts RegistrationIntentService, which
 * stores the token, appends one row to the tokens table and subscribes the token to
 * /topics/associazione, once per token. A failed registration is retried on the next run, and a
 * new Instance ID brings a new token that is sent again. receive feeds one message to
 * GCMBroadcastReceiver and returns the single notification it posts; the checks then inspect its
 * intents, actions, picture and sound for each message type.
 */
package it.calroro.appassociazioni.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.SplashScreen;
import it.calroro.appassociazioni.TestSupport;
import it.calroro.appassociazioni.Utils.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Preferences shared with the services, read here for the saved token and idUtente.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void tokenRefreshRegistersOnce() throws Exception {
        // onTokenRefresh is expected only to start the registration service; the test then runs
        // that service itself with the captured intent.
        Robolectric.buildService(IDListenerService.class).create().get().onTokenRefresh();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());

        // The table's text before registration lets the new row be isolated as the suffix.
        String before = TestSupport.read("tokens.tsv");
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        String token = prefs.getString("token", "");
        String row = TestSupport.read("tokens.tsv").substring(before.length());
        // The row is idUtente (or "-" when unset), 101, 5, the token and android, tab-separated
        // and ending in a newline; (?s) lets the leading .* cross any newline.
        assertTrue(row, row.matches("(?s).*\\n?" + prefs.getString("idUtente", "-") + "\t101\t5\t" + token + "\tandroid\n"));
        assertEquals(Collections.singleton("/topics/associazione"),
                app.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE).getStringSet(token, null));

        String after = TestSupport.read("tokens.tsv");
        // Running the service again with the same token must leave the table unchanged, so no
        // duplicate row is written.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().get().onHandleIntent(started);
        assertEquals(after, TestSupport.read("tokens.tsv"));
    }

    @Test
    public void failedRegistrationIsRetriedAndANewTokenIsSent() throws Exception {
        Intent start = new Intent(app, RegistrationIntentService.class);
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class, start).create().get();
        Path company = TestSupport.standin("company.tsv");
        byte[] saved = Files.readAllBytes(company);
        Files.delete(company); // the server fails
        try {
            // The failing run sits inside try so the table is restored even if it throws; the next
            // call must then succeed and send the token.
            service.onHandleIntent(start);
        } finally {
            Files.write(company, saved);
        }
        service.onHandleIntent(start);
        String first = prefs.getString("token", "");
        assertTrue(TestSupport.read("tokens.tsv").endsWith("\t" + first + "\tandroid\n"));

        // the device's Instance ID is reset, so the token changes
        app.getSharedPreferences("instance_id", Context.MODE_PRIVATE).edit().clear().commit();
        service.onHandleIntent(start);
        String second = prefs.getString("token", "");
        assertNotEquals(first, second);
        // The new token gets its own row and its own topic subscription.
        assertTrue(TestSupport.read("tokens.tsv").endsWith("\t" + second + "\tandroid\n"));
        assertEquals(Collections.singleton("/topics/associazione"),
                app.getSharedPreferences("gcm_pubsub", Context.MODE_PRIVATE).getStringSet(second, null));
    }

    private Notification receive(String... pairs) {
        Bundle data = new Bundle();
        // pairs alternate key and value, so the count must be even; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) data.putString(pairs[i], pairs[i + 1]);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first means the one posted notification checked below belongs to this
        // message.
        manager.cancelAll();
        Robolectric.buildService(GCMBroadcastReceiver.class).create().get().onMessageReceived("/topics/associazione", data);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    @Test
    public void messagesBecomeNotifications() throws Exception {
        // idUtente 42 is what the receiver appends to each url as &idsr=42.
        prefs.edit().putString("idUtente", "42").commit();

        Notification web = receive("type", "1", "message", "Nuova pagina", "url", "https://www.amicidelborgo.example/p?x=1",
                "big_image_path", "https://www.server.example/img/banner1.png");
        Notification web2 = receive("type", "1", "message", "Altra pagina", "url", "https://www.amicidelborgo.example/p?x=3");
        // web2 keeps its own url, and web, sent afterwards, still opens x=1, so each notification
        // carries a distinct pending intent instead of sharing the last one's.
        assertEquals("https://www.amicidelborgo.example/p?x=3&idsr=42", shadowOf(web2.contentIntent).getSavedIntent().getStringExtra("url"));
        web.contentIntent.send();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebView.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.amicidelborgo.example/p?x=1&idsr=42", page.getStringExtra("url"));
        // big_image_path yields a picture extra, and while volume is unset the sound is the
        // notifiche1 raw resource.
        assertTrue(web.extras.containsKey(Notification.EXTRA_PICTURE));
        assertTrue(web.sound.toString().endsWith("/" + R.raw.notifiche1));

        Notification store = receive("type", "2", "message", "Offerta", "url", "https://www.amicidelborgo.example/s?x=2", "tel", "0123456");
        // Type 2 marks the intent with src 1 and, when tel is given, adds two actions, the first
        // carrying tel:0123456 as its data.
        assertEquals(1, shadowOf(store.contentIntent).getSavedIntent().getIntExtra("src", 0));
        assertEquals(2, store.actions.length);
        assertEquals("tel:0123456", shadowOf(store.actions[0].actionIntent).getSavedIntent().getDataString());
        Notification store2 = receive("type", "2", "message", "Altra offerta", "url", "https://www.amicidelborgo.example/s?x=4");
        assertEquals("https://www.amicidelborgo.example/s?x=4&idsr=42", shadowOf(store2.contentIntent).getSavedIntent().getStringExtra("url"));

        // With volume off, the type 3 notification has no sound; it opens SplashScreen and uses
        // the message's title.
        prefs.edit().putString("volume", "off").commit();
        Notification simple = receive("type", "3", "message", "Ciao", "title", "Festa");
        assertEquals(SplashScreen.class.getName(), shadowOf(simple.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("Festa", simple.extras.getString(Notification.EXTRA_TITLE));
        assertNull(simple.sound);
    }
}
