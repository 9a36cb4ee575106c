/*
 * Tests the about section. Online it downloads the association's name, logo and description, shows
 * them and caches them in the default preferences; offline it shows that cache. The contatti
 * button must open ContattiFragment, and description reads back the HTML the description WebView
 * received.
 */
package it.calroro.appassociazioni.INFO;

import static it.calroro.appassociazioni.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.TextView;

import it.calroro.appassociazioni.MainDrawerActivity;
import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutUsFragmentTest {

    @Test
    public void downloadShowsAndCachesTheAssociation() throws Exception {
        final MainDrawerActivity activity = TestSupport.main();
        assertTrue(TestSupport.pick(activity, R.id.nav_chi_siamo) instanceof AboutUsFragment);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The download finishes asynchronously, so the test waits until the description has been
        // cached.
        await(() -> !prefs.getString("description", "").equals(""));
        assertEquals("Associazione Amici del Borgo", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals("Associazione Amici del Borgo", prefs.getString("name", ""));
        assertEquals("https://www.server.example/img/logo.png", prefs.getString("logo", ""));
        assertTrue(prefs.getString("description", "").contains("Dal 1998"));
        // The WebView must receive exactly the cached description text.
        assertEquals(prefs.getString("description", ""), description(activity));

        activity.findViewById(R.id.contatti).performClick();
        assertTrue(TestSupport.content(activity) instanceof ContattiFragment);
    }

    @Test
    public void offlineTheCacheShows() throws Exception {
        MainDrawerActivity activity = TestSupport.main();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("name", "Nome in cache")
                .putString("description", "<p>Sconto del 10% ai soci #1</p>").commit();
        TestSupport.offline();
        TestSupport.pick(activity, R.id.nav_chi_siamo);
        assertEquals("Nome in cache", ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // Text containing % and # must reach the view unchanged, with no escaping.
        assertEquals("<p>Sconto del 10% ai soci #1</p>", description(activity));
    }

    /** The HTML the description view was given, taken as it is. */
    private static String description(MainDrawerActivity activity) {
        ShadowWebView.LoadDataWithBaseURL html = shadowOf((WebView) activity.findViewById(R.id.webV)).getLastLoadDataWithBaseURL();
        // null when the view never received a loadDataWithBaseURL call.
        return html == null ? null : html.data;
    }
}
