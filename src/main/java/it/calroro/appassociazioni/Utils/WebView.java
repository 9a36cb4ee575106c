package it.calroro.appassociazioni.Utils;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.Toast;

import it.calroro.appassociazioni.R;

/**
 * Full-screen page viewer that loads the "url" extra with JavaScript enabled. The toolbar's
 * navigation button closes the activity.
 */
public class WebView extends AppCompatActivity {

    private String mUrl;
    private Toolbar toolbar;
    private android.webkit.WebView mWebContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        //Quando utiliziamo la nuova toolbar support forniteci con
        //l'api v7 e non abbiamo nella nostro main activity la barra
        //di navigazione dobbiamo inserirla con questa oprazione altimenti
        //faremo danni
        setSupportActionBar(toolbar);

        // il click sulla navigazione della toolbar chiude l'activity
        if (getSupportActionBar() != null) {
            if (toolbar != null) {
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            // mostriamo il tasto indietro
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }

        //Recupero argomento inviato con il bundle
        mUrl = getIntent().getExtras().getString("url");
        mWebContent = (android.webkit.WebView) findViewById(R.id.web_content);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                view.setVisibility(View.GONE);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                //Compare il box dove è presente la pagina web
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
                // Any load error, including one on a followed link, shows the error text and
                // closes the activity.
                Toast.makeText(getApplicationContext(), description, Toast.LENGTH_LONG).show();
                finish();
            }
        });
        //Controllo se l'url è presente altimenti si chiude l'activity
        //e avvisiamo l'utente con un toast;
        if (mUrl.length() > 0) {
            mWebContent.loadUrl(mUrl);
        } else {
            Toast.makeText(getApplicationContext(), "ERRORE", Toast.LENGTH_LONG).show();
            finish();
        }
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // evita voci duplicate a ogni preparazione del menu
        menu.clear();
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
