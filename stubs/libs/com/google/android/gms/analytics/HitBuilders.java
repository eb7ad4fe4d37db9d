// Stand-in for Google Analytics: builders that turn an event into a map of hit fields.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    public static class EventBuilder {

        private String category;
        private String action;
        private String label;
        private Long value;

        public EventBuilder setCategory(String category) {
            this.category = category;
            return this;
        }

        public EventBuilder setAction(String action) {
            this.action = action;
            return this;
        }

        public EventBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        public EventBuilder setValue(long value) {
            this.value = value;
            return this;
        }

        /**
         * Keys here are plain field names, and unset fields are kept as null values. This differs
         * from the parameter keys the library's builder produces.
         */
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<String, String>();
            hit.put("category", category);
            hit.put("action", action);
            hit.put("label", label);
            hit.put("value", value == null ? null : String.valueOf(value));
            return hit;
        }
    }
}
