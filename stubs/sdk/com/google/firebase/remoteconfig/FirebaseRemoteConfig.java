// Stand-in for Firebase Remote Config: the values a fetch brings are the Java system properties
// named remote_config.<key> (tests and the start command set them, e.g. remote_config.base_url);
// fetchAndActivate makes them the active values. A key with no active value (or one that does not
// convert) reads its default, and a key with neither reads "", 0 or false.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FirebaseRemoteConfig {
    private static final String PROPERTY_PREFIX = "remote_config.";
    private static final Set<String> TRUE_VALUES = new HashSet<>(Arrays.asList("1", "true", "t", "yes", "y", "on"));
    private static final Set<String> FALSE_VALUES = new HashSet<>(Arrays.asList("0", "false", "f", "no", "n", "off", ""));
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activeValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Defaults are kept as text, as a fetched value is. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaults) {
        this.defaults.clear();
        for (Map.Entry<String, Object> entry : defaults.entrySet()) {
            this.defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** The result is true when the fetched values differ from the ones active before. */
    public synchronized Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = new HashMap<>();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith(PROPERTY_PREFIX)) {
                fetched.put(name.substring(PROPERTY_PREFIX.length()), System.getProperty(name));
            }
        }
        boolean changed = !fetched.equals(activeValues);
        activeValues = fetched;
        return Tasks.forResult(changed);
    }

    /** The active value first, then the default: a value that does not convert is passed over. */
    private List<String> getValues(String key) {
        List<String> values = new ArrayList<>();
        if (activeValues.containsKey(key)) {
            values.add(activeValues.get(key));
        }
        if (defaults.containsKey(key)) {
            values.add(defaults.get(key));
        }
        return values;
    }

    public synchronized String getString(String key) {
        List<String> values = getValues(key);
        return values.isEmpty() ? "" : values.get(0);
    }

    public synchronized long getLong(String key) {
        for (String value : getValues(key)) {
            try {
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                // not a number: try the next source
            }
        }
        return 0;
    }

    public synchronized boolean getBoolean(String key) {
        for (String value : getValues(key)) {
            String text = value.trim().toLowerCase(Locale.ROOT);
            if (TRUE_VALUES.contains(text)) {
                return true;
            }
            if (FALSE_VALUES.contains(text)) {
                return false;
            }
        }
        return false;
    }
}
