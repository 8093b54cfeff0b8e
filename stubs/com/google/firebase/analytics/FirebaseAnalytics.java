// Stand-in for Firebase Analytics (not served here): keeps each event with its parameters and each
// user property, and prints them.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    /** The events logged, in order: each its name and its parameters. */
    public final List<Map.Entry<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new HashMap<>();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new java.util.AbstractMap.SimpleEntry<>(name, params));
        }
        System.out.println("[analytics] " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        // A null value is stored as null here, while Firebase removes the property.
        userProperties.put(name, value);
        System.out.println("[analytics] user property " + name + "=" + value);
    }
}
