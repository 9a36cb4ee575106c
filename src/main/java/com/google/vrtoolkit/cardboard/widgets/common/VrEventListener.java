/*
 * Empty default callbacks for load, display-mode and click events; subclasses override only the
 * ones they need.
 */
package com.google.vrtoolkit.cardboard.widgets.common;

import android.util.Log;

public class VrEventListener {
    protected static final boolean DEBUG = false;
    private static final String TAG = "VrEventListener";

    public void onLoadError(String errorMessage) {
        // Unless overridden, load errors are logged, prefixed with this listener's hash code.
        Log.e(TAG, hashCode() + ".onLoadError: " + errorMessage);
    }

    public void onLoadSuccess() {
    }

    public void onDisplayModeChanged(int newDisplayMode) {
    }

    public void onClick() {
    }
}
