package com.google.vrtoolkit.cardboard.widgets.common;

import android.util.Log;

public class VrEventListener {
    protected static final boolean DEBUG = false;
    private static final String TAG = "VrEventListener";

    public void onLoadError(String errorMessage) {
        final String str = TAG;
        final int hashCode = this.hashCode();
        // A null message is logged as "null".
        final String value = String.valueOf(errorMessage);
        // Capacity 25 fits the hash code (at most 11 chars, e.g. -2147483648) plus the 14-char
        // ".onLoadError: ".
        Log.e(str, new StringBuilder(value.length() + 25).append(hashCode).append(".onLoadError: ").append(value).toString());
    }

    public void onLoadSuccess() {
    }

    public void onDisplayModeChanged(int newDisplayMode) {
    }

    public void onClick() {
    }
}
