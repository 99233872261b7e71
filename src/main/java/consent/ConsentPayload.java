/*
 * Holds an immutable consent snapshot, a timestamp plus four group flags and an extra flag that is
 * always null, which is serialized to JSON for the sync endpoint.
 */
package consent;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

final class ConsentPayload {
    /**
     * serializeNulls writes unknown statuses as explicit null values instead of dropping the keys;
     * the naming policy gives lower-case underscore names, which equal these single-word field
     * names.
     */
    private static final Gson gson = new GsonBuilder().serializeNulls().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    private final long timestamp;
    private final Boolean essential;
    private final Boolean analytics;
    private final Boolean partners;
    private final Boolean advertising;
    private final Boolean extra;

    private ConsentPayload(long timestamp, Boolean essential, Boolean analytics,
                           Boolean partners, Boolean advertising, Boolean extra) {
        this.timestamp = timestamp;
        this.essential = essential;
        this.analytics = analytics;
        this.partners = partners;
        this.advertising = advertising;
        this.extra = extra;
    }

    /**
     * Example: statuses 1, 0, -1, 1 become true, false, null, true.
     */
    static ConsentPayload of(long timestamp, int essential, int analytics, int partners, int advertising) {
        return new ConsentPayload(timestamp, toBoolean(essential), toBoolean(analytics),
                toBoolean(partners), toBoolean(advertising), null);
    }

    // 1 = granted, 0 = denied, anything else = unknown
    private static Boolean toBoolean(int status) {
        if (status == 1) return true;
        if (status == 0) return false;
        return null;
    }

    String toJson() { return gson.toJson(this); }
}
