package id.co.ixnoria.news.app.services;

/**
 * Checks on the text typed into the account forms. The texts label_registrasi_* and label_update_*
 * name the same minimum length.
 */
public class Validation {

    private static final int MIN_LENGTH = 4;

    public Validation() {
    }

    /**
     * True when the text holds at least MIN_LENGTH characters, so an empty text is never valid.
     */
    public boolean isLengthValid(String text) {
        return text != null && text.trim().length() >= MIN_LENGTH;
    }

    public boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
