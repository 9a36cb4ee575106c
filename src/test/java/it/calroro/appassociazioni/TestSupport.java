package it.calroro.appassociazioni;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

/** Waits for the app's background work, and reaches the API server stand-in's data. */
public final class TestSupport {

    /** Runs the main looper until the condition holds; fails after 15 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("condition not met in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** MainDrawerActivity, as the splash opens it, once its event list has loaded. */
    public static MainDrawerActivity main() throws Exception {
        final MainDrawerActivity activity = Robolectric.setupActivity(MainDrawerActivity.class);
        await(() -> activity.findViewById(R.id.ProgressBar).getVisibility() != android.view.View.VISIBLE);
        return activity;
    }

    /** Taps a drawer item and returns the fragment it put into flContent. */
    public static Fragment pick(MainDrawerActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.nvView)).getMenu().performIdentifierAction(item, 0);
        return content(activity);
    }

    public static Fragment content(android.app.Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.flContent);
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** A file of the running stand-in's data folder. */
    public static Path standin(String name) {
        return Paths.get(System.getProperty("standin.dir"), name);
    }

    public static String read(String name) throws IOException {
        Path file = standin(name);
        return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
    }
}
