/*
 * Shows one event: its title comes from the launching intent, its banner image is loaded through
 * Picasso, and the event page is placed in a WebViewFragment inside detail_content. The whole
 * extras bundle, holding url, banner and title, becomes the fragment's arguments.
 */
package it.calroro.appassociazioni.Events;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.calroro.appassociazioni.R;
import it.calroro.appassociazioni.Utils.WebViewFragment;

/**
 * Dettaglio di un Evento: titolo, banner e la pagina dell'Evento (extras url, banner e title)
 */
public class EventsDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.events_detail_activity);

        Bundle extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.title)).setText(extras.getString("title"));

        // An empty banner loads nothing, as in the list's cards.
        String banner = extras.getString("banner", "");
        if (!banner.equals("")) {
            Picasso.get().load(banner)
                    .placeholder(R.drawable.placeholder)
                    .into((ImageView) findViewById(R.id.banner));
        }

        // WebViewFragment reads the page from its "url" argument.
        if (savedInstanceState == null) {
            // Only on a fresh start: after recreation the fragment manager restores the existing
            // fragment, and adding another one here would stack two pages.
            Fragment fragment = new WebViewFragment();
            fragment.setArguments(extras);
            getFragmentManager().beginTransaction().replace(R.id.detail_content, fragment).commit();
        }
    }
}
