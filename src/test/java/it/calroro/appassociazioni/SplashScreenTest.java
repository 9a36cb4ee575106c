package it.calroro.appassociazioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import it.calroro.appassociazioni.Events.EventListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/** The app's start: the splash, then the drawer with the event list. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void splashOpensTheDrawerAfterTwoSeconds() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("primoavvio", "false").commit();
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Pictures/Associazione").isDirectory());
        assertNull(shadowOf(splash).getNextStartedActivity());

        TestSupport.await(() -> shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainDrawerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainDrawerActivity main = Robolectric.buildActivity(MainDrawerActivity.class, next).setup().get();
        assertTrue(TestSupport.content(main) instanceof EventListFragment);
    }

    @Test
    public void backDuringTheSplashOpensNothing() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("primoavvio", "false").commit();
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        splash.onBackPressed();
        controller.pause().stop().destroy();
        splash.background.join(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void firstStartKeepsTheSplashLonger() throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        assertEquals("false", PreferenceManager.getDefaultSharedPreferences(splash).getString("primoavvio", ""));
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        splash.background.interrupt(); // its 6 s sleep would otherwise end inside a later test
        splash.background.join();
    }
}
