package it.calroro.appassociazioni.Settings;

import static it.calroro.appassociazioni.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import it.calroro.appassociazioni.GCM.RegistrationIntentService;
import it.calroro.appassociazioni.MainDrawerActivity;
import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    private static MainDrawerActivity settings() throws Exception {
        MainDrawerActivity activity = TestSupport.main();
        assertTrue(TestSupport.pick(activity, R.id.nav_impostazioni) instanceof SettingsFragment);
        return activity;
    }

    @Test
    public void ringtoneAndVolumeAreStored() throws Exception {
        final List<ShadowMediaPlayer> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played.add(shadow));
        MainDrawerActivity activity = settings();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        assertFalse(prefs.contains("ringtones"));
        assertTrue(played.isEmpty());

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("notifiche2", prefs.getString("ringtones", ""));
        assertEquals(R.raw.notifiche2, played.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, played.get(0).getState());

        activity.findViewById(R.id.volume).performClick();
        assertEquals("off", prefs.getString("volume", ""));
        activity.findViewById(R.id.volume).performClick();
        assertEquals("on", prefs.getString("volume", ""));
    }

    @Test
    public void batteryManagerCardOnlyWhenOneIsInstalled() throws Exception {
        assertEquals(View.GONE, settings().findViewById(R.id.KoalaLayout).getVisibility());

        PackageInfo killer = new PackageInfo();
        killer.packageName = "com.huawei.systemmanager";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(killer);
        MainDrawerActivity activity = settings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.KoalaLayout).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.textAppKiller)).getText().toString().startsWith("Autorizza la tua app in Huawei Sistem Manager"));
        Button open = activity.findViewById(R.id.buttonautorizza);
        assertEquals("Autorizza su Huawei Sistem Manager", open.getText().toString());
        open.performClick();
        Intent manager = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.huawei.systemmanager.optimize.process.ProtectActivity", manager.getComponent().getClassName());
    }

    @Test
    public void promoSwitchIsPostedForTheRegisteredToken() throws Exception {
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        await(() -> !prefs.getString("idUtente", "").equals(""));
        String token = prefs.getString("token", "");
        String before = TestSupport.read("prefs.tsv");

        MainDrawerActivity activity = settings();
        ShadowDialog.reset();
        ((Switch) activity.findViewById(R.id.promo_switch)).setChecked(false);
        assertEquals("off", prefs.getString("promo_push", ""));
        await(() -> TestSupport.read("prefs.tsv").length() > before.length());
        assertTrue(TestSupport.read("prefs.tsv").endsWith(token + "\tevento\t0\n"));
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // a token the server doesn't know
        prefs.edit().putString("token", "sconosciuto").commit();
        ((Switch) activity.findViewById(R.id.promo_switch)).setChecked(true);
        await(() -> ShadowDialog.getShownDialogs().size() == 3);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Dispositivo non registrato", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
