/*
 * Checks that VrEventListener.onLoadError logs, under the tag VrEventListener, the listener's
 * hashCode followed by ".onLoadError: " and the text. A null text must be written as "null", and
 * the two calls must appear in the log in call order.
 */
package com.google.vrtoolkit.cardboard.widgets.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VrEventListenerTest {

    @Test
    public void loadErrorIsLogged() {
        VrEventListener listener = new VrEventListener();
        listener.onLoadError("immagine non trovata");
        listener.onLoadError(null);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("VrEventListener");
        assertEquals(listener.hashCode() + ".onLoadError: immagine non trovata", logs.get(0).msg);
        assertEquals(listener.hashCode() + ".onLoadError: null", logs.get(1).msg);
    }
}
