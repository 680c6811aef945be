/*
 * Stand-in for Google Analytics (Play services), written for this project from the app's callers.
 * No real service is behind it: nothing is kept and nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Builders of hits; each build() returns a new map of what was set. */
public final class HitBuilders {

    private HitBuilders() {
    }

    /** A screen view hit; it carries nothing besides the tracker's screen name. */
    public static final class ScreenViewBuilder {

        public ScreenViewBuilder() {
        }

        public Map<String, String> build() {
            return new HashMap<>();
        }
    }

    /** An event hit: category, action, label and value, each kept only when set. */
    public static final class EventBuilder {

        private final Map<String, String> params = new HashMap<>();

        public EventBuilder() {
        }

        public EventBuilder setCategory(String category) {
            params.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            params.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            params.put("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            params.put("value", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }
}
