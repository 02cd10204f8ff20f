/*
 * Stand-in for Google Analytics' hit builders, which can't be had here: build() gives the hit's fields.
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders
{
    public static class ScreenViewBuilder
    {
        public Map<String, String> build()
        {
            Map<String, String> hit = new LinkedHashMap<>();
            // The plain keys used here (type, category, action, label) differ from the real
            // builder's Measurement Protocol keys, such as &t, &ec and &ea.
            hit.put("type", "screenview");
            return hit;
        }
    }

    public static class EventBuilder
    {
        private final Map<String, String> mHit = new LinkedHashMap<>();

        public EventBuilder(String category, String action)
        {
            mHit.put("type", "event");
            mHit.put("category", category);
            mHit.put("action", action);
        }

        public EventBuilder setLabel(String label)
        {
            mHit.put("label", label);
            return this;
        }

        public Map<String, String> build()
        {
            return new LinkedHashMap<>(mHit);
        }
    }
}
