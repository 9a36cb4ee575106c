/*
 * A test application that starts Picasso's content provider by hand on creation, so Picasso.get()
 * has a context when activities load images.
 */
package it.calroro.appassociazioni;

import android.app.Application;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/** Robolectric creates no content provider of the manifest: this starts Picasso's, as a device does. */
public class HostApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }
}
