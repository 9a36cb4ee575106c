package it.calroro.appassociazioni.Utils;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.Toast;

import it.calroro.appassociazioni.R;

/**
 * Fragment form of the WebView activity. The page address comes from the "url" argument.
 */
public class WebViewFragment extends Fragment {

    private String mUrl;
    private android.webkit.WebView mWebContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_web_view, container, false);

        //Recupero argomento inviato con il bundle
        mUrl =getArguments().getString("url");

        mWebContent = (android.webkit.WebView) view.findViewById(R.id.web_content);
        mWebContent.getSettings().setJavaScriptEnabled(true);
        mWebContent.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Followed links load in place, and the view stays hidden until the page finishes.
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
                // Once the fragment is detached there is no activity to tell or close.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
                // A load error finishes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
        //Controllo se l'url è presente altimenti si chiude l'activity
        //e avvisiamo l'utente con un toast;
        if (mUrl.length() > 0) {
            mWebContent.loadUrl(mUrl);
        } else {
            Toast.makeText(getActivity(), "ERRORE", Toast.LENGTH_LONG).show();
            getActivity().finish();
        }

        return view;
    }
}
