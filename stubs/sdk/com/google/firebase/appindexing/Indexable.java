// Stand-in for Firebase App Indexing's Indexable: one piece of content for the on-device index,
// as a type and its properties (name, text, image, url).
package com.google.firebase.appindexing;

import android.os.Bundle;

public class Indexable {
    private final String type;
    private final Bundle properties;

    public Indexable(String type, Bundle properties) {
        this.type = type;
        this.properties = properties;
    }

    public String getUrl() {
        return properties.getString("url");
    }

    @Override
    public String toString() {
        return type + " " + properties;
    }
}
