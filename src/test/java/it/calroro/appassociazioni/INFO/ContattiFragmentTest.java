package it.calroro.appassociazioni.INFO;

import static it.calroro.appassociazioni.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import it.calroro.appassociazioni.MainDrawerActivity;
import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContattiFragmentTest {

    /** Chi siamo, then its Contatti button, each download done. */
    static MainDrawerActivity contatti() throws Exception {
        final MainDrawerActivity activity = TestSupport.main();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        TestSupport.pick(activity, R.id.nav_chi_siamo);
        await(() -> !prefs.getString("description", "").equals(""));
        activity.findViewById(R.id.contatti).performClick();
        assertTrue(TestSupport.content(activity) instanceof ContattiFragment);
        await(() -> !prefs.getString("latitudine", "").equals(""));
        return activity;
    }

    private static String text(MainDrawerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadedCardShowsAndIsStored() throws Exception {
        MainDrawerActivity activity = contatti();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertEquals("Via Roma 1, 10100 Torino", text(activity, R.id.address));
        assertEquals("+39 0123 456789", text(activity, R.id.telnumber));
        assertEquals("https://www.amicidelborgo.example", text(activity, R.id.website));
        assertEquals("info@amicidelborgo.example", prefs.getString("email", ""));
        assertEquals("7.6869", prefs.getString("longitudine", ""));

        // links: in the menu when the server gives one (the closed menu keeps them invisible), opened with ACTION_VIEW
        assertEquals(View.VISIBLE, activity.findViewById(R.id.material_design_android_floating_action_menu).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.twitter).getVisibility());
        assertNotEquals(View.GONE, activity.findViewById(R.id.youtube).getVisibility());
        activity.findViewById(R.id.facebook).performClick();
        Intent social = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertEquals("https://www.facebook.com/amicidelborgo", social.getDataString());
    }

    @Test
    public void dialAndAddToTheAddressBook() throws Exception {
        MainDrawerActivity activity = contatti();
        activity.findViewById(R.id.dialer).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+39 0123 456789", call.getDataString());

        activity.findViewById(R.id.add).performClick();
        List<ContentProviderOperation> batch = shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertEquals(6, batch.size());
        String all = batch.toString();
        for (String value : new String[]{"Associazione Amici del Borgo", "info@amicidelborgo.example", "Via Roma 1, 10100 Torino", "+39 0123 456789"}) {
            assertTrue(value, all.contains(value));
        }

        // offline, from the cache alone
        activity = TestSupport.main();
        TestSupport.offline();
        TestSupport.pick(activity, R.id.nav_chi_siamo);
        activity.findViewById(R.id.contatti).performClick();
        TestSupport.content(activity);
        activity.findViewById(R.id.add).performClick();
        batch = shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        assertTrue(batch.subList(batch.size() - 6, batch.size()).toString().contains("info@amicidelborgo.example"));
    }

    @Test
    public void mapOpensOnlyWithStoredCoordinates() throws Exception {
        MainDrawerActivity activity = contatti();
        activity.findViewById(R.id.mappa).performClick();
        Bundle args = TestSupport.content(activity).getArguments();
        assertTrue(TestSupport.content(activity) instanceof Map);
        assertEquals("45.0703", args.getString("Latitudine"));
        assertEquals("7.6869", args.getString("Longitudine"));
        assertEquals("Associazione Amici del Borgo", args.getString("Name"));
        assertEquals("Via Roma 1, 10100 Torino", args.getString("SubTitle"));

        // offline, nothing stored: the button does nothing
        activity = TestSupport.main();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        TestSupport.offline();
        TestSupport.pick(activity, R.id.nav_chi_siamo);
        activity.findViewById(R.id.contatti).performClick();
        TestSupport.content(activity);
        activity.findViewById(R.id.mappa).performClick();
        assertTrue(TestSupport.content(activity) instanceof ContattiFragment);
    }
}
