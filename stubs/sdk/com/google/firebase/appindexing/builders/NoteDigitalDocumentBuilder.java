// Stand-in for Firebase App Indexing's NoteDigitalDocumentBuilder: an Indexable of type
// NoteDigitalDocument, with its text.
package com.google.firebase.appindexing.builders;

public class NoteDigitalDocumentBuilder extends IndexableBuilder<NoteDigitalDocumentBuilder> {

    NoteDigitalDocumentBuilder() {
        super("NoteDigitalDocument");
    }

    public NoteDigitalDocumentBuilder setText(String text) {
        return put("text", text);
    }
}
