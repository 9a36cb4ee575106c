package it.calroro.appassociazioni.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import it.calroro.appassociazioni.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private static WebView open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebView.class).putExtra("url", url);
        return Robolectric.buildActivity(WebView.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrlAndTheToolbarClosesIt() {
        WebView activity = open("https://www.amicidelborgo.example/p?x=1&idsr=42");
        android.webkit.WebView web = activity.findViewById(R.id.web_content);
        assertEquals("https://www.amicidelborgo.example/p?x=1&idsr=42", shadowOf(web).getLastLoadedUrl());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyUrlClosesWithAnError() {
        WebView activity = open("");
        assertEquals("ERRORE", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
