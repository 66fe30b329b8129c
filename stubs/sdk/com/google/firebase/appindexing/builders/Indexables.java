// Stand-in for Firebase App Indexing's Indexables: factories of Indexable builders.
package com.google.firebase.appindexing.builders;

public class Indexables {

    private Indexables() {
    }

    public static NoteDigitalDocumentBuilder noteDigitalDocumentBuilder() {
        return new NoteDigitalDocumentBuilder();
    }
}
