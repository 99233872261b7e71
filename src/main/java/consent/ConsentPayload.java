package consent;

import v9.e_2;

final class ConsentPayload {
    private static final e_2 gson = new v9.f_2().c().d(v9.c_2.LOWER_CASE_WITH_UNDERSCORES).b();

    private final long timestamp;
    private final Boolean essential;
    private final Boolean analytics;
    private final Boolean partners;
    private final Boolean advertising;
    /**
     * Always null when built through of.
     */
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
     * For example, statuses 1, 0, -1, 1 give true, false, null, true.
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

    /**
     * The timestamp is serialized as given, in seconds with the default clock.
     */
    String toJson() { return gson.q(this); }
}
