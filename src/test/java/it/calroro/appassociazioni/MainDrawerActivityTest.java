package it.calroro.appassociazioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import it.calroro.appassociazioni.Events.EventListFragment;
import it.calroro.appassociazioni.INFO.AboutUsFragment;
import it.calroro.appassociazioni.Settings.SettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainDrawerActivityTest {

    @Test
    public void drawerItemsPutTheirSectionsIntoTheContent() throws Exception {
        MainDrawerActivity activity = TestSupport.main();
        assertTrue(TestSupport.content(activity) instanceof EventListFragment);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);

        drawer.openDrawer(Gravity.START);
        assertTrue(TestSupport.pick(activity, R.id.nav_impostazioni) instanceof SettingsFragment);
        assertEquals("Impostazioni", activity.getTitle().toString());
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        assertTrue(TestSupport.pick(activity, R.id.nav_chi_siamo) instanceof AboutUsFragment);
        assertTrue(TestSupport.pick(activity, R.id.nav_eventi) instanceof EventListFragment);
    }
}
