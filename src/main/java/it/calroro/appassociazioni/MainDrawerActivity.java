/*
 * The main screen: a toolbar wired to a navigation drawer, and every item click goes through
 * selectDrawerItem. That method picks a fragment class by menu id, creates it by reflection and
 * swaps it into flContent. It then marks the item, sets the screen title to the item's title and
 * closes the drawer. On a first start the events item is selected in code; after recreation the
 * fragment manager restores whichever section was shown.
 */
package it.calroro.appassociazioni;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import it.calroro.appassociazioni.Events.EventListFragment;
import it.calroro.appassociazioni.INFO.AboutUsFragment;
import it.calroro.appassociazioni.Settings.SettingsFragment;

/**
 * Activity principale: il Drawer apre ogni sezione dell'app come Fragment in R.id.flContent,
 * la lista degli Eventi per prima
 */
public class MainDrawerActivity extends AppCompatActivity {

    /**
     * Kept as a field because selectDrawerItem closes it after every selection.
     */
    private DrawerLayout mDrawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_drawer);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.drawer_open, R.string.drawer_close);
        mDrawer.addDrawerListener(drawerToggle);
        // Aligns the toolbar's drawer icon with the drawer's current open or closed state.
        drawerToggle.syncState();

        NavigationView nvDrawer = (NavigationView) findViewById(R.id.nvView);
        nvDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                selectDrawerItem(menuItem);
                // Returning true tells the NavigationView that the item was handled, so it is
                // shown as selected.
                return true;
            }
        });

        // All'avvio viene mostrata la lista degli Eventi
        if (savedInstanceState == null) {
            selectDrawerItem(nvDrawer.getMenu().findItem(R.id.nav_eventi));
        }
    }

    /**
     * Puts the item's section into flContent, marks the item and closes the drawer.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        Fragment fragment = null;
        Class fragmentClass;
        switch (menuItem.getItemId()) {
            case R.id.nav_chi_siamo:
                fragmentClass = AboutUsFragment.class;
                break;
            case R.id.nav_impostazioni:
                fragmentClass = SettingsFragment.class;
                break;
            // The default covers nav_eventi and any other id, so every item opens some section,
            // with the events list as the fallback.
            default:
                fragmentClass = EventListFragment.class;
        }
        try {
            // newInstance needs a public no-argument constructor in each fragment class.
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        getFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();

        menuItem.setChecked(true);
        setTitle(menuItem.getTitle());
        mDrawer.closeDrawers();
    }
}
