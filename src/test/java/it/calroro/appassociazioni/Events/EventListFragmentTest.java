/*
 * Tests the events list shown by MainDrawerActivity under Robolectric: loading from the server,
 * refreshing by swipe, the empty and unanswered cases, the offline dialog, a one-time
 * battery-manager warning, and opening an event's detail page. The events.tsv table decides what
 * the server returns; withEvents rewrites it for one check and always puts it back. swipe and card
 * reach the list the way a user would, through the refresh listener and a laid-out RecyclerView.
 * await is used wherever a load finishes asynchronously.
 */
package it.calroro.appassociazioni.Events;

import static it.calroro.appassociazioni.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import it.calroro.appassociazioni.MainDrawerActivity;
import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.Settings.SettingsFragment;
import it.calroro.appassociazioni.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventListFragmentTest {

    /** What a swipe down on the list calls. */
    private static void swipe(MainDrawerActivity activity) throws Exception {
        // Turning the indicator on first leaves the state a real pull would, so the fragment's
        // end-of-refresh code has something to turn off.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);
        swipe.setRefreshing(true);
        // mListener is private in SwipeRefreshLayout; reflection reaches the fragment's
        // OnRefreshListener without simulating touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static RecyclerView.ViewHolder card(MainDrawerActivity activity, int position) {
        RecyclerView rv = activity.findViewById(R.id.rv);
        // The RecyclerView binds view holders only after measure and layout. An exact 480x4000
        // size is tall enough for the few test cards, and findViewHolderForAdapterPosition returns
        // null for a position that was not laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void listLoadsFromTheServerAndRefreshes() throws Exception {
        final MainDrawerActivity activity = TestSupport.main();
        final RecyclerView rv = activity.findViewById(R.id.rv);
        // The full table gives three events. The first card shows its title, date and place, and
        // with items present the no-items text is hidden and no dialog is open.
        assertEquals(3, rv.getAdapter().getItemCount());
        View first = card(activity, 0).itemView;
        assertEquals("Festa di Primavera", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("21/03/2027", ((TextView) first.findViewById(R.id.data)).getText().toString());
        assertEquals("Piazza Castello", ((TextView) first.findViewById(R.id.luogo)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.text_no_items).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        List<String> rows = Files.readAllLines(TestSupport.standin("events.tsv"));
        withEvents(rows.subList(0, 3), () -> {
            // the shown list changes only with its adapter told
            final int[] told = {rv.getAdapter().getItemCount()};
            rv.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    told[0] = rv.getAdapter().getItemCount();
                }
            });
            swipe(activity);
            // Checked right after the swipe, before the reload ends: the count must still equal
            // the last one the adapter announced.
            assertEquals(told[0], rv.getAdapter().getItemCount());
            // Three lines of the table give two events, and once they arrive the refresh indicator
            // must be off.
            await(() -> rv.getAdapter().getItemCount() == 2);
            assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer)).isRefreshing());
        });
    }

    @Test
    public void noAnswerThenNoEvents() throws Exception {
        List<String> rows = Files.readAllLines(TestSupport.standin("events.tsv"));
        // no answer (the stand-in fails without its table): nothing is shown as loaded
        withEvents(null, () -> {
            MainDrawerActivity activity = TestSupport.main();
            TextView message = activity.findViewById(R.id.text_no_items);
            // With no answer, no adapter is ever set and the loading text stays in place.
            assertNull(((RecyclerView) activity.findViewById(R.id.rv)).getAdapter());
            assertEquals("Caricamento…", message.getText().toString());
            swipe(activity);
            await(() -> !((SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer)).isRefreshing());

            // A single line yields zero events, so the empty-list text appears and stays visible.
            Files.write(TestSupport.standin("events.tsv"), rows.subList(0, 1));
            swipe(activity);
            await(() -> message.getText().toString().equals("Nessun Evento da visualizzare"));
            assertEquals(View.VISIBLE, message.getVisibility());
        });
    }

    interface Check {
        void run() throws Exception;
    }

    /** Runs check with the stand-in's events table holding rows (none at all when null). */
    private static void withEvents(List<String> rows, Check check) throws Exception {
        Path events = TestSupport.standin("events.tsv");
        List<String> saved = Files.readAllLines(events);
        // The original lines are written back in finally, so a failing check cannot leave a
        // changed table for later tests.
        try {
            Files.deleteIfExists(events);
            if (rows != null) Files.write(events, rows);
            check.run();
        } finally {
            Files.write(events, saved);
        }
    }

    @Test
    public void offlineTheListOffersTheNetworkSettingsOrLeaves() throws Exception {
        // The activity is built after going offline, so its very first load sees no network.
        TestSupport.offline();
        MainDrawerActivity activity = Robolectric.setupActivity(MainDrawerActivity.class);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("ERRORE CONNESSIONE", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A swipe while offline turns the indicator off at once and shows the dialog again; that
        // dialog's negative button finishes the activity.
        swipe(activity);
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer)).isRefreshing());
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batteryManagerWarningOnTheFirstViewOnly() throws Exception {
        PackageInfo killer = new PackageInfo();
        killer.packageName = "com.samsung.android.sm";
        // Registering this package with the shadow PackageManager is what makes the warning sheet
        // appear on the first view.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(killer);

        MainDrawerActivity activity = TestSupport.main();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertTrue(((TextView) sheet.findViewById(R.id.textallert)).getText().toString().contains("Samsung Smart Manager"));
        // Tapping the sheet's bottom area opens the settings section and dismisses the sheet.
        sheet.findViewById(R.id.bottomlayout).performClick();
        assertTrue(TestSupport.content(activity) instanceof SettingsFragment);
        assertFalse(sheet.isShowing());

        // reset clears the recorded dialogs, so a null latest dialog proves the second start
        // showed none.
        ShadowDialog.reset();
        TestSupport.main();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cardOpensTheEventsPage() throws Exception {
        MainDrawerActivity activity = TestSupport.main();
        // Card 1 is the second event; its click starts EventsDetailActivity with the page url and
        // the banner as extras.
        card(activity, 1).itemView.findViewById(R.id.cv).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(EventsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.amicidelborgo.example/eventi?id=2", detail.getStringExtra("url"));
        assertEquals("https://www.server.example/img/banner2.png", detail.getStringExtra("banner"));

        // Starting the detail activity from that same intent checks that the extras reach the
        // title view and, through WebViewFragment's arguments, the WebView.
        EventsDetailActivity page = Robolectric.buildActivity(EventsDetailActivity.class, detail).setup().get();
        assertEquals("Concerto d'Estate", ((TextView) page.findViewById(R.id.title)).getText().toString());
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(R.id.web_content));
        assertEquals("https://www.amicidelborgo.example/eventi?id=2", web.getLastLoadedUrl());
    }
}
