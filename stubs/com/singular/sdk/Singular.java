// Stand-in for the attribution SDK (no registry serves it): the one call EventTracker makes writes the
// event to the Android log, tag "Singular".
package com.singular.sdk;

import android.util.Log;

import org.json.JSONObject;

public abstract class Singular {
    public static void eventJSON(String name, JSONObject attributes) {
        Log.i("Singular", "event " + name + " " + attributes);
    }
}
