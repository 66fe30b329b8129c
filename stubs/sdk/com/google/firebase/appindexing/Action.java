// Stand-in for Firebase App Indexing's Action: a user action (such as viewing) on a named object
// at a URL.
package com.google.firebase.appindexing;

import java.util.Objects;

public class Action {
    private final String type;
    private final String objectName;
    private final String objectUrl;

    public Action(String type, String objectName, String objectUrl) {
        this.type = type;
        this.objectName = objectName;
        this.objectUrl = objectUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Action)) {
            return false;
        }
        Action other = (Action) o;
        return Objects.equals(type, other.type) && Objects.equals(objectName, other.objectName)
                && Objects.equals(objectUrl, other.objectUrl);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, objectName, objectUrl);
    }

    @Override
    public String toString() {
        return type + " " + objectName + " " + objectUrl;
    }
}
