package it.calroro.appassociazioni.INFO;

import static it.calroro.appassociazioni.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import it.calroro.appassociazioni.MainDrawerActivity;
import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

    @Test
    public void downloadShowsAndCachesTheAssociation() throws Exception {
        final MainDrawerActivity activity = TestSupport.main();
        assertTrue(TestSupport.pick(activity, R.id.nav_chi_siamo) instanceof AboutUsFragment);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        await(() -> !prefs.getString("description", "").equals(""));
        assertEquals("Associazione Amici del Borgo", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("Associazione Amici del Borgo", prefs.getString("name", ""));
        assertEquals("https://www.server.example/img/logo.png", prefs.getString("logo", ""));
        assertTrue(prefs.getString("description", "").contains("Dal 1998"));

        activity.findViewById(R.id.contatti).performClick();
        assertTrue(TestSupport.content(activity) instanceof ContattiFragment);
    }

    @Test
    public void offlineTheCacheShows() throws Exception {
        MainDrawerActivity activity = TestSupport.main();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("name", "Nome in cache").commit();
        TestSupport.offline();
        TestSupport.pick(activity, R.id.nav_chi_siamo);
        assertEquals("Nome in cache", ((TextView) activity.findViewById(R.id.name)).getText().toString());
    }
}
