// Stand-in for Firebase App Indexing's IndexableBuilder: collects the common properties of an
// Indexable.
package com.google.firebase.appindexing.builders;

import android.os.Bundle;

import com.google.firebase.appindexing.Indexable;

public class IndexableBuilder<T extends IndexableBuilder<?>> {
    private final String type;
    private final Bundle properties = new Bundle();

    IndexableBuilder(String type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    T put(String key, String value) {
        properties.putString(key, value);
        return (T) this;
    }

    public T setName(String name) {
        return put("name", name);
    }

    public T setImage(String url) {
        return put("image", url);
    }

    public T setUrl(String url) {
        return put("url", url);
    }

    public Indexable build() {
        return new Indexable(type, new Bundle(properties));
    }
}
