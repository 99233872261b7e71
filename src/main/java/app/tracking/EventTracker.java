/*
 * Forwards an event name and its JSON attributes to the eventJSON call of the attribution SDK.
 */
package app.tracking;

import android.content.Context;

import com.singular.sdk.Singular;

import org.json.JSONObject;

/**
 * Hands app events to the attribution SDK.
 */
public abstract class EventTracker {
    public static void trackEvent(Context context, String name, JSONObject attributes) {
        Singular.eventJSON(name, attributes);
    }
}
