/** Stand-in for Google Analytics hit builders (not reachable here): builds the event hit as a plain map. */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> map = new HashMap<>();

        public EventBuilder setCategory(String category) {
            map.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            map.put("&ea", action);
            return this;
        }

        public EventBuilder setAll(Map<String, String> params) {
            map.putAll(params);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(map);
        }
    }
}
